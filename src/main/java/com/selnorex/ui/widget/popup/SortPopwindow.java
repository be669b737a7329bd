/*
 * Shows a list of string choices as a full-screen popup: the constructor inflates the layout,
 * initView turns it into the popup content and sets up the touch areas that close it, and initData
 * binds a SortAdapter and finds the starting selection. selectPosition then either just closes the
 * popup or records the new position, refreshes the adapter, reports the choice to the listener and
 * closes.
 */
package com.selnorex.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixnetix.zs.R;

import com.selnorex.logic.listener.IPopChooseListener;

import java.util.List;

public class SortPopwindow extends PopupWindow{
	private int mCurSelectPos = 0;
	private Context mContext;
	private String mSearchKey;
	private List<String> mPopList;
	private ListView mLvCommon;
	private IPopChooseListener mIPopChooseListener;
	private LinearLayout mLlBackground, mLlTemp;
	private SortAdapter mPopAdapter;
	private View mMenuView;
	
	public SortPopwindow(Activity context, IPopChooseListener popChooseListener, List<String> dataList, String key) {
        super(context);
        mContext = context;
        mSearchKey = key;
        mPopList = dataList;
        mIPopChooseListener = popChooseListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.widget_popwindow_sort, null);
        // initView must run before initData, because initData sets the adapter on the ListView
        // that initView looks up.
        initView();
        initData();
    }
	
	private void initView() {
		mLvCommon = (ListView) mMenuView.findViewById(R.id.lv_common);
		mLlTemp = (LinearLayout) mMenuView.findViewById(R.id.ll_temp);
		mLlBackground = (LinearLayout) mMenuView.findViewById(R.id.ll_background);
		ViewGroup.LayoutParams layoutParams = mLlTemp.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLlTemp.setLayoutParams(layoutParams);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x99000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.dropDown);
        // Returning true consumes every touch given to the background view, and only ACTION_UP
        // closes the popup, so it dismisses once the finger lifts.
        mLlBackground.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					SortPopwindow.this.dismiss();
				}
				return true;
			}
		});
		
        mLlTemp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortPopwindow.this.dismiss();
			}
		});
	}
	
	private void initData() {
		if(mPopAdapter == null) {
			mPopAdapter = new SortAdapter(mContext, mPopList, mSearchKey, this);
		}
		
		// The first entry equal to the key becomes the current selection, e.g. list [A, B, C] with
		// key B gives 1; if no entry matches, the position stays 0.
		for(int i = 0; i < mPopList.size(); i++) {
			if(mPopList.get(i).equals(mSearchKey)) {
				mCurSelectPos = i;
				break;
			}
		}
        mLvCommon.setAdapter(mPopAdapter);
	}
	
	/**
	 * 选择
	 * @param position
	 */
	public void selectPosition(int position) {
		// Picking the row that is already selected only closes the popup, without refreshing the
		// adapter or notifying the listener.
		if (mCurSelectPos == position) {
			this.dismiss();
		} else {
			mCurSelectPos = position;
			mPopAdapter.notifyDataSetChanged();
			if (mIPopChooseListener != null) {
				mIPopChooseListener.getPopChooseResult(position, mPopList.get(position));
			}
			this.dismiss();
		}
	}
}
