/*
 * Reuses the ad carousel's page creation and click reporting, but reads the count and image URLs
 * from a BannerEnitity list.
 */
package com.selnorex.ui.adapter;

import com.selnorex.data.enitity.BannerEnitity;

import java.util.List;

/**
 * 店铺环境图轮播，与首页广告轮播相同，数据为 BannerEnitity
 */
public class ViewPageBannerAdapter extends ViewPageAdAdapter {

	private List<BannerEnitity> mBannerList;

	public ViewPageBannerAdapter(List<BannerEnitity> bannerList) {
		// The parent's ad list is left null; getCount and getImage, its only readers, are both
		// overridden here.
		super(null);
		mBannerList = bannerList;
	}

	@Override
	public int getCount() {
		return mBannerList.size();
	}

	@Override
	protected String getImage(int position) {
		return mBannerList.get(position).getImage();
	}
}
