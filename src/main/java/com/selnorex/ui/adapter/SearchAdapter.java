/*
 * Shows a list of strings, one per row, in the tv_content view of a row layout chosen at
 * construction. The public constructor uses item_search. Subclasses in this package pass their own
 * layout, which must also contain a tv_content TextView.
 */
package com.selnorex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import java.util.List;

/**
 * 搜索历史，一行一条；点击由列表处理
 */
public class SearchAdapter extends BaseAdapter {

	private List<String> mDataList;
	private int mLayoutId;

	public SearchAdapter(List<String> dataList) {
		this(dataList, R.layout.item_search);
	}

	/** 行布局中的 tv_content 显示文字 */
	SearchAdapter(List<String> dataList, int layoutId) {
		mDataList = dataList;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with the parent's context, so the adapter needs no stored Context.
			convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_content)).setText(mDataList.get(position));
		return convertView;
	}
}
