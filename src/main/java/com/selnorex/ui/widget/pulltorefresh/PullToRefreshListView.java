/*
 * Supplies a ListView as the refreshable view, judges pull readiness from the list's first row,
 * and uses the list's scroll callback to ask for the next page.
 */
package com.selnorex.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView；mAutoLoadMore 为 true 时，滑到已加载数据的末尾即请求下一页（每批数据只请求一次，
 * 上一批不满一页 mPageSize 行时不再请求）
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Data row count when the next page was last requested; -1 means none since the last reset.
	 */
	private int mLastRequestCount = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ListView listView = (ListView) view;
				int dataCount = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
				// 上次请求之后新到的行数；列表变短（刷新、删除）时从头算
				int loaded = dataCount > mLastRequestCount ? dataCount - Math.max(mLastRequestCount, 0) : dataCount;
				// The last-row test uses totalItemCount, so header and footer rows count and the
				// footer must be on screen too.
				if (mAutoLoadMore && mOnMiddleItemVisibleListener != null && loaded >= mPageSize && dataCount != mLastRequestCount
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// Recording the count stops repeat requests while further scroll events arrive
					// for the same data.
					mLastRequestCount = dataCount;
					mOnMiddleItemVisibleListener.onMiddleVisible();
				}
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = mRefreshableView;
		if (listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}

	@Override
	public void onReset() {
		super.onReset();
		// Counting starts over so the first page after a reset can trigger load-more again.
		mLastRequestCount = -1;
	}
}
