package com.norledex.mdm.common;

import android.view.View;

/**
 * Implementations expose both the public setEmptyView and the internal variant taking the same
 * view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * A public interface for accessing the setEmptyView method.
	 */
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
