package com.selnorex.ui.widget.pulltorefresh;

import android.view.View;

/**
 * Allows us to access the setEmptyView method of AbsListView
 * and it's derivatives such as ListView and GridView.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the setEmptyView method on the target view in
	 * AbsListView.
	 * 
	 * @param emptyView
	 *            The view to set as the empty view.
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls the setEmptyView method on the target internal view in
	 * AbsListView.
	 * 
	 * @param emptyView
	 *            The view to set as the empty view.
	 */
	public void setEmptyViewInternal(View emptyView);

}
