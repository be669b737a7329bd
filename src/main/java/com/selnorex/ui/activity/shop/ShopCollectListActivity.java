/*
 * Shows the user's collected shops on top of BaseListActivity, with the same select-mode deletion
 * flow as the viewed-shop list but different endpoints. Paged loads and refreshes fill mDataList,
 * which is bound to a ShopBrowseAdapter. A broadcast receiver is registered during view setup, and
 * it asks for a background list reload when a shop-cancel broadcast arrives. The receiver is
 * unregistered in onDestroy. A successful delete prunes the selected rows and then broadcasts an
 * info-update action so that other listeners can react.
 */
package com.selnorex.ui.activity.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.selnorex.logic.broadcast.BroadcastAction;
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

public class ShopCollectListActivity extends BaseListActivity<ShopEnitity> {

	private static final int MSG_UI_DELETE_FAILED = 0x801;	
	private static final int MSG_UI_DELETE_SUCCESS = 0x802;
	private ShopBrowseAdapter mAdapter;	
	private List<ShopEnitity> mDataList;
	/**
	 * Created and registered only by registerBroadcast. It stays null if that setup never ran,
	 * which onDestroy checks.
	 */
	private InfoReceiver mInfoReceiver;
	private ImageView iv_delete;
	/**
	 * Comma-terminated ids of the selected shops, for example "12,40,".
	 */
	private String mDeleteIds = "";

	@Override
	protected void initViewData() {
		// The list must exist before super.initViewData(), since setAdapter and the parse methods
		// use it without a null check.
		if (mDataList == null) {
			mDataList = new ArrayList<ShopEnitity>();
		}
		super.initViewData();
		
		iv_delete = (ImageView) findViewById(R.id.iv_add);
		iv_delete.setVisibility(View.VISIBLE);
		iv_delete.setImageResource(R.drawable.ic_menu_delete);
		iv_delete.setOnClickListener(this);
		bg_layout.setBackgroundColor(Color.parseColor("#EDEDED"));
		// Registered during view setup so that cancel broadcasts refresh this list while the
		// activity lives; onDestroy pairs it with unregisterReceiver.
		registerBroadcast();
		// Toggles the selection flag of every item loaded so far and swaps the check-all
		// background to match.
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
				// Collects the ids of the selected rows. When the result is empty, the code shows
				// a toast and sends no request.
				for(int i=0;i<mDataList.size();i++){
					if(mDataList.get(i).isSelect()){
						mDeleteIds += mDataList.get(i).getId() + ",";
					}
				}
				if(!StringUtil.isEmpty(mDeleteIds))
					deleteCollect();
				else
					showToast("请选择删除的商品");
			}
		});
	}

	/**
	 * Listens only for ACTION_CANCEL_SHOP_SUCCESS.
	 */
	private void registerBroadcast() {
		mInfoReceiver = new InfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ACTION_CANCEL_SHOP_SUCCESS);
		registerReceiver(mInfoReceiver, filter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_add: {
			if (mAdapter != null) {
				// Reads the mode first and then flips it, so entering select mode shows the delete
				// bar and the select icon, and leaving it hides them.
				if (!mAdapter.isViewSelect()) {
					iv_delete.setImageResource(R.drawable.ic_menu_select);
					delete_layout.setVisibility(View.VISIBLE);
				}else{
					iv_delete.setImageResource(R.drawable.ic_menu_delete);
					delete_layout.setVisibility(View.GONE);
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
		// Subtracts the list's header views so that pos indexes mDataList; taps outside 0..size-1
		// do nothing.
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
		// Not consuming the long press leaves it to the list view's default handling.
		return false;
	}

	@Override
	protected String getListTitle() {
		return "收藏的店铺";

	}

	@Override
	protected void setAdapter() {
		// The adapter is built once; later calls skip to the empty check and the refresh.
		if (mAdapter == null) {
			mAdapter = new ShopBrowseAdapter(mDataList);
			mAdapter.setIAdapterClickListener(new IAdapterClickListener() {
				
				@Override
				public void adapterClick(int id, int position) {
					// Flips the tapped row's selection; the position comes from the adapter's
					// callback.
					ShopEnitity shop = mDataList.get(position);
					shop.setSelect(!shop.isSelect());
					mDataList.set(position, shop);
					mAdapter.notifyDataSetChanged();
				}
			});
			
			mListView.setAdapter(mAdapter);
		}

		// When no collected shops are loaded, the empty tip replaces the list.
		if (mDataList.size() == 0) {
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无收藏记录", "", R.drawable.ic_empty);
		}
		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Shop/showLikeShop";
	}

	@Override
	protected Hashtable getRequestParam() {
		// The page index comes from the base class for paged loads; a refresh resets it to page 0.
		return HttpParamHelper.getInstance().getShopCollectRequestParm(mCurPageIndex);
	}
	
	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getShopCollectRequestParm(0);
	}
	
	private void deleteCollect(){
		// Sends the comma-separated ids to the delete endpoint, and the outcome is passed to the
		// UI thread as one of the two message codes.
		AsyncHttpTask.post("Shop/delLikeShop", HttpParamHelper.getInstance().getIdsRequestParm(mDeleteIds),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_DELETE_FAILED;
							msg.obj = HttpErrorHelper
									.getRequestErrorReason(ShopCollectListActivity.this, data,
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
		// Appends the shops parsed from the response's shopList to the rows already shown.
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList("shopList", result));
	}
	
	@Override
	protected void parseRefreshRequestListResult(String result) {
		// Clears the old rows first so that a refresh does not duplicate them.
		mDataList.clear();
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList("shopList", result));
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {
		case MSG_UI_DELETE_FAILED: {
            showToast("删除失败");
		}
			break;

		case MSG_UI_DELETE_SUCCESS: {
			showToast("删除成功");
			
			// Steps i back after each removal so that the item shifting into slot i is still
			// checked.
			for(int i=0;i<mDataList.size();i++){
				if(mDataList.get(i).isSelect()){
					mDataList.remove(i);
					i--;
				}
			}
			mAdapter.notifyDataSetChanged();
			// Select mode is left only when every row is gone; otherwise the bar and the icon stay
			// as they are.
			if(mDataList.size()==0){//删除结束
				iv_delete.setImageResource(R.drawable.ic_menu_delete);
				delete_layout.setVisibility(View.GONE);
				mAdapter.setViewSelect(false);
			}
			// Announces the change after a successful delete so that other registered screens can
			// update.
			sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
		}
			break;
		}
	}

	/**
	 * Inner class that can call the activity's sendEmptyBackgroundMessage directly.
	 */
	public class InfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastAction.ACTION_CANCEL_SHOP_SUCCESS)) {
				// reload the list
				sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);
			}
		}
	}

	/**
	 * The receiver is unregistered only if it was created, since registerReceiver runs only from
	 * initViewData.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mInfoReceiver != null)
			unregisterReceiver(mInfoReceiver);
	}
}
