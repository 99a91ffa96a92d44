package com.norledex.mdm.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Type 0 expands a GONE view: it is made VISIBLE at once and grows from no height to its measured
 * height. Type 1 collapses a view to no height and makes it GONE at the end, which the list adapters
 * read on the next tap.
 */
public class ExpandCollapseAnimation extends Animation
{
	private static final int EXPAND = 0;

	private final View mView;
	private final int mType;
	private final int mHeight;

	public ExpandCollapseAnimation(View view, int type)
	{
		mView = view;
		mType = type;
		if (type == EXPAND)
		{
			View parent = (View) view.getParent();
			int width = (parent != null ? parent.getWidth() : 0);
			view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeight = view.getMeasuredHeight();
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			mHeight = view.getHeight();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		if (interpolatedTime < 1)
		{
			float part = (mType == EXPAND ? interpolatedTime : 1 - interpolatedTime);
			mView.getLayoutParams().height = (int) (mHeight * part);
		}
		else
		{
			mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (mType != EXPAND)
				mView.setVisibility(View.GONE);
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds()
	{
		return true;
	}
}
