/*
 * Lists RegionEnitity entries by region_name for the province, city and district picker. The same
 * adapter shows whichever region list it was given, one name per item_select_area row.
 */
package com.selnorex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.RegionEnitity;

import java.util.List;

/**
 * 省、市、区选择列表
 */
public class SelectAreaAdapter extends BaseAdapter {

	private List<RegionEnitity> mDataList;

	public SelectAreaAdapter(List<RegionEnitity> dataList) {
		mDataList = dataList;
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
			// Uses the parent's context for inflation, so no Context is passed in or kept.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_area, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mDataList.get(position).getRegion_name());
		return convertView;
	}
}
