/*
 * Shows a list of shops in which some entries are advertisements. An ad row shows only its image,
 * while every other row shows the shop's name, picture, physical-store badge, distance, promotion
 * text, view count and goods count. The constructor reads the device latitude and longitude from
 * AppDataCache once, and every row whose distance must be computed locally reuses them, so a later
 * location change shows only in a new adapter. Images load through the shared ImageLoader with one
 * options object built on the default loading drawable, and rows are recycled through a Holder
 * kept as the view tag.
 */
package com.selnorex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.Distance;

import java.util.List;

public class ShopAdAdapter extends BaseAdapter {

	private Context mContext;

	private Activity activity;

	private LayoutInflater mLayoutInflater;

	private LinearLayout.LayoutParams mLpTag;

	private List<ShopEnitity> mDataList;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mDisplayImageOptions;

	private double mLat = 0;

	private double mLon = 0;

	public ShopAdAdapter( List<ShopEnitity> mDataList,
			Activity activity) {
		this.activity = activity;
		// Resources and the inflater come from the application instance, not from the passed
		// activity.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_shop_ad, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		ShopEnitity shop = mDataList.get(position);
		// Both branches set the visibility of the ad image and of the data container, because a
		// recycled row may last have shown the other kind of entry.
		if (shop.isAd()) {
			mHolder.iv_ad.setVisibility(View.VISIBLE);
			mHolder.data_container.setVisibility(View.GONE);
			mImageLoader.displayImage(shop.getImage(), mHolder.iv_ad,
					mDisplayImageOptions);
		} else {
			mHolder.iv_ad.setVisibility(View.GONE);
			mHolder.data_container.setVisibility(View.VISIBLE);
			mHolder.tv_shop_name.setText(shop.getShop_name());
			mImageLoader.displayImage(shop.getImage(), mHolder.iv_shop,
					mDisplayImageOptions);
			// Only an is_entity value of 1 shows the badge; any other value hides both the label
			// and its companion view.
			if (shop.getIs_entity() == 1) {
				mHolder.tv_shop_enitity.setVisibility(View.VISIBLE);
				mHolder.view_shop_enitity.setVisibility(View.VISIBLE);
				Drawable hot = mContext.getResources().getDrawable(
						R.drawable.ic_browse_shop);
				// setCompoundDrawables draws the drawable at its bounds, so they are set here to
				// 16dp square first.
				hot.setBounds(0, 0, ScreenUtil.dip2px(16),
						ScreenUtil.dip2px(16));
				mHolder.tv_shop_enitity.setCompoundDrawables(hot, null, null,
						null);
				mHolder.tv_shop_enitity.setText("实体店");
			} else {
				mHolder.view_shop_enitity.setVisibility(View.GONE);
				mHolder.tv_shop_enitity.setVisibility(View.GONE);
			}
			// A distance from the shop data is used when it is present and non-zero. An empty
			// string or a zero value falls through to a local calculation from the cached device
			// position and the shop's coordinates, and a missing coordinate counts as 0.0.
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
			// Examples: 320 shows "320m", 750 shows ">750m", 2500 shows ">2.5km" and 12000 shows
			// ">10km". Values from 1000 to 10000 inclusive take the last branch.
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
			// Counts below 1000 print as they are. Below 10000 they are cut to whole hundreds
			// before formatting, so 1234 becomes "1.2k" and 1999 becomes "1.9k", truncated rather
			// than rounded. From 10000 up only whole thousands show, so 25678 becomes "25k".
			String number;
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
		}
		return convertView;
	}

	/**
	 * Looks up each child view once, when a row is inflated, so recycled rows skip findViewById.
	 */
	class Holder {
		View view_shop_enitity;
		TextView tv_shop_enitity;
		ImageView iv_ad;
		ImageView iv_shop;
		TextView tv_shop_name;
		TextView tv_distance;
		TextView tv_shop_business;
		TextView tv_shop_focus;
		TextView tv_shop_hot;
		RelativeLayout data_container;

		public Holder(View convertView) {
			view_shop_enitity = convertView.findViewById(R.id.view_shop_enitity);
			iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
			iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
			tv_shop_enitity = (TextView) convertView
					.findViewById(R.id.tv_shop_enitity);
			tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			tv_shop_business = (TextView) convertView
					.findViewById(R.id.tv_shop_business);
			tv_shop_focus = (TextView) convertView
					.findViewById(R.id.tv_shop_focus);
			tv_shop_hot = (TextView) convertView.findViewById(R.id.tv_shop_hot);
			data_container = (RelativeLayout) convertView.findViewById(R.id.data_container);
		}

	}
}
