/*
 * A RelativeLayout row that inflates widget_menu_item into itself and sets it up from the MysItem
 * attributes: title, optional icon, which divider lines show and whether the arrow shows.
 * Afterwards callers drive only the value TextView, showing, hiding, colouring or backgrounding
 * it.
 */
package com.selnorex.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

public class MenuItem extends RelativeLayout {
	private TextView mTvValue;
	private ImageView mIvArr;
	private ImageView mIvIcon;
	private TextView mTvTitle;
	private View mViewTopLine,mViewBottomLine;
	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled in finally, so the values are copied to locals first.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.MysItem, 0, 0);
		String mTitle;int mIconId;
		int mLineMode,mArrMode;
		try {
			mTitle = a.getString(R.styleable.MysItem_title);
			mIconId = a.getResourceId(R.styleable.MysItem_icon, 0);
			// linemode defaults to 2, which hides the top line; arrmode defaults to 0, which shows
			// the arrow.
			mLineMode = a.getInt(R.styleable.MysItem_linemode, 2);
			mArrMode = a.getInt(R.styleable.MysItem_arrmode, 0);
		} finally {
			a.recycle();
		}
		
		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the returned view is this layout and the lookups below search
		// the inflated children.
		View contentview = inf.inflate(R.layout.widget_menu_item, this,true);
		
		mTvValue = (TextView) contentview.findViewById(R.id.tv_value);
		mIvArr = (ImageView) contentview.findViewById(R.id.iv_arr);
		mIvIcon = (ImageView) contentview.findViewById(R.id.iv_icon);
		
		// A missing icon attribute gives 0, and the icon is then removed from the layout instead
		// of left blank.
		if(mIconId==0){
			mIvIcon.setVisibility(View.GONE);
		}else{
			mIvIcon.setImageResource(mIconId);
		}
		
		mTvTitle = (TextView) contentview.findViewById(R.id.tv_title);
		mTvTitle.setText(mTitle);
		
		mViewTopLine=contentview.findViewById(R.id.view_top_line);
		mViewBottomLine=contentview.findViewById(R.id.view_bottom_line);
		
		// 1 hides the bottom line, 2 the top, 3 both; any other value leaves both as the layout
		// sets them.
		switch (mLineMode) {
		case 1:
			mViewBottomLine.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mViewTopLine.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mViewBottomLine.setVisibility(View.INVISIBLE);
			mViewTopLine.setVisibility(View.INVISIBLE);
			break;	
		}
		// Values other than 0 and 1 leave the arrow as the layout sets it.
		switch (mArrMode) {
		case 0:
			mIvArr.setVisibility(View.VISIBLE);
			break;
		case 1:
			mIvArr.setVisibility(View.INVISIBLE);
			break;	
		}
	}

	/**
	 * Only hides the value; its text stays, so getValue still returns it.
	 */
	public void cleanValue(){
		mTvValue.setVisibility(View.GONE);
	}
	
	/**
	 * Null or empty text hides the value view instead of showing it blank.
	 */
	public void setValue(String str) {
		if(TextUtils.isEmpty(str)){
			mTvValue.setVisibility(View.GONE);
		}else{
			mTvValue.setVisibility(View.VISIBLE);
			mTvValue.setText(str);
		}
	}
	
	public String getValue(){
		return mTvValue.getText().toString();
	}
	
	/**
	 * Takes a colour resource id and resolves it; setDescResColor below takes a colour value
	 * already resolved.
	 */
	public void setDescColor(int colorId){
		mTvValue.setTextColor(getContext().getResources().getColor(colorId));
	}
	
	public void setDescResColor(int electricTheme) {
		mTvValue.setTextColor(electricTheme);
	}
	
	/**
	 * Also fixes the text size at 11 on each call; a resId of 0 hides the value.
	 */
	public  void setDescBackground(int resId){
		mTvValue.setTextSize(11);
		mTvValue.setBackgroundResource(resId);
		if(resId!=0){
			mTvValue.setVisibility(View.VISIBLE);
		}else{
			mTvValue.setVisibility(View.GONE);
		}
	}

}
