/*
 * A horizontal bar of equal-width sort tabs built from a SortType list by initSortBar, which must
 * run before any tab is clicked. A tap on a tab with a non-empty sub-list opens a SortPopwindow
 * under the bar. The choice comes back through getPopChooseResult, which relabels that tab and
 * notifies the SortBarListener. A tap on a tab without a sub-list notifies the listener at once
 * with the tab title. mCurTab ties the click, the popup and the result to the same tab.
 */
package com.selnorex.ui.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.data.enitity.SortType;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.widget.popup.SortPopwindow;

import java.util.ArrayList;
import java.util.List;

public class SortBar extends LinearLayout implements IPopChooseListener {
	private LayoutInflater mLayoutInflater;
	/**
	 * mSortLp gives each tab width 0 and weight 1 so tabs share the width; mSplitLp sizes a 1×20
	 * dip divider.
	 */
	private LinearLayout.LayoutParams mSortLp, mSplitLp;
	private List<TextView> mTvSortList;	
	private List<SortType> mSortList;
	private SortPopwindow mSortPopwindow;
	/**
	 * -1 means no tab is selected.
	 */
	private int mCurTab = -1;
	private Activity mActivity;
	private SortBarListener mSortBarListener;

	public interface SortBarListener {
		public void selectSortBar(int id, Object obj);
	}

	public void setSortBarListener(SortBarListener sortBarListener) {
		mSortBarListener = sortBarListener;
	}

	public SortBar(Context context) {
		super(context);
		initContext(context);
	}

	public SortBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public SortBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	/**
	 * Shared by all three constructors; the lists are created here so initSortBar can clear them.
	 */
	private void initContext(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mSortLp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		mSortLp.weight = 1;

		mSplitLp = new LinearLayout.LayoutParams(
				ScreenUtil.dip2px(1), ScreenUtil.dip2px(20));
		setGravity(Gravity.CENTER_VERTICAL);
		if (mTvSortList == null) {
			mTvSortList = new ArrayList<TextView>();
		}
		if (mSortList == null) {
			mSortList = new ArrayList<SortType>();
		}
	}

	public void initSortBar(List<SortType> list, Activity activity) {
		// The list is stored, not copied; tab positions index into it and into mTvSortList, which
		// must stay in step. The new tabs start with none selected.
		mSortList = list;
		mActivity = activity;
		mCurTab = -1;
		mTvSortList.clear();
		removeAllViews();
		for (int i = 0; i < mSortList.size(); i++) {
			final int position = i;
			// Inflated without a parent, so the tab takes its size from mSortLp when added.
			View view = mLayoutInflater.inflate(R.layout.layout_sort_bar, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_sort);
			tv.setText(list.get(i).getSortTitle());

			// Only tabs with a non-empty sub-list get the drop-down indicator, matching the tabs
			// that open a popup.
			if ((mSortList.get(i).getSortList() != null)
					&& (mSortList.get(i).getSortList().size() > 0)) {
				Drawable sort = getResources().getDrawable(R.drawable.selector_sort_bar_indicator);
				sort.setBounds(0, 0, ScreenUtil.dip2px(36), ScreenUtil.dip2px(36));
				tv.setCompoundDrawables(null, null, sort, null);
			}
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelectTab(position);
				}
			});
			addView(view, mSortLp);
			mTvSortList.add(tv);

			// n tabs get n-1 dividers, so 3 tabs make 5 children; child index differs from tab
			// index, which is why mTvSortList holds the tabs.
			if (i != mSortList.size() - 1) {
				View splitView = new View(activity);
				splitView.setBackgroundColor(getResources().getColor(
						R.color.common_splitline));
				addView(splitView, mSplitLp);
			}
		}
	}

	private void setSelectTab(int position) {
		// Also guards against positions from a list replaced by a later initSortBar.
		if ((position < 0) || (position >= mSortList.size())) {
			return;
		}
		// 点击的还是当前tab
		if (mCurTab == position && mSortPopwindow!=null && mSortPopwindow.isShowing()) {			
			// A second tap closes the popup and clears the highlight but keeps mCurTab, so the
			// next tap on that tab opens it again.
			mTvSortList.get(mCurTab).setSelected(false);
			mSortPopwindow.dismiss();
			return;
		}

		// Clears the old highlight before moving the selection.
		if (mCurTab != -1) {
			mTvSortList.get(mCurTab).setSelected(false);
		}
		mTvSortList.get(position).setSelected(true);
		mCurTab = position;

		// Dismisses any popup from the previous tab so only one is open.
		if(mSortPopwindow!=null){
			mSortPopwindow.dismiss();
		}
		
		if (mSortList.get(position).getSortList() != null
				&& mSortList.get(position).getSortList().size() > 0) {
		    // The popup gets this bar as its listener and the tab's current label; it drops down
		    // under the whole bar.
		    mSortPopwindow = new SortPopwindow(mActivity, this,			
							mSortList.get(position).getSortList(), mTvSortList
									.get(position).getText().toString());
			mSortPopwindow.showAsDropDown(this, 0, 0);			
			mSortPopwindow.setFocusable(true);
		}else{
			// Tabs without a sub-list report the tab title as the chosen object.
			if (mSortBarListener != null) {
				mSortBarListener.selectSortBar(mCurTab,
						mSortList.get(position).getSortTitle());
			}
		}
	}

	@Override
	public void getPopChooseResult(int position, Object obj) {
		if (obj != null) {
			mTvSortList.get(mCurTab).setText(obj.toString());
			if (mSortBarListener != null) {
				mSortBarListener.selectSortBar(mCurTab, obj);
			}
		}
	}
}
