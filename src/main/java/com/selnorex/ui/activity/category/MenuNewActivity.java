/*
 * Shows a paged list of new shops from "Shop/newShop", with advertisement rows mixed in, on top of
 * BaseListActivity's paging and message handling. initViewData builds both lists before the base
 * setup, then requests ads in parallel with the shop pages. Each reply arrives through
 * handleUiMessage, which parses it into mDataList and calls setAdapter(boolean) to splice in ads
 * and refresh the view. Page, load-more and refresh replies share mCurPageIndex and
 * mBroadcastIndex, so the list and both counters must change together.
 */
package com.selnorex.ui.activity.category;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixnetix.zs.R;

import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.app.Config;
import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.ui.activity.main.MainWebViewActivity;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.adapter.ShopAdAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MenuNewActivity extends BaseListActivity<ShopEnitity> {
	
	private static final int  MSG_UI_AD_SUCCESS		   	  	= 515;
	private static final int  MSG_UI_AD_FAILED		   		= 516;
	/**
	 * Counts the ads already spliced into mDataList. It also fixes the next insertion slot, 3 +
	 * mBroadcastIndex*5, and which ad is used, so it must return to 0 whenever mDataList is
	 * cleared.
	 */
	private int		  mBroadcastIndex							= 0;			// 广播换下标
	
	private List<ShopEnitity>      mDataList;	
	private ShopAdAdapter       mAdapter;
	private List<AdEnitity>		mAdList;
	

	/**
	 * Left empty because the adapter is built lazily in setAdapter(boolean), once the first shop
	 * page or the ad list arrives.
	 */
	@Override
	protected void setAdapter() {	
		
	}

	
	@Override
    protected void initViewData() {
    	// Both lists are created before super.initViewData and getBroadcast, so replies handled
    	// later never meet a null list.
    	if (mDataList == null) {
    		mDataList = new ArrayList<ShopEnitity>();
		}
    	if (mAdList == null) {
    		mAdList     = new ArrayList<AdEnitity>();
		}
    	
        super.initViewData();
        mListView.setBackgroundResource(R.drawable.bg_common);
        
        getBroadcast();
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.iv_back:
			
			finishAnimationActivity();	
			
			break;

		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Header views take list positions, so they are subtracted. The bounds check ignores taps
		// outside the data rows, such as on footers.
		int pos = position - mListView.getHeaderViewsCount();
		
		if (pos >= 0 && pos < mDataList.size()) {			
			// Ad rows are routed by ad type and only when they carry a url. The url is the target
			// id for types 1 and 2 and the page address for type 3. Shop rows open the shop detail
			// by their own id.
			if (mDataList.get(pos).isAd()) {
				Log.e("cjlcjl", "url=" + mDataList.get(pos).getUrl());
				if (!StringUtil.isEmpty(mDataList.get(pos).getUrl())) {
					Intent it;
					switch (mDataList.get(pos).getAdtype()) {
					// 1商圈 2单品 3广告类
					case 1:
						
						it = new Intent(this, ShopDetailActivity.class);
						it.putExtra("id", mDataList.get(pos).getUrl());
						startActivity(it);
						
						break;
					case 2:
						
						it = new Intent(this, ProductDetailActivity.class);
						it.putExtra("id", mDataList.get(pos).getUrl());
						startActivity(it);
						
						break;
					case 3:
						it = new Intent(this, MainWebViewActivity.class);
						it.putExtra("title", mDataList.get(pos).getAd_name());
						it.putExtra("url", mDataList.get(pos).getUrl());
						startActivity(it);
						
						break;

					default:
						break;
					}
				}
				
			} else {
				Intent it = new Intent(this, ShopDetailActivity.class);
				it.putExtra("id", mDataList.get(pos).getId());
				startActivity(it);
			}
		}		
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}	

	@Override
	protected List getDataList() {
		return  mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return  "Shop/newShop";
	}

	@Override
	protected Hashtable getRequestParam() {
		// Asks for the page held in mCurPageIndex, which handleUiMessage advances after each
		// successful page, so the first request is page 0.
		return HttpParamHelper.getInstance().getPageRequestParm(mCurPageIndex);
	}
	
	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getPageRequestParm(0);
	}

	@Override
	protected void parseRequestListResult(String result) {
		// Appends rather than replaces, so load-more pages accumulate and ads already spliced stay
		// where they are.
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList("shopList", result));		
	}
	
	@Override
	protected void parseRefreshRequestListResult(String result) {
		// A refresh replaces the whole list, so the ad counter is reset with it; otherwise new ads
		// would be placed at slots past the new list.
		mBroadcastIndex = 0;
		mDataList.clear();		
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList("shopList", result));		
	}
	
	@Override
	protected String getListTitle() {
		return "最新";
	}
	
	private void setAdapter(boolean isAd) {
		// Ads are spliced every fifth slot starting at index 3, and the size counted already
		// includes earlier ads. Example with 10 shops and 2 ads: slot 3 gets ad 0 (size 11), slot
		// 8 gets ad 1 (size 12), and slot 13 would need size 13, so the loop stops. A later page
		// resumes from mBroadcastIndex 2 and cycles back to ad 0.
		if (mAdList.size() > 0 && mDataList.size() >=  3) {
			while (true) {
				if (mDataList.size() >= 3 + mBroadcastIndex*5) {
					AdEnitity ad = mAdList.get(mBroadcastIndex%mAdList.size());
					ShopEnitity  shopEnitity = new ShopEnitity();
					shopEnitity.setAd(true);
					shopEnitity.setAd_name(ad.getAd_name());
					shopEnitity.setAdtype(ad.getAdtype());
					shopEnitity.setImage(ad.getImage());
					shopEnitity.setUrl(ad.getUrl());						
					mDataList.add(3 + mBroadcastIndex*5, shopEnitity);	
					mBroadcastIndex++;
				} else {
					break;
				}
			}			
		}
		
		// Created once around the shared mDataList, so later changes only need
		// notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new ShopAdAdapter(mDataList, this);
			mListView.setAdapter(mAdapter);
		}
		
		// An ad reply can arrive before any shops, so the empty notice is shown only for shop
		// results.
		if (mDataList.size() == 0 && !isAd)
		{
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无店铺信息", "", R.drawable.ic_empty);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	
	
	private void getBroadcast(){
		
		// The reply is posted as a UI message rather than handled here, keeping all list and
		// adapter changes in handleUiMessage.
		AsyncHttpTask.post("Ad/loadAd", HttpParamHelper.getInstance().getAdRequestParm("3", 10), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {				

				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
		       	   	msg.what = MSG_UI_AD_FAILED;
		       	   	msg.obj  = HttpErrorHelper.getRequestErrorReason(MenuNewActivity.this, data, error);
		      	    sendUiMessage(msg);
		      	    
				} else {	
					Message msg = new Message();
		       	   	msg.what = MSG_UI_AD_SUCCESS;
		       	   	msg.obj  = data;
		      	    sendUiMessage(msg);				
				}										
			}		
				
		}, false, false, true);
	}
	
		
	@Override
	public void handleUiMessage(Message msg) {
    	switch (msg.what) 
        {    		
    	case MSG_UI_GET_LIST_FAILED:
    		
    		mTlLoading.show(TipsLayout.STATE_FAILED);
    		
    		break;
    		
    	case MSG_UI_GET_LIST_SUCCESS:
    		
    		// Advanced before parsing, so the next load-more asks for the following page.
    		mCurPageIndex++;
    		parseRequestListResult(msg.obj.toString());
    		mTlLoading.hide();
    		setAdapter(false);
    		
    		break;
    		
    	case MSG_UI_LOAD_MORE_LIST_SUCCESS:
    		
    		mCurPageIndex++;
    		parseRequestListResult(msg.obj.toString());
    		mPullRefreshListView.onRefreshComplete();
    		setAdapter(false);
    		mFootview.setStatus(LoadMoreFtView.FINISH);
    		
    		break;
    		
    	case MSG_UI_LOAD_MORE_LIST_FAILED:
    		
    		mPullRefreshListView.onRefreshComplete();
    		mFootview.setStatus(LoadMoreFtView.BAD);
    		
    		break;
    		
    	case MSG_UI_REFERSH_LIST_SUCCESS:
    		
    		// After a refresh, page 0 is held. The index moves to 1 only when the page came back
    		// with at least Config.DEFAULT_PAGE_SIZE rows, counted before ads are added. A shorter
    		// page leaves later loads asking for page 0 again.
    		mCurPageIndex = 0;
    		mPullRefreshListView.onRefreshComplete();
    		parseRefreshRequestListResult(msg.obj.toString());
    		if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE && mCurPageIndex == 0) {
    			mCurPageIndex++;
    		}
    		setAdapter(false);
    		
    		break;
    		
    	case MSG_UI_REFERSH_LIST_FAILED:
    		
    		mPullRefreshListView.onRefreshComplete();
    		showToast(R.string.common_text_refresh_failed);
    		
    		break;
    		
    	case MSG_UI_AD_SUCCESS:    		
    		
    		Log.e("cjlcjl", "获取广播成功" + msg.obj.toString());
    		if (msg.obj != null) {    	
    			// Ads are appended, not replaced. setAdapter(true) splices them into whatever
    			// shops have already arrived and never shows the empty notice.
    			mAdList.addAll(HttpParseHelper.getInstance().parseAdList(msg.obj.toString()));
    			setAdapter(true);    			
    		}    		
    		
    		break;
    		
    		
    	case MSG_UI_AD_FAILED:
    		
    		Log.e("cjlcjl", "获取广播失败");
    		
    		break;

    	default:
            break;
        }    	
	}
}
