/*
 * Binds image file names from one directory into a grid of thumbnails where tapping toggles
 * selection, up to mMaxNumber picks (9 by default). Selected entries are kept as full paths,
 * directory plus "/" plus name, in mSelectedImage, which getSelectedImage hands out directly.
 * Because rows are recycled, convert resets each cell, reattaches a click listener bound to the
 * current item and reapplies the stored selection state.
 */
package com.selnorex.ui.widget.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoAdapter extends CommonAdapter<String>{
	private String mDirPath;
	private Context mContext;
	private ArrayList<String> mSelectedImage = new ArrayList<String>();
	private int mMaxNumber = 9;

	public SelectPhotoAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mContext = context;
	}
	
	public ArrayList<String> getSelectedImage(){
		return mSelectedImage;
	}
	
	public void setMaxNumber(int number){
		this.mMaxNumber = number;
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {
		// Sets the placeholder first, so a recycled cell shows it instead of its previous picture
		// until setImageByUrl replaces it.
		helper.setImageResource(R.id.id_item_image, R.drawable.ic_default_loading);
		helper.setImageResource(R.id.id_item_select, R.drawable.view_select);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);
		
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		// Height is a quarter of the screen width, e.g. 270 px on a 1080 px screen.
		lp.height = ScreenUtil.getScreenWidth()/4;
		mImageView.setLayoutParams(lp);
		
		mImageView.setColorFilter(null);

		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(mDirPath + "/" + item)) {
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setVisibility(View.GONE);
					mImageView.setColorFilter(null);
				
				}else {
					//判断选择个数是否超出
					if(mSelectedImage.size()>=mMaxNumber){
						Toast.makeText(mContext, "最多只能选择"+mMaxNumber+"张图片", Toast.LENGTH_SHORT).show();
					}else{
						// 未选择该图片
						mSelectedImage.add(mDirPath + "/" + item);
						mSelect.setVisibility(View.VISIBLE);
						mImageView.setColorFilter(mContext.getResources().getColor(R.color.common_light_black_transparent));
					}
				}
			}
		});

			// 如果已经选择过，则显示选中状态
			if (mSelectedImage.contains(mDirPath + "/" + item)) {
				mSelect.setVisibility(View.VISIBLE);
				mImageView.setColorFilter(mContext.getResources().getColor(R.color.common_light_black_transparent));
			} else {
				mSelect.setVisibility(View.GONE);
				mImageView.setColorFilter(null);
			}
	}
}
