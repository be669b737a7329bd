/*
 * Lists shop search results for the activity's keyword and mixes advertisement rows into the same
 * list. Shops are requested with search type "shop" and paged like the product results. A separate
 * "Ad/loadAd" request, started once the view data is set up, fills mAdList. Whenever shops or ads
 * arrive, setAdapter inserts ad rows into mDataList at fixed positions; these are ShopEnitity
 * objects flagged as ads. mBroadcastIndex remembers how many ads have been placed, so later calls
 * only add the missing ones. A tap opens a shop page, a product page or a web page, depending on
 * the row.
 */
package com.selnorex.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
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
import com.selnorex.ui.base.BaseNoTitleListFragment;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 店铺搜索结果列表
 * 
 */
public class SearchResultShopFragment extends BaseNoTitleListFragment {

	/**
	 * Holds real shop rows and inserted ad rows side by side; ad rows are told apart by isAd().
	 */
	private List<ShopEnitity> mDataList;
	private ShopAdAdapter mAdapter;

	/**
	 * Ads are only appended here, one batch per successful ad response, and are reused in turn as
	 * more slots open.
	 */
	private List<AdEnitity> mAdList;

	public static SearchResultProductFragment getInstance(Bundle bundle) {
		SearchResultProductFragment f = new SearchResultProductFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected void initViewData(View view) {
		if (mDataList == null) {
			mDataList = new ArrayList<ShopEnitity>();
		}

		if (mAdList == null) {
			mAdList = new ArrayList<AdEnitity>();
		}

		super.initViewData(view);
		// Runs after the base setup, so the ad request is posted only once mDataList and mAdList
		// exist.
		getBroadcast();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		int pos = position - mListView.getHeaderViewsCount();
		if (pos >= 0 && pos < mDataList.size()) {
			// For an ad row the url field carries the target, and the ad type picks where it goes:
			// type 1 treats it as a shop id, type 2 as a product id, and type 3 as a web address
			// shown with the ad name as title; other types and empty urls do nothing.
			if(mDataList.get(pos).isAd()){
				Log.e("cjlcjl","url="+mDataList.get(pos).getUrl());
				if(!StringUtil.isEmpty(mDataList.get(pos).getUrl())){
					switch (mDataList.get(pos).getAdtype()) {
					case 1:
						Intent it=new Intent(getActivity(),ShopDetailActivity.class);
						it.putExtra("id", mDataList.get(pos).getUrl());
						startActivity(it);
						break;
					case 2:
						Intent it2=new Intent(getActivity(),ProductDetailActivity.class);
						it2.putExtra("id", mDataList.get(pos).getUrl());
						startActivity(it2);
						break;
					case 3:
						Intent it3=new Intent(getActivity(),MainWebViewActivity.class);
						it3.putExtra("title", mDataList.get(pos).getAd_name());
						it3.putExtra("url", mDataList.get(pos).getUrl());
						startActivity(it3);
						break;
					default:
						break;
					}
				}
			}else{
				// A plain shop row opens the shop detail page by the shop's own id.
				Intent it=new Intent(getActivity(),ShopDetailActivity.class);
				it.putExtra("id", mDataList.get(pos).getId());
				startActivity(it);
			}

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	// 广播复用，每隔5个复用一次（3表示广播播放起始位置,每间隔5表示复用一次）
	private int mBroadcastIndex = 0;

	@Override
	protected void setAdapter() {
		if (mAdList.size() > 0 && mDataList.size() >= 3) {
			// Each pass inserts one ad at index k*5+3 while the list is long enough to have that
			// slot. With 12 shops and k starting at 0, ads go in at 3 (size 13), 8 (size 14) and
			// 13 (size 15); the next slot, 18, exceeds the size, so the loop stops. Inserted ads
			// count toward the size, so the slots sit five rows apart including the ads.
			while (mDataList.size() >= mBroadcastIndex * 5 + 3) {
				// The modulo cycles through the ads in order, so with two ads the slots show ad 0,
				// ad 1, ad 0 and so on.
				AdEnitity ad = mAdList.get(mBroadcastIndex % mAdList.size());
				ShopEnitity shopEnitity = new ShopEnitity();
				shopEnitity.setAd(true);
				shopEnitity.setAdtype(ad.getAdtype());
				shopEnitity.setAd_name(ad.getAd_name());
				shopEnitity.setImage(ad.getImage());
				shopEnitity.setUrl(ad.getUrl());
				mDataList.add(mBroadcastIndex * 5 + 3, shopEnitity);
				mBroadcastIndex++;
			}
		}		
		// The adapter is attached only once; later calls just notify it after the list has
		// changed.
		if (mAdapter == null) {
			mAdapter = new ShopAdAdapter(mDataList,getActivity());
			mListView.setAdapter(mAdapter);
		}
		if (mDataList.size() == 0) {
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无店铺信息", "",
					R.drawable.ic_empty);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Does the same insertion as setAdapter(). An ad response passes true, so a shop list that is
	 * empty at that moment does not show the empty-state tip; shop responses pass false.
	 */
	private void setAdapter(boolean isAd) {
		if (mAdList.size() > 0 && mDataList.size() >= 3) {
			while (mDataList.size() >= mBroadcastIndex * 5 + 3) {
				AdEnitity ad = mAdList.get(mBroadcastIndex % mAdList.size());
				ShopEnitity shopEnitity = new ShopEnitity();
				shopEnitity.setAd(true);
				shopEnitity.setAdtype(ad.getAdtype());
				shopEnitity.setAd_name(ad.getAd_name());
				shopEnitity.setImage(ad.getImage());
				shopEnitity.setUrl(ad.getUrl());
				mDataList.add(mBroadcastIndex * 5 + 3, shopEnitity);
				mBroadcastIndex++;
			}
		}		
		if (mAdapter == null) {
			mAdapter = new ShopAdAdapter(mDataList,getActivity());
			mListView.setAdapter(mAdapter);
		}
		if (mDataList.size() == 0&&!isAd) {
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无店铺信息", "",
					R.drawable.ic_empty);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Shop/search";
	}

	@Override
	protected Hashtable getRequestParam() {
		Hashtable request = HttpParamHelper.getInstance().getSearchRequestParm("shop",
				((SearchResultActivity)getActivity()).mKeyword);
		request.put("page", mCurPageIndex);
		return request;
	}

	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getSearchRequestParm("shop",
				((SearchResultActivity)getActivity()).mKeyword);
	}
	
	@Override
	protected void parseRequestListResult(String result) {
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList(
				"returnList", result));
	}

	@Override
	protected void parseRefreshRequestListResult(String result) {
		// A cleared list has no ad rows, so insertion must restart at the first slot.
		mBroadcastIndex = 0;
		mDataList.clear();
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList(
				"returnList", result));
	}

	private static final int MSG_UI_AD_SUCCESS = 515;
	private static final int MSG_UI_AD_FAILED = 516;

	/**
	 * 获取广播
	 */
	private void getBroadcast() {
		// The response is passed to handleUiMessage through sendUiMessage as MSG_UI_AD_SUCCESS
		// with the raw data, or as MSG_UI_AD_FAILED with the error reason, in msg.obj.
		AsyncHttpTask.post("Ad/loadAd",
				HttpParamHelper.getInstance().getAdRequestParm("3", 10),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_AD_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									getActivity(), data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_AD_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_LIST_FAILED: {
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		}
		case MSG_UI_GET_LIST_SUCCESS: {
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());
			mTlLoading.hide();
			setAdapter(false);
			break;
		}
		case MSG_UI_LOAD_MORE_LIST_SUCCESS: {
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());
			mPullRefreshListView.onRefreshComplete();
			setAdapter(false);
			mFootview.setStatus(LoadMoreFtView.FINISH);
			break;
		}
		case MSG_UI_LOAD_MORE_LIST_FAILED: {
			mPullRefreshListView.onRefreshComplete();
			mFootview.setStatus(LoadMoreFtView.BAD);
			break;
		}
		case MSG_UI_REFERSH_LIST_SUCCESS: {
			mCurPageIndex = 0;
			mPullRefreshListView.onRefreshComplete();
			parseRefreshRequestListResult(msg.obj.toString());
			// Uses the same paging reset as the product list. The size is checked before ads are
			// inserted, so only shop rows count toward Config.DEFAULT_PAGE_SIZE.
			if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE
					&& mCurPageIndex == 0) {
				mCurPageIndex++;
			}
			setAdapter(false);
			break;
		}
		case MSG_UI_REFERSH_LIST_FAILED: {
			mPullRefreshListView.onRefreshComplete();
			showToast(R.string.common_text_refresh_failed);
			break;
		}
		case MSG_UI_AD_SUCCESS: {
			Log.e("cjlcjl", "获取广播成功" + msg.obj.toString());
			if (msg.obj != null) {
				mAdList.addAll(HttpParseHelper.getInstance().parseAdList(
						msg.obj.toString()));
				// Ads may arrive after shops are already shown, and no ads were inserted while
				// mAdList was empty, so every reachable slot is filled now.
				setAdapter(true);
			}
			break;
		}
		case MSG_UI_AD_FAILED: {
			Log.e("cjlcjl", "获取广播失败");
			break;
		}
		default:
			break;
		}
	}
}
