/*
 * Renders a city list grouped by initial. Each row shows the city name, a letter header when the
 * row starts a new nameSort group, and a tick when it matches the current city. getItem returns
 * CityEnitity directly, so callers need no cast.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.CityEnitity;

import java.util.List;

/**
 * 城市列表：每个首字母的第一行显示字母标题，当前城市打勾（传入的城市名带不带“市”都认）
 */
public class SelectCityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CityEnitity> mDataList;
	private String mCurrentCity;

	public SelectCityAdapter(Context context, List<CityEnitity> dataList, String currentCity) {
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		mCurrentCity = currentCity;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CityEnitity getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_city, parent, false);
		}
		CityEnitity city = mDataList.get(position);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		// The header rule relies on the list being sorted by nameSort. For sort keys A, A, B,
		// headers show at positions 0 and 2 only.
		boolean first = position == 0 || !mDataList.get(position - 1).getNameSort().equals(city.getNameSort());
		tv_title.setVisibility(first ? View.VISIBLE : View.GONE);
		tv_title.setText(city.getNameSort());
		((TextView) convertView.findViewById(R.id.tv_city)).setText(city.getCityName());
		// Matches the exact name or the name plus 市, so a current city of X ticks a row named X or
		// one named X市.
		convertView.findViewById(R.id.iv_select).setVisibility(city.getCityName().equals(mCurrentCity) || city.getCityName().equals(mCurrentCity + "市") ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
