/*
 * Reuses CategoryAdapter's list and inflater but renders the popup row layout. That row shows only
 * the name and a selection tick read from each CategoryEnitity's isSelect. Changes to that flag
 * appear after notifyDataSetChanged.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.CategoryEnitity;

import java.util.List;

/**
 * 多选分类弹窗，选中的分类打勾；点击由列表处理
 */
public class MutilCategoryPopupAdapter extends CategoryAdapter {

	public MutilCategoryPopupAdapter(Context context, List<CategoryEnitity> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category_popup, parent, false);
		}
		CategoryEnitity category = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.tv_sort)).setText(category.getCategory_name());
		// INVISIBLE keeps the tick's space, so names stay aligned whether or not a row is
		// selected.
		convertView.findViewById(R.id.iv_select).setVisibility(category.isSelect() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
