/*
 * Binds a list of CategoryEnitity to item_category rows. Each row shows the name, an arrow when
 * the category has sub-categories and a tick when it is selected. The constructor stores the list
 * reference, so changes to it appear after the owner calls notifyDataSetChanged. Subclasses reuse
 * the protected inflater and list with their own row layouts.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.CategoryEnitity;

import java.util.List;

/**
 * 分类列表：有子分类的显示箭头，选中的打勾
 */
public class CategoryAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<CategoryEnitity> mDataList;

	public CategoryAdapter(Context context, List<CategoryEnitity> dataList) {
		mInflater = LayoutInflater.from(context);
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
		// A recycled row keeps its old state, so every view below is set on each call, including
		// hiding, to clear what the previous item showed.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, parent, false);
		}
		CategoryEnitity category = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(category.getCategory_name());
		// A null child list and an empty one both count as no children, so the arrow is hidden for
		// both.
		boolean hasChild = category.getChildCategory() != null && category.getChildCategory().size() > 0;
		convertView.findViewById(R.id.iv_arr).setVisibility(hasChild ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.iv_select).setVisibility(category.isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
