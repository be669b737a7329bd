/*
 * Shows one picture full screen on a black popup, loading it by URL through ImageLoader and
 * letting PhotoView handle zoom. The constructor inflates the layout, and initView starts the load
 * at once with this class as the loading listener while the PhotoView stays hidden. The caller
 * makes the picture appear with showPopWindow after showing the popup. A tap on the picture or its
 * container closes it, and when a bitmap arrives the PhotoView is sized to 300dp square.
 */
package com.selnorex.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.ixnetix.zs.R;

import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnorex.ui.widget.photoView.PhotoView;
import com.selnorex.ui.widget.photoView.PhotoViewAttacher;

/** 
* 查看图片
*/ 
public class PicturePopWindow extends PopupWindow implements ImageLoadingListener {
      
	private Context mContext;
	
	private RelativeLayout mRlContainer;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	
    private View mMenuView; 
	private PhotoView mPvHead;
	/**
	 * Replaced by the constructor argument before initView uses it for the load.
	 */
	private String mPictureUrl = "";
	
	
	private PhotoViewAttacher.OnPhotoTapListener mTapListener = new PhotoTapListener();
	
    public PicturePopWindow(Activity context,String pictureUrl) {
        super(context); 
        
        mPictureUrl = pictureUrl;
        
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.widget_popwindow_picture, null);  
        
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mOptions = DisplayImageOptionsFactory.getInstance();
        
        initView();
    }

	private void initView() {
		mPvHead = (PhotoView) mMenuView.findViewById(R.id.pv_head);
		mRlContainer = (RelativeLayout) mMenuView.findViewById(R.id.rl_container);
		// Loading starts before the popup is shown, so onLoadingComplete may fire before or after
		// showPopWindow.
		mImageLoader.displayImage(mPictureUrl, mPvHead, mOptions, this);
		
		// Stays GONE until showPopWindow is called; the load still targets this view while it is
		// hidden.
		mPvHead.setVisibility(View.GONE);
		mPvHead.setOnPhotoTapListener(mTapListener);
		
		// 设置PopupWindow的View 
        this.setContentView(mMenuView);  
          
        // 设置PopupWindow弹出窗体的宽 
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
          
        // 设置PopupWindow弹出窗体的高 
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  
          
        // 设置PopupWindow弹出窗体可点击 
        this.setFocusable(true);  
        
        // 实例化一个黑色的ColorDrawable 
        ColorDrawable dw = new ColorDrawable(0xff000000); 
        
        // 设置PopupWindow弹出窗体的背景 
        this.setBackgroundDrawable(dw);  
        // A focusable window with a background drawable and outside touches enabled lets
        // PopupWindow dismiss on touches outside it.
        this.setOutsideTouchable(true);
        
        // 设置PopupWindow弹出窗体动画效果 
        this.setAnimationStyle(R.style.dropDown);  
        
        // 点击容器区域时关闭弹出框
        mRlContainer.setOnTouchListener(new  
                View.OnTouchListener() {  
                    @Override  
                    public boolean onTouch(View v, MotionEvent event) {  
                    	if(event.getAction() == MotionEvent.ACTION_UP){
                    		hidePopupWindow();
                    	}
                    	return true;
                    }  
                });  
	}
	
	/**
	 * Only reveals the picture; it does not show the window itself.
	 */
	public void showPopWindow(){
		mPvHead.setVisibility(View.VISIBLE);
	}
	
	public void hidePopupWindow(){
		PicturePopWindow.this.dismiss();
	}
	
	/**
	 * Tapping the photo itself closes the popup, the same as tapping the container.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener{

		@Override
		public void onPhotoTap(View view, float x, float y) {
			hidePopupWindow();
		}
	}
	

	/**
	 * Cancelled, failed and started loads get no handling here.
	 */
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
		// A null bitmap leaves the layout size as it was; otherwise both width and height become
		// 300dp.
		if(bitmap!=null){
			ViewGroup.LayoutParams lp = mPvHead.getLayoutParams();
			lp.width = ScreenUtil.dip2px(300);
			lp.height = ScreenUtil.dip2px(300);
			mPvHead.setLayoutParams(lp);
		}
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		
	} 

}
