/*
 * Shows the list of shops the user has viewed, built on BaseListActivity, which supplies fields
 * such as mListView, tv_check_all, delete_ly and delete_layout. The overrides give the list URL
 * and page parameters, and they turn response text into mDataList, which setAdapter binds to a
 * ShopBrowseAdapter. The top-right icon switches a select mode on and off. The delete bar posts
 * the selected ids to the server, and the reply comes back as a UI message that removes the
 * selected rows from the list.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.com.ixnetix.zs.R;

import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.adapter.ShopBrowseAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.custom.TipsLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 浏览过的店铺
 * 
 */

public class ShopBrowseListActivity extends BaseListActivity<ShopEnitity>{

	/**
	 * Codes that the delete request callback posts through sendUiMessage; handleUiMessage acts on
	 * them.
	 */
	private static final int MSG_UI_DELETE_FAILED = 0x801;	
	private static final int MSG_UI_DELETE_SUCCESS = 0x802;
	private ShopBrowseAdapter mAdapter;	
	/**
	 * Handed to the adapter in setAdapter and changed in place afterwards, so appends, removals
	 * and selection flags need only notifyDataSetChanged to show.
	 */
	private List<ShopEnitity> mDataList;
	
	private ImageView iv_delete;
	/**
	 * Ids of the selected shops, each followed by a comma; selecting ids 3 and 7 gives "3,7,".
	 */
	private String mDeleteIds = "";
	
	@Override
	protected void initViewData() {
		// Created once, before the base setup runs, so that setAdapter, getDataList and the parse
		// methods never meet a null list.
		if(mDataList == null){
			mDataList= new ArrayList<ShopEnitity>();
		}
		
		super.initViewData();
		
		// The base layout's iv_add view is reused as the select-mode toggle, and its clicks reach
		// onClick below.
		iv_delete = (ImageView) findViewById(R.id.iv_add);
		iv_delete.setVisibility(View.VISIBLE);
		iv_delete.setImageResource(R.drawable.ic_menu_delete);
		iv_delete.setOnClickListener(this);
		bg_layout.setBackgroundColor(Color.parseColor("#EDEDED"));
		// Check-all sets the flag on every item now in mDataList, which means only the pages
		// loaded so far, and then redraws the rows.
		tv_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
			
	        @Override 
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
	        		if(isChecked){
	        			tv_check_all.setBackgroundResource(R.drawable.view_select);
	        		}else{
	        			tv_check_all.setBackgroundResource(R.drawable.view_unselect);
	        		}
	        		for(ShopEnitity enitity:mDataList){
	        			enitity.setSelect(isChecked);
	        		}
	        		mAdapter.notifyDataSetChanged();
	        } 
		});
		
		delete_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDeleteIds = "";
				// Rebuilt from scratch on each press so that ids from an earlier delete are not
				// sent again.
				for(int i=0;i<mDataList.size();i++){
					if(mDataList.get(i).isSelect()){
						mDeleteIds += mDataList.get(i).getId() + ",";
					}
				}
				// An empty string means no row is selected, so the user gets a toast instead of a
				// request.
				if(!StringUtil.isEmpty(mDeleteIds))
					deleteCollect();
				else
					showToast("请选择删除的商品");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The current mode is read before it is flipped, so the icon and the delete bar follow the
		// mode being entered. For example, when select mode is off, the bar becomes visible.
		case R.id.iv_add: {
			if (mAdapter != null) {
				if (!mAdapter.isViewSelect()) {
					iv_delete.setImageResource(R.drawable.ic_menu_select);
					delete_layout.setVisibility(View.VISIBLE);
				}else{
					delete_layout.setVisibility(View.GONE);
					iv_delete.setImageResource(R.drawable.ic_menu_delete);
				}
				
				mAdapter.setViewSelect(!mAdapter.isViewSelect());
				mAdapter.notifyDataSetChanged();
			}
		}
			break;

		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count header views, so they are subtracted; with one header, tapping
		// position 1 opens item 0. Taps on the header itself fail the range check.
		int pos = position - mListView.getHeaderViewsCount();
		if (pos >= 0 && pos < mDataList.size()) {
			Intent it = new Intent(this, ShopDetailActivity.class);
			it.putExtra("id", mDataList.get(pos).getId());
			startActivity(it);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}


	@Override
	protected String getListTitle() {
		return "浏览过的店铺";
	}

	@Override
	protected void setAdapter() {
		// The adapter and its listener are built only on the first call; later calls only check
		// for the empty state and refresh.
		if (mAdapter == null) {
			mAdapter = new ShopBrowseAdapter(mDataList);
			mAdapter.setIAdapterClickListener(new IAdapterClickListener() {
				
				@Override
				public void adapterClick(int id, int position) {
						// A row tap flips only that row's flag. set stores back the same object.
						ShopEnitity shop = mDataList.get(position);
						shop.setSelect(!shop.isSelect());
						mDataList.set(position, shop);
						mAdapter.notifyDataSetChanged();
				}
			});
			
			mListView.setAdapter(mAdapter);
		}

		// The empty tip is shown whenever no items are loaded, including after a refresh returns
		// nothing.
		if (mDataList.size() == 0) {
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无浏览记录", "", R.drawable.ic_empty);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Shop/showViewShop";
	}

	@Override
	protected Hashtable getRequestParam() {
		// Paged loads send the current page index, while a refresh always asks for page 0.
		return HttpParamHelper.getInstance().getShopCollectRequestParm(mCurPageIndex);
	}
	
	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getShopCollectRequestParm(0);
	}
	
	private void deleteCollect(){
		// The result is turned into a UI message, so that the list and views are changed in
		// handleUiMessage rather than in the callback.
		AsyncHttpTask.post("Shop/delViewShop", HttpParamHelper.getInstance().getIdsRequestParm(mDeleteIds),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_DELETE_FAILED;
							msg.obj = HttpErrorHelper
									.getRequestErrorReason(ShopBrowseListActivity.this, data,
											error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_DELETE_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}
	
	@Override
	protected void parseRequestListResult(String result) {
		// A further page is appended to the rows already loaded.
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList("shopList", result));
	}
	
	@Override
	protected void parseRefreshRequestListResult(String result) {
		// A refresh replaces the whole list, which also drops any selection flags.
		mDataList.clear();
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList("shopList", result));
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {
		// Only a fixed toast is shown; the reason stored in msg.obj is not read here.
		case MSG_UI_DELETE_FAILED: {
            showToast("删除失败");
		}
			break;

		case MSG_UI_DELETE_SUCCESS: {
			showToast("删除成功");
			
			// The index steps back after each removal because the next item shifts into slot i. In
			// [A,B,C] with B and C selected, B is removed at i=1, C moves to 1, i becomes 0, and
			// the loop then checks C at 1.
			for(int i=0;i<mDataList.size();i++){
				if(mDataList.get(i).isSelect()){
					mDataList.remove(i);
					i--;
				}
			}
			mAdapter.notifyDataSetChanged();
			// When nothing is left, the delete bar is hidden, the icon restored and the adapter
			// leaves select mode.
			if(mDataList.size()==0){//删除结束
				iv_delete.setImageResource(R.drawable.ic_menu_delete);
				delete_layout.setVisibility(View.GONE);
				mAdapter.setViewSelect(false);
			}
			
		}
			break;
		}
	}
}
