/*
 * A ListView placed inside an ObservableScrollView that decides, on each touch event, whether the
 * parent may intercept. While the parent is scrolled to its bottom the list keeps the touch,
 * except when the list is at its own top and the finger moves down. An upward drag that reaches
 * the fully shown last item calls DataModify.loadMoreData. Without a parent set it behaves as a
 * plain ListView.
 */
package com.selnorex.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class ParentScrollListView extends ListView {

	private static final String TAG = ParentScrollListView.class.getSimpleName();
	
	private DataModify callback;

	private float mStartMotionY = 0;
	private boolean mDragging = false;
	private float mLastMotionY;
	boolean mDisallow;
	
	public static interface DataModify {
		public abstract void loadMoreData();
	}
	
	private ObservableScrollView mParentScrollView;
	private int mTouchSlop;
	
	public ParentScrollListView(Context context) {
		super(context);
		init(context);
	}
	
	public ParentScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ParentScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setCallback(DataModify callback) {
		this.callback = callback;
	}

	/**
	 * The cast requires an ObservableScrollView; any other ViewGroup throws ClassCastException
	 * here.
	 */
	public void setParentScrollView(ViewGroup parentScrollView) {
		this.mParentScrollView = (ObservableScrollView) parentScrollView;
	}
	
	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (mParentScrollView == null){
			ret = super.dispatchTouchEvent(ev);
		} else {
			// The parent counts as at its bottom when its scroll offset plus its height reaches
			// its scroll range, e.g. scrollY 600, height 400, range 1000 gives 1000 >= 1000.
			if (mParentScrollView.getScrollY() + mParentScrollView.getHeight() >= mParentScrollView
					.computeVerticalScrollRange()) {
				mDisallow = true;
			} else {
				mDisallow = false;
			}


			// This uses positions stored by earlier events, since mStartMotionY and mLastMotionY
			// are updated only after it; distance is positive when the finger has moved up since
			// ACTION_DOWN.
			if (mDragging){
				float distance = mStartMotionY - mLastMotionY;
				if (Math.abs(distance) > mTouchSlop){
					if (distance < 0 && getFirstVisiblePosition() == 0){
						View v = getChildAt(0);
						if (v != null && v.getTop() == 0){
							mDisallow = false;
						}
					}
					if(distance > 0){
						if (mParentScrollView.getScrollY() + mParentScrollView.getHeight() >= mParentScrollView
								.computeVerticalScrollRange()) {
							int position = getLastVisiblePosition();
							if (getAdapter() != null && getAdapter().getCount() > 0 && position == getAdapter().getCount() - 1){
								View v = getChildAt(getChildCount()-1);
								// A last child whose bottom is at or above the list's bottom edge
								// means the final item is fully visible; the check repeats on
								// every event while the drag continues.
								if (v != null && (v.getBottom() == getHeight()
										|| v.getBottom() < getHeight())) {
									if(callback != null){
										callback.loadMoreData();
									}
								}
							}
						}else {
							mDisallow = false;
						}
					}
				}
			}
			mParentScrollView.requestDisallowInterceptTouchEvent(mDisallow);

			switch (ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					mLastMotionY = ev.getY();
					mStartMotionY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					mLastMotionY = ev.getY();
					if (!mDragging){
						mDragging = true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mDragging = false;
					break;
			}
			try{
				ret =  super.dispatchTouchEvent(ev);
			}catch(Exception e){

			}
		}
		
		return ret;
	}
	
}
