package com.norledex.mdm.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list under the pull-to-refresh screens; holds the listener that a pull (or setRefreshing)
 * calls.
 */
public abstract class PullToRefreshBase extends ListView
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
