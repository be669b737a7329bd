/*
 * Vertical LinearLayout holding a pull header and, below it, the view a subclass builds in
 * createRefreshableView. The header has a fixed height and is hidden by a negative top margin;
 * dragging down while isReadyForPull is true reveals it by half the finger distance, and releasing
 * past its full height calls OnRefreshListener and keeps it shown until onRefreshComplete or
 * onReset. Label setters only store text used at the next state change, and the page-size and
 * load-more fields are read by subclasses.
 */
package com.selnorex.ui.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.app.Config;

/**
 * 下拉刷新：顶部是下拉头，下面是可刷新的视图；在顶部往下拉过头部高度后松手即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {
	/** 下拉距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;

	/** 为 true 时滑到列表底部通知 OnMiddleItemVisibleListener 加载下一页 */
	public boolean mAutoLoadMore;

	protected T mRefreshableView;
	protected int mPageSize = Config.DEFAULT_PAGE_SIZE;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderSubText;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	private int mHeaderHeight;
	private int mTouchSlop;
	private float mInitialMotionY;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;
	private boolean mPullToRefreshEnabled = true;

	private OnRefreshListener<T> mOnRefreshListener;
	protected OnMiddleItemVisibleListener mOnMiddleItemVisibleListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Header height and refresh threshold: the value ScreenUtil.dip2px returns for 60.
		mHeaderHeight = ScreenUtil.dip2px(60);

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.widget_pull_to_refresh_header_vertical, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderSubText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_sub_text);
		mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		// This runs inside the base constructor, before subclass field initialisers, so
		// createRefreshableView must not rely on subclass fields being set.
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the refreshable view fill all the space below the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// Starts hidden, showing the pull label.
		resetHeader();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnMiddleVisibleListener(OnMiddleItemVisibleListener listener) {
		mOnMiddleItemVisibleListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/**
	 * 由代码发起刷新：显示刷新中并通知监听（doScroll 表示是否滚动显示下拉头，这里总是直接显示）
	 */
	public void setRefreshing(boolean doScroll) {
		// doScroll is ignored; a refresh already running is not restarted, so the listener is not
		// called twice.
		if (!mRefreshing) {
			startRefreshing();
		}
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	/** 列表数据清空重来时调用 */
	public void onReset() {
		resetHeader();
	}

	/** 收起下拉头 */
	private void resetHeader() {
		mRefreshing = false;
		mIsBeingDragged = false;
		setHeaderOffset(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderText.setText(mPullLabel);
	}

	private void startRefreshing() {
		mRefreshing = true;
		// The header is pinned fully shown while the refresh runs; the listener is called last,
		// after the header shows refreshing.
		setHeaderOffset(mHeaderHeight);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(mRefreshingLabel);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** 下拉头露出的高度 */
	private void setHeaderOffset(int offset) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Offset is how much of the header shows: with height 180, offset 0 gives margin -180
		// (hidden), 90 gives -90 (half) and 180 gives 0 (all); larger offsets push it further
		// down.
		lp.topMargin = offset - mHeaderHeight;
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No pulling while disabled or already refreshing.
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the slop with the view at its top takes the gesture from
			// the child.
			if (event.getY() - mInitialMotionY > mTouchSlop && isReadyForPull()) {
				mIsBeingDragged = true;
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 列表没有接住按下（如列表为空）时，由这里接住，才能收到后面的拖动
			if (!mPullToRefreshEnabled || mRefreshing || !isReadyForPull()) {
				return false;
			}
			// Returning true makes later moves come to this method, where the slop check below
			// starts the drag.
			mInitialMotionY = event.getY();
			return true;
		}
		if (!mIsBeingDragged && event.getY() - mInitialMotionY > mTouchSlop) {
			mIsBeingDragged = true;
		}
		if (!mIsBeingDragged) {
			// Inside the slop the events are consumed but nothing moves.
			return true;
		}
		// Half the finger distance from the down point, never negative: a 400 px drag gives offset
		// 200, which with a 180 px header shows the release label.
		int offset = Math.max(0, Math.round((event.getY() - mInitialMotionY) / FRICTION));
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderOffset(offset);
			mHeaderText.setText(offset >= mHeaderHeight ? mReleaseLabel : mPullLabel);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// Only a lift past the full header height refreshes; a cancel or a short pull hides
			// the header again.
			if (event.getAction() == MotionEvent.ACTION_UP && offset >= mHeaderHeight) {
				startRefreshing();
			} else {
				resetHeader();
			}
			break;
		}
		return true;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderSubText.setText(label);
		// A null label hides the sub text line.
		mHeaderSubText.setVisibility(label == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// Takes effect the next time the header text is set, not on the text showing now.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called by a subclass when more data should be loaded; see mAutoLoadMore.
	 */
	public static interface OnMiddleItemVisibleListener {
		public void onMiddleVisible();
	}
}
