/*
 * Backs a list of plain strings, one row per string. A tapped row is reported back through the
 * OnReturnValue callback, which is given to the constructor or replaced later through
 * setOnItvalue. Rows are inflated once and then recycled, and each keeps its views in a Holder
 * stored as the row's tag.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import java.util.List;

public class SearchPopupAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private List<String> mDataList;
	private String mSelectKey = "";

	public SearchPopupAdapter(Context mContext, List<String> mDataList,
			String selectKey, OnReturnValue OnItvalue) {
		this.mContext = mContext;
		this.mDataList = mDataList;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mSelectKey = selectKey;
		// 将形参给到成员
		this.OnItvalue = OnItvalue;
	}

	public OnReturnValue getOnItvalue() {
		return OnItvalue;
	}

	public void setOnItvalue(OnReturnValue onItvalue) {
		OnItvalue = onItvalue;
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

	/**
	 * Each call rebinds both the text and the click listener, so a recycled row reports the
	 * position and string it shows now, not those of the row it was first built for.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_search_popup,
					null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		mHolder.tv_sort.setText(mDataList.get(position));
		mHolder.rela_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The string is read from the list when the click happens, not when the row was
				// bound, so the callback gets whatever sits at that index at that moment.
				OnItvalue.returnValue(position, mDataList.get(position));
			}
		});

		return convertView;
	}

	class Holder {

		RelativeLayout rela_layout;
		TextView tv_sort;

		public Holder(View convertView) {
			tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			rela_layout = (RelativeLayout) convertView
					.findViewById(R.id.rela_layout);
		}

	}

	// 定义一个接口
	public interface OnReturnValue {

		/**
		 * Receives the tapped row's index and its string, exactly as stored in the data list.
		 */
		public void returnValue(int position, String value);

	}

	// 全局变量
	OnReturnValue OnItvalue;
}
