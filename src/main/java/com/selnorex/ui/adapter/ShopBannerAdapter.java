/*
 * Shows banner images two to a row: each list row is a LinearLayout container holding two square
 * cells sized from half the screen width. The row at position p shows data items 2p and 2p+1, and
 * a cell with no item is hidden. Taps and long presses on an image go to the
 * IAdapterClickListener, carrying the data index stored as a keyed tag on the image. Each cell's
 * selection marker follows the item's isSelect flag.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.enitity.BannerEnitity;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class ShopBannerAdapter extends BaseAdapter {

	/**
	 * Keys for the keyed tags that hold the data index. Negative values pass the framework check
	 * that rejects keys whose top byte is below 2.
	 */
	private static final int TAG_KEY = -8;

	private static final int TAG_KEY_CONTAINER = -18;

	private List<BannerEnitity> mDataList;

	private Context mContext;

	private IAdapterClickListener mIAdapterClickListener;

	private LayoutInflater mLayoutInflater;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mOptions;

	private int mMarginLeft = 0;

	private int mMarginRight = 0;

	private int mMarginTop = 0;

	private int mItemSize = 0;

	// 当前设备分辨率
	private float mDeviceDensity = 0;

	public ShopBannerAdapter(List<BannerEnitity> mDataList,
			IAdapterClickListener mIAdapterClickListener) {
		this.mDataList = mDataList;
		this.mContext = SelnorexApplication.getInstance();
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mIAdapterClickListener = mIAdapterClickListener;
		this.mMarginLeft = ScreenUtil.dip2px(5);
		this.mMarginTop = ScreenUtil.dip2px(5);
		this.mMarginRight = ScreenUtil.dip2px(5);
		// Width and height of each cell. With a 1080px screen and dip2px(5) returning 15, it is
		// 540 - 15 - 15 = 510px, so two cells plus their side margins fill the width.
		this.mItemSize = ScreenUtil.getScreenWidth() / 2 - mMarginLeft
				- mMarginRight;
		// 获取屏幕分辨率
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// scaledDensity includes the user's font scale, so getTextWidth treats its size argument
		// as sp when converting to pixels.
		mDeviceDensity = dm.scaledDensity;
		mImageLoader = ImageLoader.getInstance();
		mOptions = DisplayImageOptionsFactory
				.getInstance(R.drawable.ic_default_loading);
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	public float getTextWidth(String text, float Size) {
		TextPaint FontPaint = new TextPaint();
		FontPaint.setTextSize(mDeviceDensity * Size);
		return FontPaint.measureText(text);
	}

	@Override
	public int getCount() {
		// Rounds up so an odd count gets a final half-filled row: 5 items give (5 + 1) / 2 = 3
		// rows, and a null list gives 0.
		return ((mDataList == null ? 0 : mDataList.size()) + 1) / 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rootView;
		ViewHold[] holder;
		// A new row inflates two cell layouts into the container, sizes them through
		// setLayoutParams and stores both holders as one array tag; a recycled row reuses that
		// array.
		if (convertView == null) {
			ViewGroup[] viewGroups = new ViewGroup[2];
			holder = new ViewHold[2];
			rootView = (LinearLayout) mLayoutInflater.inflate(
					R.layout.item_container_product, null);
			for (int i = 0; i < 2; i++) {
				viewGroups[i] = (ViewGroup) mLayoutInflater.inflate(
						R.layout.item_shop_banner, rootView, false);
				holder[i] = new ViewHold(viewGroups[i]);
				setLayoutParams(i, viewGroups[i]);
				rootView.addView(viewGroups[i]);
			}
			rootView.setTag(holder);
			convertView = rootView;
		} else {
			holder = (ViewHold[]) convertView.getTag();
			rootView = (LinearLayout) convertView;

		}
		for (int i = 0; i < 2; i++) {
			BannerEnitity mBannerEnitity = null;
			// In the last row of an odd-sized list, index 2p+1 is past the end, so the entity
			// stays null and that cell is hidden below.
			if (mDataList.size() > (position * 2 + i)) {
				mBannerEnitity = mDataList.get(position * 2 + i);
			}
			// The index is stored on the view rather than captured, so the click handlers read the
			// index of whatever item the recycled cell shows now.
			holder[i].iv_shop_banner.setTag(TAG_KEY_CONTAINER, position * 2 + i);
			holder[i].view_select.setTag(TAG_KEY, position * 2 + i);
			View itemView = rootView.getChildAt(i);
			// The cell's plain tag carries the entity itself, or null for an empty cell.
			itemView.setTag(mBannerEnitity);
			if (mBannerEnitity == null) {
				itemView.setVisibility(View.GONE);
			} else {
				itemView.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(mBannerEnitity.getImage(),
						holder[i].iv_shop_banner, mOptions);
				if (mBannerEnitity.isSelect()) {
					holder[i].view_select.setVisibility(View.VISIBLE);
				} else {
					holder[i].view_select.setVisibility(View.GONE);
				}
				holder[i].iv_shop_banner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap reports the image's own view id, while a long press reports
						// R.id.iv_select, so the listener can tell a plain tap from a selection
						// gesture.
						if (null != mIAdapterClickListener) {
							mIAdapterClickListener.adapterClick(v.getId(),
									Integer.parseInt(v.getTag(
											TAG_KEY_CONTAINER).toString()));
						}
					}
				});
				holder[i].iv_shop_banner
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								if (null != mIAdapterClickListener) {
									mIAdapterClickListener.adapterClick(
											R.id.iv_select, Integer.parseInt(v
													.getTag(TAG_KEY_CONTAINER)
													.toString()));
									// Returning true consumes the long press so no tap follows.
									// Without a listener it returns false and normal click
									// handling continues.
									return true;
								}
								return false;
							}
						});
			}
		}
		return convertView;
	}

	private ViewGroup.MarginLayoutParams setLayoutParams(int index, ViewGroup viewGroup) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewGroup
				.getLayoutParams();
		// Even and odd cells mirror each other's left and right margins; since both are 5dp here,
		// the result is the same either way.
		if (index % 2 == 0) {
			layoutParams.leftMargin = mMarginLeft;
			layoutParams.rightMargin = mMarginRight;
		} else {
			layoutParams.leftMargin = mMarginRight;
			layoutParams.rightMargin = mMarginLeft;
		}
		layoutParams.topMargin = mMarginTop;
		layoutParams.width = mItemSize;
		layoutParams.height = mItemSize;
		return layoutParams;
	}

	class ViewHold {
		ImageView iv_shop_banner;
		View view_select;

		public ViewHold(View convertView) {
			iv_shop_banner = (ImageView) convertView
					.findViewById(R.id.iv_shop_banner);
			view_select = convertView.findViewById(R.id.view_select);
		}

	}
}
