/*
 * Binds products to rows showing image, name, physical-store tag, view count, price and a date
 * header, with an optional selection mode that shows a marker on each row. Taps on the row
 * container and on the marker go to one IAdapterClickListener with the tapped view's id and
 * position, so the listener tells them apart by id. Selection state lives in each ProductEnitity
 * and is only read here, so changing a marker means updating the entity and rebinding the list.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DateTimeUtil;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

public class ProductBrowseListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<ProductEnitity> mDataList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private LinearLayout.LayoutParams mLpTag;
	/**
	 * Toggled by setIsSelectMode. Rows already on screen keep their old look until they are bound
	 * again, e.g. after notifyDataSetChanged.
	 */
	private boolean mIsSelectMode = false;

	private IAdapterClickListener mIAdapterClickListener;

	public void setIsSelectMode(boolean isSelectMode) {
		this.mIsSelectMode = isSelectMode;
	}

	public boolean isSelectMode() {
		return this.mIsSelectMode;
	}

	public ProductBrowseListAdapter(List<ProductEnitity> dataList, IAdapterClickListener l) {
		// Takes the application instance as context, so the inflater and drawables come from the
		// application, not from a caller's screen.
		mContext = SelnorexApplication.getInstance();
		mDataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
		mIAdapterClickListener = l;

		mLpTag = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLpTag.setMargins(ScreenUtil.dip2px(10), 0, 0, 0);

		mImageLoader = ImageLoader.getInstance();
		mDisplayImageOptions = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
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
			view = mLayoutInflater.inflate(R.layout.item_product_browse_list, null);
			mHolder = new Holder(view);
			view.setTag(mHolder);
		} else {
			view = convertView;
			mHolder = (Holder) view.getTag();
		}

		final ProductEnitity enitity = mDataList.get(position);

		// In select mode the marker background follows enitity.isSelect(). Outside it the marker
		// is hidden, and a listener set on an earlier bind stays on the hidden view.
		if (mIsSelectMode) {
			mHolder.view_select.setVisibility(View.VISIBLE);
			if (enitity.isSelect()) {
				mHolder.view_select.setBackgroundResource(R.drawable.view_select);
			} else {
				mHolder.view_select.setBackgroundResource(R.drawable.view_unselect);
			}

			mHolder.view_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIAdapterClickListener != null) {
						mIAdapterClickListener.adapterClick(v.getId(), position);
					}
				}
			});
		} else {
			mHolder.view_select.setVisibility(View.GONE);
		}

		mImageLoader.displayImage(enitity.getGoods_image(), mHolder.iv_product, mDisplayImageOptions);
		mHolder.tv_product_name.setText(enitity.getGoods_name());
		if (enitity.getIs_entity() == 1) {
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

		// Same scale as the view count elsewhere: 999 gives "999", 5678 gives 56 and then "5.6k",
		// and 25000 gives "25k".
		String number = "";
		if (enitity.getViewed() < 1000) {
			number = "" + enitity.getViewed();
		} else if (enitity.getViewed() < 10000) {
			int temp = enitity.getViewed() / 100;
			number = String.format("%.1f", temp / 10.0) + "k";
		} else {
			number = enitity.getViewed() / 1000 + "k";
		}

		Drawable hot = mContext.getResources().getDrawable(R.drawable.ic_product_goods);
		hot.setBounds(0, 0, ScreenUtil.dip2px(32), ScreenUtil.dip2px(32));
		mHolder.tv_product_number.setCompoundDrawables(null, hot, null, null);
		mHolder.tv_product_number.setText(number);
		// The span covers only index 0, the ¥ sign, and sizes it to 14 in dip because the second
		// argument is true. The rest of the text keeps the view's own size.
		SpannableString price = new SpannableString("¥  " + enitity.getGoods_price());
		price.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mHolder.tv_product_price.setText(price);

		// add_time is taken as seconds and multiplied by 1000 for milliseconds. The long literal
		// makes the product long, so it cannot overflow int.
		String date = DateTimeUtil.getFormatDate(enitity.getAdd_time() * 1000L);
		String lastDate = "";
		// The header shows only when this row's formatted date differs from the row above, so
		// consecutive products with the same date share one header. The first row compares against
		// an empty string.
		if (position > 0) {
			lastDate = DateTimeUtil.getFormatDate(mDataList.get(position - 1).getAdd_time() * 1000L);
		}

		if (date.equals(lastDate)) {
			mHolder.tv_date.setVisibility(View.GONE);
		} else {
			mHolder.tv_date.setVisibility(View.VISIBLE);
			mHolder.tv_date.setText(date);
		}

		// A whole-row tap reports rl_container's id, which differs from view_select's, together
		// with the position captured at this bind.
		mHolder.rl_container.setOnClickListener(new View.OnClickListener() {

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
		RelativeLayout rl_container;
		View view_select;
		TextView tv_date;
		ImageView iv_product;
		View view_shop_enitity;
		TextView tv_product_name;
		TextView tv_product_number;
		TextView tv_shop_enitity;
		TextView tv_product_price;

		public Holder(View view) {
			rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			view_select = view.findViewById(R.id.view_select);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			iv_product = (ImageView) view.findViewById(R.id.iv_product);
			view_shop_enitity =  view.findViewById(R.id.view_shop_enitity);
			tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
			tv_product_number = (TextView) view.findViewById(R.id.tv_product_number);
			tv_shop_enitity = (TextView) view.findViewById(R.id.tv_shop_enitity);
			tv_product_price = (TextView) view.findViewById(R.id.tv_product_price);
		}
	}
}
