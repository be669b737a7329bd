/*
 * Shows a paged ranking list of shops and mixes advertisement rows into it. The base list class
 * drives paging and refresh, and its results come back as UI messages to handleUiMessage. That
 * method parses rows into mDataList and calls setAdapter(boolean). An ad request started in
 * initViewData arrives the same way and fills mAdList. setAdapter(boolean) turns ads into
 * ShopEnitity rows flagged as ads, and onItemClick routes a tap by that flag and the ad type.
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
import com.selnorex.ui.adapter.MenuRankAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MenuRankActivity extends BaseListActivity<ShopEnitity> {

	/**
	 * Rows shown by the adapter: parsed shops plus inserted ad rows. Loads append to it, a refresh
	 * clears it, and getDataList returns this same list.
	 */
	private List<ShopEnitity> mDataList;

	private MenuRankAdapter mAdapter;

	/**
	 * Ads from successful ad requests; each success appends to it and nothing here clears it.
	 */
	private List<AdEnitity> mAdList;

	/**
	 * Number of ad rows in the current list; the next one goes at index 3 + 5 * mBroadcastIndex.
	 * It is reset to 0 only on refresh, when the list is emptied.
	 */
	private int mBroadcastIndex = 0;

	private static final int MSG_UI_AD_SUCCESS = 0x203;

	private static final int MSG_UI_AD_FAILED = 0x204;

	@Override
	protected void initViewData() {
		// Lists are created only when absent, so a repeat call keeps rows already loaded.
		if (mDataList == null) {
			mDataList = new ArrayList<ShopEnitity>();
		}
		if (mAdList == null) {
			mAdList = new ArrayList<AdEnitity>();
		}
		super.initViewData();
		mListView.setBackgroundResource(R.drawable.bg_common);
		// The ad request runs alongside the first page load and either may finish first. Each
		// result calls setAdapter(boolean), which inserts ads only once there are ads and at least
		// 3 rows.
		getBroadcast();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows so the position indexes mDataList; taps outside 0..size-1 are
		// ignored.
		int pos = position - mListView.getHeaderViewsCount();
		if (pos >= 0 && pos < mDataList.size()) {
			if (mDataList.get(pos).isAd()) {
				Log.e("cjlcjl", "url=" + mDataList.get(pos).getUrl());
				// An ad with an empty url does nothing on tap. For shop and product ads the url
				// field carries the id that is passed on.
				if (!StringUtil.isEmpty(mDataList.get(pos).getUrl())) {
					// Type 1 opens a shop, 2 a product, and 3 a web page titled with the ad name;
					// any other type is ignored.
					switch (mDataList.get(pos).getAdtype()) {
					case 1:
						Intent it = new Intent(this, ShopDetailActivity.class);
						it.putExtra("id", mDataList.get(pos).getUrl());
						startActivity(it);
						break;
					case 2:
						Intent intent = new Intent(this, ProductDetailActivity.class);
						intent.putExtra("id", mDataList.get(pos).getUrl());
						startActivity(intent);
						break;
					case 3:
						Intent itWeb = new Intent(this, MainWebViewActivity.class);
						itWeb.putExtra("title", mDataList.get(pos).getAd_name());
						itWeb.putExtra("url", mDataList.get(pos).getUrl());
						startActivity(itWeb);
						break;

					default:
						break;
					}
				}

			} else {
				// Regular rows open shop detail by the shop's own id.
				Intent it = new Intent(this, ShopDetailActivity.class);
				it.putExtra("id", mDataList.get(pos).getId());
				startActivity(it);
			}

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	protected String getListTitle() {
		return "排行榜";
	}

	/**
	 * Kept empty: the adapter is built by setAdapter(boolean) once list or ad results have
	 * arrived.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void setAdapter() {
	}

	@SuppressWarnings("unchecked")
	private void setAdapter(boolean isAd) {
		// insert an ad entry at position 3 and then after every 5 items
		if (mAdList.size() > 0) {
			if (mDataList.size() >= 3) {
				// Fills every due slot, so one pass can add several ads. Example: 10 shops at
				// index 0 inserts at 3 (size 11); 11 >= 8 inserts at 8 (size 12); 12 < 13 stops,
				// leaving ads at 3 and 8 with index 2. The next page of shops then continues from
				// slot 13.
				while (mDataList.size() >= 3 + 5 * mBroadcastIndex) {
					// Ads are reused in round-robin order when there are more slots than ads.
					AdEnitity ad = mAdList.get(mBroadcastIndex % mAdList.size());
					ShopEnitity shopEnitity = new ShopEnitity();
					shopEnitity.setAd(true);
					shopEnitity.setAdtype(ad.getAdtype());
					shopEnitity.setAd_name(ad.getAd_name());
					shopEnitity.setImage(ad.getImage());
					shopEnitity.setUrl(ad.getUrl());
					mDataList.add(3 + 5 * mBroadcastIndex, shopEnitity);
					mBroadcastIndex++;
				}
			}
		}
		// The adapter is created once over mDataList itself, so later changes only need
		// notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new MenuRankAdapter(this, mDataList);
			mListView.setAdapter(mAdapter);
		}
		// The empty tip comes only from list results, not when the ad result arrives before any
		// shops.
		if (mDataList.size() == 0 && !isAd) {
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无店铺信息", "", R.drawable.ic_empty);
		}
		mAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Shop/ranking";
	}

	@Override
	protected Hashtable getRequestParam() {
		// mCurPageIndex is advanced in handleUiMessage after each successful page, so this asks
		// for the next page.
		return HttpParamHelper.getInstance().getPageOnlyRequestParm(mCurPageIndex);
	}

	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getPageOnlyRequestParm(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void parseRequestListResult(String result) {
		mDataList.addAll(HttpParseHelper.getInstance().parseShopRankList(result));
	}

	@Override
	protected void parseRefreshRequestListResult(String result) {
		// Reset together with the clear so ads are placed again from slot 3 in the fresh list.
		mBroadcastIndex = 0;
		@SuppressWarnings("unchecked")
		List<ShopEnitity> list = (List<ShopEnitity>) getDataList();
		list.clear();
		mDataList.addAll(HttpParseHelper.getInstance().parseShopRankList(result));
	}

	/**
	 * 获取广播
	 */
	private void getBroadcast() {
		// The result is handed to handleUiMessage as MSG_UI_AD_SUCCESS or MSG_UI_AD_FAILED rather
		// than touching views here.
		AsyncHttpTask.post("Ad/loadAd", HttpParamHelper.getInstance().getAdRequestParm("3", 10), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_AD_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(MenuRankActivity.this, data, error);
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

	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_LIST_FAILED:
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_GET_LIST_SUCCESS:
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());
			mTlLoading.hide();
			setAdapter(false);
			break;
		case MSG_UI_REFERSH_LIST_FAILED:
			mPullRefreshListView.onRefreshComplete();
			showToast(R.string.common_text_refresh_failed);
			break;
		case MSG_UI_REFERSH_LIST_SUCCESS:
			// After a refresh only page 0 is loaded. The index becomes 1 only if that page came
			// back with at least DEFAULT_PAGE_SIZE rows, counted before ads are inserted.
			mCurPageIndex = 0;
			mPullRefreshListView.onRefreshComplete();
			parseRefreshRequestListResult(msg.obj.toString());
			if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE && mCurPageIndex == 0) {
				mCurPageIndex++;
			}
			setAdapter(false);
			break;
		case MSG_UI_LOAD_MORE_LIST_FAILED:
			mPullRefreshListView.onRefreshComplete();
			mFootview.setStatus(LoadMoreFtView.BAD);
			break;
		case MSG_UI_LOAD_MORE_LIST_SUCCESS:
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());
			mPullRefreshListView.onRefreshComplete();
			setAdapter(false);
			mFootview.setStatus(LoadMoreFtView.FINISH);
			break;
		case MSG_UI_AD_SUCCESS:
			Log.e("cjlcjl", "获取广播成功" + msg.obj.toString());
			if (msg.obj != null) {
				mAdList.addAll(HttpParseHelper.getInstance().parseAdList(msg.obj.toString()));
				// Passing true keeps the empty tip hidden, since shops may still be loading.
				setAdapter(true);
			}
			break;
		case MSG_UI_AD_FAILED:
			// A failed ad request is only logged; the list works on without ad rows.
			Log.e("cjlcjl", "获取广播失败");
			break;
		}
	}
}
