/*
 * Shows a single-choice category list as a drop-down popup over a translucent backdrop, with the
 * list half the screen wide. The constructor inflates the layout. initView then sizes the list and
 * window and makes backdrop taps dismiss, and initData builds the adapter with the first entry as
 * the initial choice. A pick in the adapter records its index, refreshes the list, reports the
 * index and text to the IPopChooseListener, then closes the popup.
 */
package com.selnorex.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.CategoryPopupAdapter;

import java.util.List;

/** 
* 分类单选弹出窗口
*/ 
public class CategoryPopupWindow extends PopupWindow {
      
    private View mMenuView; 
    private ListView mLvCommon;
    private LinearLayout mLlBackground;
    
    private CategoryPopupAdapter mPopAdapter;
    private Context mContext;
    
    private int mCurSelectPos = 0;
    private List<String> mPopList;
    
    private IPopChooseListener mIPopChooseListener;
    
    public CategoryPopupWindow(Activity context, IPopChooseListener listener, 
    		List<String> sortList) {
        super(context); 
        mContext = context;
        mPopList = sortList;
        mIPopChooseListener = listener;
        
        LayoutInflater inflater = (LayoutInflater) context 
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        mMenuView = inflater.inflate(R.layout.widget_popwindow_category, null); 
        
        initView();
        initData();
    } 
    
	@SuppressWarnings("deprecation")
	private void initView() {
    	mLvCommon = (ListView) mMenuView.findViewById(R.id.lv_common); 
    	mLvCommon.setBackgroundResource(R.drawable.bg_common);
    	
    	ViewGroup.LayoutParams lp = mLvCommon.getLayoutParams();
    	// The list is half the screen width, e.g. 540 px on a 1080 px wide screen.
    	lp.width = ScreenUtil.getScreenWidth()/2;
    	// The height leaves out the status bar and a 66dp band. With a 1920 px screen, a 75 px
    	// status bar and 198 px from dip2px(66), it is 1647 px, the same figure the window height
    	// uses below.
    	lp.height = ScreenUtil.getScreenHeight()-
    			ScreenUtil.getStatusBarHeight(mContext)-ScreenUtil.dip2px(66);
    	mLvCommon.setLayoutParams(lp);
    	
        mLlBackground = (LinearLayout) mMenuView.findViewById(R.id.ll_background);
          
        // 设置PopupWindow的View 
        this.setContentView(mMenuView); 
        // 设置PopupWindow弹出窗体的宽高 
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ScreenUtil.getScreenHeight()-
        		ScreenUtil.getStatusBarHeight(mContext)-ScreenUtil.dip2px(66));  
        // 设置PopupWindow弹出窗体的半透明背景 
        ColorDrawable dw = new ColorDrawable(0x33000000);
        this.setBackgroundDrawable(dw);  
        this.setAnimationStyle(R.style.dropDown);
        // 点击背景区域时关闭弹出框 
        mLlBackground.setOnTouchListener(new View.OnTouchListener() { 
            public boolean onTouch(View v, MotionEvent event) { 
                // Dismisses only on ACTION_UP so one tap closes the popup once. Returning true
                // consumes every backdrop touch.
                if(event.getAction()==MotionEvent.ACTION_UP){ 
                	CategoryPopupWindow.this.dismiss();                    
                } 
                return true; 
            } 
        }); 
    }
      
      
    private void initData(){
    	mCurSelectPos = 0;
    	if(mPopAdapter == null){
			// sortList must hold at least one entry, because its first item is passed as the
			// initially selected value.
			mPopAdapter = new CategoryPopupAdapter(mContext, mPopList, mPopList.get(mCurSelectPos),
					new CategoryPopupAdapter.returnValueInter() {
				
				@Override
				public void values(int position,String data) {
					mCurSelectPos = position;
					mPopAdapter.notifyDataSetChanged();
					
					// Sends the string taken from mPopList, not the callback's data argument. The
					// window closes after every pick, even a repeat of the current one.
					mIPopChooseListener.getPopChooseResult(position, mPopList.get(position));
					CategoryPopupWindow.this.dismiss();
				}
			});
    	}
    	mLvCommon.setAdapter(mPopAdapter);
    }
}
