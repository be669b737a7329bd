/*
 * Shows a list of shops with name, picture, physical-store badge, distance, promotion text, view
 * count and goods count. A date header appears above each row whose formatted add time differs
 * from the row before. When select mode is on through setViewSelect, each row shows a selection
 * marker whose drawable follows the shop's isSelect flag, and a tap on the marker goes to the
 * IAdapterClickListener with the row position. The device location is read once from AppDataCache
 * in the constructor. The mode and flags are read only during binding, so the caller must call
 * notifyDataSetChanged after changing them.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DateTimeUtil;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.Distance;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class ShopBrowseAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private LinearLayout.LayoutParams mLpTag;

	private List<ShopEnitity> mDataList;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mDisplayImageOptions;

	private double mLat = 0;

	private double mLon = 0;

	/**
	 * Read on every bind; changing it has no visible effect until the list rebinds its rows.
	 */
	private boolean mViewSelect = false;

	private IAdapterClickListener mIAdapterClickListener;

	public void setIAdapterClickListener(
			IAdapterClickListener mIAdapterClickListener) {
		this.mIAdapterClickListener = mIAdapterClickListener;
	}

	public boolean isViewSelect() {
		return mViewSelect;
	}

	public void setViewSelect(boolean mViewSelect) {
		this.mViewSelect = mViewSelect;
	}

	public ShopBrowseAdapter(List<ShopEnitity> mDataList) {
		this.mContext = SelnorexApplication.getInstance();
		this.mDataList = mDataList;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mLpTag = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.mLpTag.setMargins(ScreenUtil.dip2px(10), 0, 0, 0);
		this.mImageLoader = ImageLoader.getInstance();
		this.mDisplayImageOptions = DisplayImageOptionsFactory
				.getInstance(R.drawable.ic_default_loading);
		mLat = AppDataCache.getInstance().getLatitude();
		mLon = AppDataCache.getInstance().getLongitude();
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
			convertView = mLayoutInflater.inflate(R.layout.item_shop_browse,
					null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final ShopEnitity shop = mDataList.get(position);
		// In select mode the marker's background follows the item's isSelect flag. The listener is
		// reset on each bind so a recycled row reports its current position.
		if (mViewSelect) {
			mHolder.view_select.setVisibility(View.VISIBLE);
			if (shop.isSelect()) {
				mHolder.view_select
						.setBackgroundResource(R.drawable.view_select);
			} else {
				mHolder.view_select
						.setBackgroundResource(R.drawable.view_unselect);
			}
			mHolder.view_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != mIAdapterClickListener) {
						// Passes the marker's view id and the row position; this adapter never
						// changes the flag itself.
						mIAdapterClickListener.adapterClick(v.getId(), position);
					}
				}
			});
		} else {
			mHolder.view_select.setVisibility(View.GONE);
		}
		mHolder.tv_shop_name.setText(shop.getShop_name());
		mImageLoader.displayImage(shop.getImage(), mHolder.iv_shop,
				mDisplayImageOptions);
		if (shop.getIs_entity() == 1) {
			mHolder.tv_shop_enitity.setVisibility(View.VISIBLE);
			mHolder.view_shop_enitity.setVisibility(View.VISIBLE);
			Drawable hot = mContext.getResources().getDrawable(
					R.drawable.ic_browse_shop);
			hot.setBounds(0, 0, ScreenUtil.dip2px(16), ScreenUtil.dip2px(16));
			mHolder.tv_shop_enitity.setCompoundDrawables(hot, null, null, null);
			mHolder.tv_shop_enitity.setText("实体店");
		} else {
			mHolder.tv_shop_enitity.setVisibility(View.GONE);
			mHolder.view_shop_enitity.setVisibility(View.GONE);
		}
		// The distance from the shop data is used when it is non-empty and non-zero. Otherwise it
		// is computed from the cached device position and the shop's coordinates, with a missing
		// coordinate taken as 0.0.
		double distance = 0;
		String tempD = shop.getDistance();
		if (StringUtil.isEmpty(tempD)) {
			distance = 0;
		} else {
			distance = Double.parseDouble(tempD);
		}
		double longitude = 0.0;
		double latitude = 0.0;
		if (distance == 0) {
			String lon = shop.getLongitude();
			String lat = shop.getLatitude();
			if (StringUtil.isEmpty(lon)) {
				longitude = 0.0;
			} else {
				longitude = Double.parseDouble(lon);
			}
			if (StringUtil.isEmpty(lat)) {
				latitude = 0.0;
			} else {
				latitude = Double.parseDouble(lat);
			}
			distance = Distance.getDistance(mLon, mLat, longitude, latitude);
		}
		// Examples: 480 shows "480m", 900 shows ">900m", 3260 shows ">3.3km" and 15000 shows
		// ">10km".
		if (distance <= 500) {
			mHolder.tv_distance.setText((int) distance + "m");
		} else if (distance > 500 && distance < 1000) {
			mHolder.tv_distance.setText(">" + (int) distance + "m");
		} else if (distance > 10000) {
			mHolder.tv_distance.setText(">10km");
		} else {
			mHolder.tv_distance.setText(">"
					+ String.format("%.1f", distance / 1000) + "km");
		}
		mHolder.tv_shop_business.setText(shop.getPromotion());
		String number;
		// 1234 views give 12 hundreds and so "1.2k". 1999 gives "1.9k" because the integer
		// division truncates, and 25678 gives "25k".
		if (shop.getViewed() < 1000) {
			number = shop.getViewed() + "";
		} else if (shop.getViewed() < 10000) {
			int temp = shop.getViewed() / 100;
			number = String.format("%.1f", temp / 10.0) + "k";
		} else {
			number = (shop.getViewed() / 1000) + "k";
		}
		mHolder.tv_shop_focus.setText("人气  " + number);
		mHolder.tv_shop_hot.setText("商品  " + shop.getGoods_total());
		// Multiplying by 1000L makes the product a long, so a large add time cannot overflow int
		// arithmetic.
		String date = DateTimeUtil.getFormatDate(shop.getAdd_time() * 1000L);
		String lastDate = "";
		// A header shows only when this row's formatted date differs from the previous row's, so
		// each date appears once only if the list is ordered by add time. The first row is
		// compared with an empty string and so normally shows its header.
		if (position > 0) {
			lastDate = DateTimeUtil.getFormatDate(mDataList.get(position - 1)
					.getAdd_time() * 1000L);
		}
		if (date.equals(lastDate)) {
			// Both branches set the visibility because a recycled row may have had its header
			// shown.
			mHolder.tv_date.setVisibility(View.GONE);
		} else {
			mHolder.tv_date.setVisibility(View.VISIBLE);
			mHolder.tv_date.setText(date);
		}
		return convertView;
	}

	/**
	 * Caches every child view of a row once, when the row is inflated.
	 */
	class Holder {
		View view_shop_enitity;
		TextView tv_shop_enitity;
		View view_select;
		ImageView iv_shop;
		TextView tv_date;
		TextView tv_shop_name;
		TextView tv_shop_business;
		TextView tv_shop_focus;
		TextView tv_shop_hot;
		TextView tv_distance;

		public Holder(View convertView) {
			view_shop_enitity = convertView.findViewById(R.id.view_shop_enitity);
			tv_shop_enitity = (TextView) convertView
					.findViewById(R.id.tv_shop_enitity);
			view_select = convertView.findViewById(R.id.view_select);
			iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
			tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			tv_shop_business = (TextView) convertView
					.findViewById(R.id.tv_shop_business);
			tv_shop_focus = (TextView) convertView
					.findViewById(R.id.tv_shop_focus);
			tv_shop_hot = (TextView) convertView.findViewById(R.id.tv_shop_hot);
		}
	}
}
