package com.norledex.mdm.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norledex.mdm.R;

/**
 * A ListView with a header row that shows while the list is pulled down past its top. Released
 * beyond the threshold, it shows "refreshing" and calls the listener's onRefresh; setRefreshing
 * only shows "refreshing" until the first load ends. onRefreshComplete hides the header again.
 */
public class PullToRefreshView extends PullToRefreshBase
{
	private final TextView mHeader;
	private final int mThreshold;
	private OnRefreshListener mListener;
	private CharSequence mLastUpdated = "";
	private boolean mRefreshing = false;
	private int mHeaderText = R.string.pull_to_refresh_pull;
	private float mStartY = -1;

	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		// The frame wraps to no height while the text inside is GONE.
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addHeaderView(frame, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		mListener = listener;
	}

	public void setRefreshing()
	{
		if (mRefreshing)
			return;
		mRefreshing = true;
		showHeader(R.string.pull_to_refresh_refreshing, 0);
	}

	public void onRefreshComplete()
	{
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	public void setLastUpdatedLabel(CharSequence label)
	{
		mLastUpdated = (label == null ? "" : label);
		if (mHeader.getVisibility() == View.VISIBLE)
			showHeader(mHeaderText, mHeader.getPaddingTop());
	}

	private void showHeader(int textId, int pull)
	{
		mHeaderText = textId;
		String text = getContext().getString(textId);
		if (mLastUpdated.length() > 0)
			text += "\n" + getContext().getString(R.string.pull_to_refresh_updated, mLastUpdated);
		mHeader.setText(text);
		mHeader.setPadding(0, pull, 0, mThreshold / 4);
		mHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				if (mRefreshing)
					break;
				if (mStartY < 0)
				{
					// The pull is measured from where the finger was when the list reached its top.
					if (getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0))
						mStartY = ev.getY();
					break;
				}
				int pull = (int) (ev.getY() - mStartY) / 2;
				if (pull > 0)
					showHeader(pull > mThreshold ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull, pull);
				else
					mHeader.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mRefreshing && mStartY >= 0)
				{
					if (ev.getAction() == MotionEvent.ACTION_UP && (ev.getY() - mStartY) / 2 > mThreshold)
					{
						setRefreshing();
						if (mListener != null)
							mListener.onRefresh();
					}
					else
						mHeader.setVisibility(View.GONE);
				}
				mStartY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}
}
