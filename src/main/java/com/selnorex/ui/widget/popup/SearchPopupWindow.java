/*
 * Shows a single-choice search option list in a drop-down popup over a translucent backdrop, with
 * the window a third of the screen tall. The constructor inflates the search layout. initView
 * sizes the list and window and makes backdrop taps dismiss, and initData builds the adapter with
 * the first option marked. A pick records its index, refreshes the list, reports the index and
 * option text to the listener if one was given, and closes the popup.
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
import com.selnorex.ui.adapter.SearchPopupAdapter;

import java.util.List;

/** 
* 搜索选项弹出窗口
*/ 
public class SearchPopupWindow extends PopupWindow {
      
    private View mMenuView; 
    private ListView mLvCommon;
    private LinearLayout mLlBackground;
    
    private SearchPopupAdapter mPopAdapter;
    private Context mContext;
    
    /**
     * Starts at -1, but initData sets it to 0 before the adapter is built.
     */
    private int mCurSelectPos = -1;
    private List<String> mPopList;
    
    private IPopChooseListener mIPopChooseListener;
    
    public SearchPopupWindow(Activity context, IPopChooseListener listener, 
    		List<String> sortList) {
        super(context); 
        mContext = context;
        mPopList = sortList;
        mIPopChooseListener = listener;
        
        LayoutInflater inflater = (LayoutInflater) context 
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        mMenuView = inflater.inflate(R.layout.widget_popwindow_search, null); 
        
        initView();
        initData();
    } 
    
	@SuppressWarnings("deprecation")
	private void initView() {
    	mLvCommon = (ListView) mMenuView.findViewById(R.id.lv_common); 
    	
    	ViewGroup.LayoutParams lp = mLvCommon.getLayoutParams();
    	// The list spans the screen width less 20dp and wraps its height to its rows.
    	lp.width = ScreenUtil.getScreenWidth()-ScreenUtil.dip2px(20);
    	lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	mLvCommon.setLayoutParams(lp);
    	
        mLlBackground = (LinearLayout) mMenuView.findViewById(R.id.ll_background);
          
        // 设置PopupWindow的View 
        this.setContentView(mMenuView); 
        // 设置PopupWindow弹出窗体的宽高 
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window is a third of the screen tall, e.g. 640 px on a 1920 px screen, whatever the
        // row count.
        this.setHeight(ScreenUtil.getScreenHeight()/3);  
        // 设置PopupWindow弹出窗体的半透明背景 
        ColorDrawable dw = new ColorDrawable(0x33000000);
        this.setBackgroundDrawable(dw);  
        this.setAnimationStyle(R.style.dropDown);
        // 点击背景区域时关闭弹出框 
        mLlBackground.setOnTouchListener(new View.OnTouchListener() { 
            public boolean onTouch(View v, MotionEvent event) { 
                if(event.getAction()==MotionEvent.ACTION_UP){ 
                	SearchPopupWindow.this.dismiss();                    
                } 
                // Returning true consumes all backdrop touches so they never reach views below.
                return true; 
            } 
        }); 
    }
      
      
    private void initData(){
    	mCurSelectPos = 0;
    	if(mPopAdapter == null){
			// sortList must be non-empty, because its first entry is the initial selection.
			mPopAdapter = new SearchPopupAdapter(mContext, mPopList, mPopList.get(mCurSelectPos),
					new SearchPopupAdapter.OnReturnValue() {
				
				@Override
				public void returnValue(int position, String data) {
					mCurSelectPos = position;
					mPopAdapter.notifyDataSetChanged();
					// A null listener is allowed; the popup still closes after the pick.
					if(mIPopChooseListener!=null){
						mIPopChooseListener.getPopChooseResult(position, mPopList.get(position));
					}
					SearchPopupWindow.this.dismiss();
				}
			});
    	}
    	mLvCommon.setAdapter(mPopAdapter);
    }
}
