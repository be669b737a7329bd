/*
 * Inflates a row layout once and stores itself as the root view's tag, so a recycled row hands
 * back the same holder; child views are looked up by id once and cached in a SparseArray, and the
 * setters return this for chaining.
 */
package com.selnorex.ui.widget.popup;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 行视图的缓存，按 id 取控件
 */
public class ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what get reads back when the row is recycled.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// A recycled view's tag is used as it is and layoutId is not checked, so every row must
		// come from this class with the same layout.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 本地图片路径
	 */
	public ViewHolder setImageByUrl(int viewId, String path) {
		ImageLoader.getInstance().displayImage("file://" + path, (ImageView) getView(viewId));
		return this;
	}
}
