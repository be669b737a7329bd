/*
 * Turns a list of AdEnitity into ViewPager pages, each a centre-cropped ImageView filled through
 * Universal Image Loader. Taps go to an optional IAdapterClickListener with the view id and the
 * page index. getImage is the hook a subclass overrides to take image URLs from other data.
 */
package com.selnorex.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.logic.listener.IAdapterClickListener;

import java.util.List;

/**
 * 首页广告轮播：每页一张图，点击交给 IAdapterClickListener
 */
public class ViewPageAdAdapter extends PagerAdapter {

	private List<AdEnitity> mAdList;
	private IAdapterClickListener mListener;

	public ViewPageAdAdapter(List<AdEnitity> adList) {
		mAdList = adList;
	}

	public void setIAdapterClickListener(IAdapterClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mAdList.size();
	}

	/**
	 * Page creation gets URLs only through this method, so a subclass can change the image source
	 * without touching instantiateItem.
	 */
	protected String getImage(int position) {
		return mAdList.get(position).getImage();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(container.getContext());
		// Every page gets the id R.id.image, which is what the listener receives as its first
		// argument.
		imageView.setId(R.id.image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(getImage(position), imageView, DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_ad));
		// The final position is captured per page, so the listener gets the index that page was
		// created for.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after pages already exist still
				// takes effect.
				if (mListener != null) {
					mListener.adapterClick(v.getId(), position);
				}
			}
		});
		// The page key returned is the view itself, which isViewFromObject compares and
		// destroyItem removes.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重建所有页面
		return POSITION_NONE;
	}
}
