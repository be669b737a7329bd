/*
 * Fills home-menu cells from CategoryEnitity items. An entry with a local drawable id shows that
 * drawable directly. Any other entry loads category_image over the network through Universal Image
 * Loader, with options built from ic_default_loading. The name is set for both kinds.
 */
package com.selnorex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.data.enitity.CategoryEnitity;

import java.util.List;

/**
 * 首页菜单：热门分类显示网络图标，本地菜单显示 menuResId
 */
public class MainMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CategoryEnitity> mDataList;

	public MainMenuAdapter(Context context, List<CategoryEnitity> dataList) {
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_menu, parent, false);
		}
		CategoryEnitity menu = mDataList.get(position);
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		// A non-zero menuResId marks a built-in menu entry; zero means a category whose icon comes
		// from category_image.
		if (menu.getMenuResId() != 0) {
			// Cancels any image load still pending on this recycled ImageView, so a late network
			// result cannot replace the local icon set next.
			ImageLoader.getInstance().cancelDisplayTask(iv_icon);
			iv_icon.setImageResource(menu.getMenuResId());
		} else {
			ImageLoader.getInstance().displayImage(menu.getCategory_image(), iv_icon, DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading));
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(menu.getCategory_name());
		return convertView;
	}
}
