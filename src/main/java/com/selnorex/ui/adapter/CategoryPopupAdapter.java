/*
 * Shows a list of strings as popup rows, marks with a check image the row whose text equals the
 * selection key, and reports the tapped row's position and text through a returnValueInter
 * callback. Recycled rows keep their Holder in the view tag.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import java.util.List;

public class CategoryPopupAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<String> mDataList;
	/**
	 * Fixed at construction. This class has no setter for it, so moving the check mark needs a new
	 * adapter.
	 */
	private String mSelectKey = "";
	private returnValueInter inter = null;
	


	public CategoryPopupAdapter(Context context, List<String> dataList, String selectKey,
			returnValueInter inter) {
		mContext = context;
		mDataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
		mSelectKey = selectKey;
		this.inter = inter;
	}

	public returnValueInter getInter() {
		return inter;
	}

	public void setInter(returnValueInter inter) {
		this.inter = inter;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View view;
		Holder mHolder = null;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.item_category_popup, null);
			mHolder = new Holder(view);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (Holder) view.getTag();
		}
		mHolder.tv_sort.setText(mDataList.get(position));
		// equals is called on the list item, so items must be non-null. A null key matches no row.
		if(mDataList.get(position).equals(mSelectKey)) {
			mHolder.iv_select.setVisibility(View.VISIBLE);
		} else {
			mHolder.iv_select.setVisibility(View.GONE);
		}
		// The callback is read at tap time, so one replaced through setInter applies to rows
		// already shown.
		mHolder.rela_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inter.values(position, mDataList.get(position));
			}
		});
		return view;
	}

	class Holder {
		TextView tv_sort;
		ImageView iv_select;
		RelativeLayout rela_layout;

		public Holder(View view) {
			tv_sort = (TextView) view.findViewById(R.id.tv_sort);
			iv_select = (ImageView) view.findViewById(R.id.iv_select);
			rela_layout = (RelativeLayout) view.findViewById(R.id.rela_layout);
		}
	}

	/**
	 * Receives the tapped row's position as key and its text as str.
	 */
	public interface returnValueInter {
		void values(int key, String str);
	}

}
