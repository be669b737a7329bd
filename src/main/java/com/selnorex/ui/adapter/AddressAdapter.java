/*
 * Binds address entries to list rows showing consignee, phone and a composed address line, and
 * forwards taps on each row's copy and edit views to one registered click listener. Rows are
 * recycled through a Holder stored as the view's tag, so getView rewrites every field and listener
 * on each call.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.selnorex.data.enitity.AddressEnitity;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<AddressEnitity> mDataList;
	/**
	 * Optional. While it is null, taps on copy and edit do nothing. The handlers read it at tap
	 * time, so setting it later also covers rows already shown.
	 */
	private IAdapterClickListener mIAdapterClickListener;

	public void setIAdapterClickListener(IAdapterClickListener l) {
		mIAdapterClickListener = l;
	}

	public AddressAdapter(Context context, List<AddressEnitity> dataList) {
		mContext = context;
		mDataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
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
		// A null convertView means no row can be reused, so a new one is inflated and its Holder
		// is cached in the tag. Otherwise the cached Holder is reused, and every field below must
		// be overwritten to clear the previous item's values.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.item_address, null);
			mHolder = new Holder(view);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (Holder) view.getTag();
		}
		final AddressEnitity info = mDataList.get(position);
		mHolder.tv_name.setText(info.getConsignee());
		mHolder.tv_phone.setText(info.getTelphone());

		String detailAddress = "";
		// The address stays empty when province is empty. When province equals city, only the city
		// gets the 市 suffix, e.g. both X gives X市 + county + address. Otherwise province gets 省
		// and city gets 市.
		if (!StringUtil.isEmpty(info.getProvince())) {
			if (info.getProvince().equals(info.getCity())) {
				detailAddress = info.getCity() + "市" + info.getCounty() + info.getAddress();
			} else {
				detailAddress = info.getProvince() + "省" + info.getCity() + "市" + info.getCounty() + info.getAddress();
			}
		}
		mHolder.tv_address.setText(detailAddress);
		// setCompoundDrawables needs bounds set first, so the icon is sized to a 30dp square here
		// and placed above the copy label.
		Drawable copyIcon = mContext.getResources().getDrawable(R.drawable.ic_copy);
		copyIcon.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
		mHolder.tv_copy.setCompoundDrawables(null, copyIcon, null, null);

		// Both handlers pass v.getId(), so the listener tells copy from edit by view id. position
		// is the one captured at this bind.
		mHolder.tv_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIAdapterClickListener != null) {
					mIAdapterClickListener.adapterClick(v.getId(), position);
				}
			}
		});
		mHolder.tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIAdapterClickListener != null) {
					mIAdapterClickListener.adapterClick(v.getId(), position);
				}
			}
		});
		return view;
	}

	class Holder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_address;
		TextView tv_edit;
		TextView tv_copy;

		public Holder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			tv_copy = (TextView) view.findViewById(R.id.tv_copy);
		}
	}
}
