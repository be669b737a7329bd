/*
 * Adapts a list of sort option strings to rows with a label and a check mark, showing the mark on
 * each row whose text equals the key given at construction. getView reuses inflated rows through a
 * Holder stored as the view tag. Each click hands the row's position to the owning SortPopwindow's
 * selectPosition.
 */
package com.selnorex.ui.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	private List<String> mDataList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Fixed at construction, since nothing here updates it, so the mark moves only if a new
	 * adapter is built.
	 */
	private String mSelectKey="";
	
	private SortPopwindow popwindow;
	
	public SortAdapter(Context context, List<String> list,String key,SortPopwindow popwindow) {
		super();
		mContext = context;
		mDataList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
		mSelectKey = key;
		this.popwindow = popwindow;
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
		Holder mHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_sort, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}

		mHolder.tv_sort.setText(mDataList.get(position));
		
		
		// Matches by text, so every duplicate string equal to the key would be marked.
		if(mDataList.get(position).equals(mSelectKey)){
			mHolder.iv_select.setVisibility(View.VISIBLE);
		}else{
			mHolder.iv_select.setVisibility(View.GONE);
		}
		
		//点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popwindow.selectPosition(position);
			}
		});
		return convertView;
	}

	class Holder {
		TextView tv_sort;
		ImageView iv_select;

		public Holder(View view) {
			tv_sort = (TextView) view.findViewById(R.id.tv_sort);
			iv_select = (ImageView) view.findViewById(R.id.iv_select);
		}
	}
}
