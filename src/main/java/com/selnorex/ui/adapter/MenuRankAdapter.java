/*
 * Renders a ranked list of shops. Each entry is either an ad row, showing only a banner image, or
 * a shop row with image, name, physical-store tag, distance, promotion, view count, goods total
 * and a rank badge. The user's location is read once from AppDataCache at construction and is used
 * to compute distance for shops that carry none. Rows are recycled through a Holder in the view
 * tag, so each branch sets the visibility of both the ad image and the data container.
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
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.Distance;

import java.util.List;

public class MenuRankAdapter extends BaseAdapter {

	/**
	 * The constructor casts the given Context to Activity, so callers must pass an Activity.
	 */
	private Activity mContext;
	private List<ShopEnitity> mDataList;
	private LayoutInflater mLayoutInflater;
	private LinearLayout.LayoutParams mLpTag;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Holds the cached location as read in the constructor. Later location changes are not seen by
	 * this adapter.
	 */
	private double mLat = 0;
	private double mLon = 0;

	public MenuRankAdapter(Context context, List<ShopEnitity> dataList) {
		mContext = (Activity) context;
		mDataList = dataList;

		mLayoutInflater = LayoutInflater.from(mContext);
		mLpTag = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLpTag.setMargins(ScreenUtil.dip2px(10), 0, 0, 0);

		mImageLoader = ImageLoader.getInstance();
		mDisplayImageOptions = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
		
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

		final View view;
		Holder mHolder = null;
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.item_menu_rank, null);
			mHolder = new Holder(view);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (Holder) view.getTag();
		}

		ShopEnitity shop = mDataList.get(position);
		// Ad rows leave the shop fields untouched. Because data_container is hidden, stale values
		// from a recycled shop row never show.
		if (shop.isAd()) {
			mHolder.iv_ad.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(shop.getImage(), mHolder.iv_ad, mDisplayImageOptions);
			mHolder.data_container.setVisibility(View.GONE);
		} else {
			mHolder.iv_ad.setVisibility(View.GONE);
			mHolder.data_container.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(shop.getImage(), mHolder.iv_shop, mDisplayImageOptions);
			mHolder.tv_shop_name.setText(shop.getShop_name());
			if (shop.getIs_entity() == 1) {
				mHolder.tv_shop_enitity.setVisibility(View.VISIBLE);
				mHolder.view_shop_enitity.setVisibility(View.VISIBLE);
				Drawable hot = mContext.getResources().getDrawable(R.drawable.ic_browse_shop);
				hot.setBounds(0, 0, ScreenUtil.dip2px(16), ScreenUtil.dip2px(16));
				mHolder.tv_shop_enitity.setCompoundDrawables(hot, null, null, null);
				mHolder.tv_shop_enitity.setText("实体店");
			} else {
				mHolder.view_shop_enitity.setVisibility(View.GONE);
				mHolder.tv_shop_enitity.setVisibility(View.GONE);
			}

			// A non-empty distance must parse as a number, or parseDouble throws. A zero or empty
			// distance falls back to Distance.getDistance from the cached location to the shop's
			// coordinates, with empty coordinates treated as 0.
			String tempD = shop.getDistance();
			double distance = (StringUtil.isEmpty(tempD) ? 0 : Double.parseDouble(tempD));
			if (distance == 0) {
				String lon = shop.getLongitude();
				String lat = shop.getLatitude();
				double longitude = (StringUtil.isEmpty(lon) ? 0 : Double.parseDouble(lon));
				double latitude = (StringUtil.isEmpty(lat) ? 0 : Double.parseDouble(lat));
				distance = Distance.getDistance(mLon, mLat, longitude, latitude);
			}

			// Up to 500 shows whole meters, e.g. 350.7 gives "350m". Between 500 and 1000 a > is
			// added, e.g. 750 gives ">750m". From 1000 up it shows kilometres with one decimal,
			// e.g. 2500 gives ">2.5km".
			if (distance <= 500) {
				mHolder.tv_distance.setText((int) distance + "m");
			} else if (distance > 500 && distance < 1000) {
				mHolder.tv_distance.setText(">" + (int) distance + "m");
			} else {
				mHolder.tv_distance.setText(">" + String.format("%.1f", distance / 1000) + "km");
			}
			mHolder.tv_shop_business.setText(shop.getPromotion());
			String number = "";
			// Counts below 1000 show as they are. Below 10000 they are cut to hundreds, then shown
			// in thousands with one decimal, e.g. 1234 gives 12, then "1.2k". From 10000 up they
			// show whole thousands, e.g. 12345 gives "12k".
			if (shop.getViewed() < 1000) {
				number = "" + shop.getViewed();
			} else if (shop.getViewed() < 10000) {
				int temp = shop.getViewed() / 100;
				number = String.format("%.1f", temp / 10.0) + "k";
			} else {
				number = shop.getViewed() / 1000 + "k";
			}
			mHolder.tv_shop_focus.setText("人气  " + number);
			mHolder.tv_shop_hot.setText("商品  " + shop.getGoods_total());
			// Only the first 50 positions get a badge. The first one uses its own background.
			// The badge is the shop's rank, so the ad rows above it are not counted.
			int rank = position + 1;
			// Each ad row above this one lowers the rank by one. For example, position 3 with an
			// ad at index 1 gives rank 3. The scan walks every earlier row on each bind.
			for (int i = 0; i < position; i++) {
				if (mDataList.get(i).isAd()) {
					rank--;
				}
			}
			// The 50-row limit and the first-badge check use the raw position, not rank, so ad
			// rows above shift which shops fall under them.
			if (position < 50) {
				mHolder.tv_rank.setVisibility(View.VISIBLE);
				if (position == 0) {
					mHolder.tv_rank.setBackgroundResource(R.drawable.ic_rank_1);
				} else {
					mHolder.tv_rank.setBackgroundResource(R.drawable.ic_rank_2);
				}
				mHolder.tv_rank.setText("" + rank);
			} else {
				mHolder.tv_rank.setVisibility(View.GONE);
			}
		}
		return view;
	}

	class Holder {
		View view_shop_enitity;
		TextView tv_rank;
		ImageView iv_shop;
		ImageView iv_ad;
		TextView tv_shop_enitity;
		TextView tv_shop_name;
		TextView tv_distance;
		TextView tv_shop_business;
		TextView tv_shop_focus;
		TextView tv_shop_hot;
		RelativeLayout data_container;

		public Holder(View view) {
			view_shop_enitity = view.findViewById(R.id.view_shop_enitity);
			tv_rank = (TextView) view.findViewById(R.id.tv_rank);
			iv_shop = (ImageView) view.findViewById(R.id.iv_shop);
			iv_ad = (ImageView) view.findViewById(R.id.iv_ad);
			tv_shop_enitity = (TextView) view.findViewById(R.id.tv_shop_enitity);
			tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
			tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			tv_shop_business = (TextView) view.findViewById(R.id.tv_shop_business);
			tv_shop_focus = (TextView) view.findViewById(R.id.tv_shop_focus);
			tv_shop_hot = (TextView) view.findViewById(R.id.tv_shop_hot);
			data_container = (RelativeLayout) view.findViewById(R.id.data_container);
		}
	}
}
