/*
 * Shows a multi-choice category list in a popup where each row click toggles the entity's select
 * flag, with at most mMostNumber selected at once. The constructor inflates the shared category
 * layout, sizes the list and window, makes backdrop taps dismiss, and installs the adapter over
 * the caller's list. Selection state lives on the CategoryEnitity objects themselves, so the
 * caller's list reflects every toggle. The IPopChooseListener hears only about additions, and it
 * receives the whole list.
 */
package com.selnorex.ui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.MutilCategoryPopupAdapter;

import java.util.List;

/** 
* 分类多选弹出窗口
*/ 
public class MultiCategoryPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
      
	private Context mContext;
	private View mMenuView; 
    private ListView mLvCommon;
    private MutilCategoryPopupAdapter mPopAdapter;
    private LinearLayout mLlBackground;
    
    private List<CategoryEnitity> mPopList;
    /**
     * Upper bound on selected entries, 3 unless setMostNumber changes it. It is read at click
     * time, so a later change applies from the next click.
     */
    private int mMostNumber = 3;
    
    private IPopChooseListener mIPopChooseListener;
    
    public MultiCategoryPopupWindow(Activity context, IPopChooseListener listener, 
    		List<CategoryEnitity> sortList) {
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
    
	public void setMostNumber(int mostNumber){
		this.mMostNumber = mostNumber;
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
    	mLvCommon = (ListView) mMenuView.findViewById(R.id.lv_common); 
    	mLvCommon.setBackgroundResource(R.drawable.bg_common);
    	
    	ViewGroup.LayoutParams lp = mLvCommon.getLayoutParams();
    	// The list width is the screen width less 100dp, e.g. 1080 - 300 = 780 px when dip2px(100)
    	// gives 300.
    	lp.width = ScreenUtil.getScreenWidth()-ScreenUtil.dip2px(100);
    	lp.height = ScreenUtil.getScreenHeight()-ScreenUtil.getStatusBarHeight(mContext)-
    			ScreenUtil.dip2px(50);
    	mLvCommon.setLayoutParams(lp);
    	
        mLlBackground = (LinearLayout) mMenuView.findViewById(R.id.ll_background);
          
        mLvCommon.setOnItemClickListener(this);
        
        // 设置PopupWindow的View 
        this.setContentView(mMenuView); 
        // 设置PopupWindow弹出窗体的宽高 
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);  
        // 设置PopupWindow弹出窗体的半透明背景 
        ColorDrawable dw = new ColorDrawable(0x33000000);
        this.setBackgroundDrawable(dw);  
        this.setAnimationStyle(R.style.dropDown);
        // 点击背景区域时关闭弹出框 
        mLlBackground.setOnTouchListener(new View.OnTouchListener() { 
            public boolean onTouch(View v, MotionEvent event) { 
                if(event.getAction()==MotionEvent.ACTION_UP){ 
                	MultiCategoryPopupWindow.this.dismiss();                    
                } 
                return true; 
            } 
        }); 
    }
      
    private void initData(){
    	if(mPopAdapter == null){
			mPopAdapter = new MutilCategoryPopupAdapter(mContext, mPopList);
    	}
    	mLvCommon.setAdapter(mPopAdapter);
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Counting runs only when selecting a new row; unselecting is never blocked by the limit.
		CategoryEnitity enitity = mPopList.get(position);
		if(!enitity.isSelect()){
			// 统计已选中的个数，超出上限则提示
			int number = 0;
			for(int i=0;i<mPopList.size();i++){
				if(mPopList.get(i).isSelect()){
					number++;
				}
			}
			// With the limit at 3 and three rows already chosen, number is 3, so the toast shows
			// instead of a fourth row being selected.
			if(number>=mMostNumber){
				Toast.makeText(mContext, "最多选择"+mMostNumber+"种分类", Toast.LENGTH_LONG).show();
			}else{
				enitity.setSelect(!enitity.isSelect());
				// set writes back the same object, so the list contents stay the same;
				// notifyDataSetChanged redraws the marks.
				mPopList.set(position, enitity);
				mPopAdapter.notifyDataSetChanged();
				if(mIPopChooseListener!=null){
					mIPopChooseListener.getPopChooseResult(position, mPopList);
				}
			}
		}else{
			// Deselecting toggles the flag and redraws but does not call the listener.
			enitity.setSelect(!enitity.isSelect());
			mPopList.set(position, enitity);
			mPopAdapter.notifyDataSetChanged();
		}
	}

}
