/*
 * Shows the shops of one category, fetched page by page from "Shop/shopList" with distance or hot
 * sorting and an apply filter, plus advertisement rows spliced into the list. User actions (first
 * load, footer retry, pull to refresh, reaching the list middle, sort taps) send a background
 * message. handleBackgroundMessage turns it into getList, whose HTTP callback maps the request
 * type to a UI message. handleUiMessage then updates mCurPageIndex, parses into mDataList and
 * calls setAdapter to insert ads and refresh the view. The ad list is requested once at start and
 * comes back through the same UI path.
 */
package com.selnorex.ui.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.activity.main.MainWebViewActivity;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.adapter.ShopAdAdapter;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshBase;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MenuOtherActivity extends BaseWorkerFragmentActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Each MSG_BACK_* request ends in one of these codes, chosen in getList's callback from the
	 * request type.
	 */
	private static final int MSG_UI_GET_LIST_SUCCESS = 0x0105;
	private static final int MSG_UI_GET_LIST_FAILED = 0x0104;
	private static final int MSG_UI_LOAD_MORE_LIST_SUCCESS = 0x0106;
	private static final int MSG_UI_LOAD_MORE_LIST_FAILED = 0x0107;
	private static final int MSG_UI_REFERSH_LIST_SUCCESS = 0x0108;
	private static final int MSG_UI_REFERSH_LIST_FAILED = 0x0109;

	private static final int MSG_UI_AD_SUCCESS = 515;
	private static final int MSG_UI_AD_FAILED = 516;

	private static final int MSG_BACK_GET_LIST = 0x0101;
	private static final int MSG_BACK_LOAD_MORE_LIST = 0x0102;
	private static final int MSG_BACK_REFERSH_LIST = 0x0103;

	private ImageView iv_back;
	private PullToRefreshListView mPullRefreshListView;// 上下拉控件
	private ListView mListView;// 列表
	private TextView tv_title;

	private LoadMoreFtView mFootview;// 表尾

	private TextView tv_sort_distance;

	private TextView tv_sort_hot;

	private TextView tv_sort_apply;
	private TipsLayout mTlLoading;// 显示无网络,加载中等状态
	/**
	 * Counts the ads already inserted into mDataList. It also gives the next insertion slot, 3 +
	 * mBroadcastIndex*5, and the ad to use, so it must be reset whenever mDataList is cleared.
	 */
	private int mBroadcastIndex = 0; // 广播换下标
	/**
	 * The next page to request. It starts at 0 and is advanced only after a successful page.
	 */
	private int mCurPageIndex = 0;// 分页下标

	private ShopAdAdapter mAdapter;// 数据列表adapter
	private List<AdEnitity> mAdList;// 广播
	private List<ShopEnitity> mDataList;// 数据列表

	private String mCategoryId = "";

	/**
	 * Sent as the "hot" parameter: 0 after the distance tab, 1 after the hot tab.
	 */
	private int hot = 0;
	/**
	 * Sent as the "entity" parameter. The apply tab toggles it between 0 and 1, independent of
	 * hot.
	 */
	private int entity = 0;

	private String mTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, which writes the title and starts requests through
		// the views found there.
		setContentView(R.layout.activity_menu_other);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		tv_sort_distance = (TextView) findViewById(R.id.tv_sort_distance);
		tv_sort_hot = (TextView) findViewById(R.id.tv_sort_hot);
		tv_sort_apply = (TextView) findViewById(R.id.tv_sort_apply);
		mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.rlv_common);
		mPullRefreshListView.mAutoLoadMore = true;
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.drawable.common_transparent);
		tv_sort_distance.setOnClickListener(this);
		tv_sort_hot.setOnClickListener(this);
		tv_sort_apply.setOnClickListener(this);
		mFootview = new LoadMoreFtView(this);
		mFootview.setText("");

		// 点击表尾重新加载
		mFootview.setmLoadagain(new LoadMoreFtView.LoadAgain() {
			@Override
			public void loadDataAgain() {

				mFootview.setVisibility(View.VISIBLE);
				mFootview.setStatus(LoadMoreFtView.LOAD);
				sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);

			}
		});
		// Hidden until a load-more starts. As a footer, its position lies past mDataList, so
		// onItemClick ignores it.
		mFootview.setVisibility(View.GONE);
		mListView.addFooterView(mFootview);

		// 列表刷新事件
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);

					}
				});

		// 列表最后可视状态自动加载
		mPullRefreshListView
				.setOnMiddleVisibleListener(new PullToRefreshBase.OnMiddleItemVisibleListener() {

					@Override
					public void onMiddleVisible() {

						// Reaching the middle of the list shows the footer spinner and starts the
						// next page load.
						mFootview.setVisibility(View.VISIBLE);
						mFootview.setStatus(LoadMoreFtView.LOAD);

						sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);

					}
				});
		// 错误布局
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int btnId) {

				switch (btnId) {
				// A retry from the full-screen failure layout repeats the first-page load.
				case R.id.layout_load_faile: {

					mTlLoading.show(TipsLayout.STATE_LOADING);
					sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);

					break;
				}

				default:
					break;
				}
			}
		});

	}

	private void initData() {

		// The category id is sent with every list request; the title is only displayed.
		mCategoryId = getIntent().getStringExtra("category");
		mTitle = getIntent().getStringExtra("title");
		tv_title.setText(mTitle);
		if (mAdList == null) {
			mAdList = new ArrayList<AdEnitity>();
		}
		if (mDataList == null) {
			mDataList = new ArrayList<ShopEnitity>();
		}

		// 初始化距离排序
		tv_sort_distance.setSelected(true);

		// 获取数据
		mTlLoading.show(TipsLayout.STATE_LOADING);
		// The shop list and the ad list are requested independently, so either reply may come
		// first; setAdapter handles both orders.
		sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
		getBroadcast();

	}

	/**
	 * Tabs 0 and 1 are exclusive sorts, while 2 is a toggle that combines with either. Every case
	 * then restarts from page 0.
	 */
	private void initSort(int position) {		
		switch (position) {
		case 0: {
			tv_sort_distance.setSelected(true);
			tv_sort_hot.setSelected(false);			
			hot = 0;
			break;
		}
		case 1: {
			tv_sort_distance.setSelected(false);
			tv_sort_hot.setSelected(true);			
			hot = 1;
			break;
		}
		case 2: {
			tv_sort_apply.setSelected(!tv_sort_apply.isSelected());
			entity = tv_sort_apply.isSelected() ? 1 : 0;
			break;
		}
		default:
			break;
		}
		
		// Clearing the list and refreshing the adapter empties the screen before the new request.
		// The empty notice shown by setAdapter is replaced a few lines later by the loading state.
		mDataList.clear();
		setAdapter(false);

		// 获取数据
		mBroadcastIndex = 0;
		mCurPageIndex = 0;
		mTlLoading.show(TipsLayout.STATE_LOADING);
		sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);

	}

	// 适配器
	private void setAdapter(boolean isAd) {

		// Ads go every fifth slot from index 3, counted over rows that already include ads.
		// Example with 7 shops and 3 ads: slot 3 gets ad 0 (size 8), and slot 8 needs size 8, so
		// it gets ad 1 (size 9). Slot 13 then stops the loop. When the next page lifts the size to
		// 19, slot 13 gets ad 2 and slot 18 gets ad 0 again.
		if (mAdList.size() > 0 && mDataList.size() >= 3) {
			while (mDataList.size() >= 3 + mBroadcastIndex * 5) {
				AdEnitity ad = mAdList.get(mBroadcastIndex % mAdList.size());
				ShopEnitity shopEnitity = new ShopEnitity();
				shopEnitity.setAd(true);
				shopEnitity.setAdtype(ad.getAdtype());
				shopEnitity.setAd_name(ad.getAd_name());
				shopEnitity.setImage(ad.getImage());
				shopEnitity.setUrl(ad.getUrl());
				mDataList.add(3 + mBroadcastIndex * 5, shopEnitity);
				mBroadcastIndex++;

			}

		}

		// Built once around mDataList itself, so later inserts and clears only need
		// notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new ShopAdAdapter(mDataList, this);
			mListView.setAdapter(mAdapter);
		}

		// Skipped for ad replies, which can arrive while no shops are loaded yet.
		if (mDataList.size() == 0 && !isAd) {
			mTlLoading.show(TipsLayout.STATE_EMPTY, "无店铺信息", "",
					R.drawable.ic_empty);
		}

		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_sort_distance:
			initSort(0);
			// The sort tabs also hide the footer and reset the pull-to-refresh widget after
			// restarting the list.
			mFootview.setVisibility(View.GONE);
			mPullRefreshListView.onReset();
			break;
		case R.id.tv_sort_hot:
			initSort(1);
			mFootview.setVisibility(View.GONE);
			mPullRefreshListView.onReset();
			break;
		case R.id.tv_sort_apply:
			initSort(2);
			mFootview.setVisibility(View.GONE);
			mPullRefreshListView.onReset();
			break;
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
		// Header views are subtracted so pos indexes mDataList. Out-of-range positions, such as
		// the footer, are ignored.
		int pos = position - mListView.getHeaderViewsCount();
		if (pos >= 0 && pos < mDataList.size()) {
			// Ad rows are routed by ad type only when they have a url, which is the target id for
			// types 1 and 2 and the page address for type 3. Shop rows open the detail by their
			// id.
			if (mDataList.get(pos).isAd()) {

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

	// 请求广播
	private void getBroadcast() {

		// The reply is posted as a UI message so ad parsing and list changes happen in
		// handleUiMessage.
		AsyncHttpTask.post(
				"Ad/loadAd",
				HttpParamHelper.getInstance().getAdRequestParm("3", 10),
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {

						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_AD_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MenuOtherActivity.this, data, error);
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

	/**
	 * 列表请求
	 * 
	 * @param type
	 */
	private void getList(final int type) {
		Hashtable<String, Object> request = new Hashtable<String, Object>();

		// Only a refresh sends page 0; first loads and load-more send mCurPageIndex. All three
		// send the location, category and sort values as read when getList runs.
		if (type == MSG_BACK_REFERSH_LIST) {
			request.put("longitude", AppDataCache.getInstance().getLongitude());
			request.put("latitude", AppDataCache.getInstance().getLatitude());
			request.put("category_id", mCategoryId);
			request.put("page", 0);
			request.put("hot", hot);
			request.put("entity", entity);
		} else {
			request.put("longitude", AppDataCache.getInstance().getLongitude());
			request.put("latitude", AppDataCache.getInstance().getLatitude());
			request.put("category_id", mCategoryId);
			request.put("page", mCurPageIndex);
			request.put("hot", hot);
			request.put("entity", entity);
		}

		AsyncHttpTask.post("Shop/shopList", request,
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {

						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();

							// The background type picks the matching failure code; any other type
							// would leave what at 0.
							if (type == MSG_BACK_GET_LIST) {
								msg.what = MSG_UI_GET_LIST_FAILED;
							} else if (type == MSG_BACK_LOAD_MORE_LIST) {
								msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
							} else if (type == MSG_BACK_REFERSH_LIST) {
								msg.what = MSG_UI_REFERSH_LIST_FAILED;
							}

							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MenuOtherActivity.this, data, error);
							sendUiMessage(msg);

						} else {

							// Data that StringUtil treats as empty is replaced by "" before
							// posting, since the UI handler calls toString on msg.obj.
							if (StringUtil.isEmpty(data)) {
								data = "";
							}

							Message msg = new Message();
							msg.obj = data;

							if (type == MSG_BACK_GET_LIST) {
								msg.what = MSG_UI_GET_LIST_SUCCESS;
							} else if (type == MSG_BACK_LOAD_MORE_LIST) {
								msg.what = MSG_UI_LOAD_MORE_LIST_SUCCESS;
							} else if (type == MSG_BACK_REFERSH_LIST) {
								msg.what = MSG_UI_REFERSH_LIST_SUCCESS;
							}

							sendUiMessage(msg);

						}
					}

				}, false, false, true);

	}

	// 列表返回结果解析
	private void parseRequestListResult(String result, boolean refresh) {
		// A refresh drops the old rows and resets the ad counter together, so ads restart from
		// slot 3.
		if (refresh) {
			mBroadcastIndex = 0;
			mDataList.clear();
		}
		mDataList.addAll(HttpParseHelper.getInstance().parseShopList(
				"shopList", result));
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// Each background code starts the list request that carries the same code as its type.
		switch (msg.what) {
		case MSG_BACK_GET_LIST: {

			getList(MSG_BACK_GET_LIST);

			break;
		}
		case MSG_BACK_LOAD_MORE_LIST: {

			getList(MSG_BACK_LOAD_MORE_LIST);

			break;
		}
		case MSG_BACK_REFERSH_LIST: {

			getList(MSG_BACK_REFERSH_LIST);

			break;
		}

		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {

		case MSG_UI_GET_LIST_FAILED:

			mTlLoading.show(TipsLayout.STATE_FAILED);

			break;

		case MSG_UI_GET_LIST_SUCCESS:
			// Advanced before parsing, so the next load-more requests the following page.
			mCurPageIndex++;

			parseRequestListResult(msg.obj.toString(), false);

			mTlLoading.hide();

			setAdapter(false);

			break;
		case MSG_UI_LOAD_MORE_LIST_SUCCESS:

			mCurPageIndex++;

			parseRequestListResult(msg.obj.toString(), false);

			/**
			 * 处理下拉刷新隐藏失败
			 */
			mPullRefreshListView.onRefreshComplete();

			setAdapter(false);

			mFootview.setStatus(LoadMoreFtView.FINISH);

			break;

		case MSG_UI_LOAD_MORE_LIST_FAILED:

			/**
			 * 处理下拉刷新隐藏失败
			 */
			mPullRefreshListView.onRefreshComplete();

			mFootview.setStatus(LoadMoreFtView.BAD);

			break;

		case MSG_UI_REFERSH_LIST_SUCCESS:

			// After a refresh, page 0 is held. The index moves to 1 whenever any row came back,
			// counted before ads are added, so the next load-more asks for page 1. An empty
			// refresh stays at 0.
			mCurPageIndex = 0;

			mPullRefreshListView.onRefreshComplete();

			parseRequestListResult(msg.obj.toString(), true);

			if (mDataList.size() > 0 && mCurPageIndex == 0) {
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
			// Ads are appended, not replaced, and setAdapter(true) splices them into the shops
			// already loaded without showing the empty notice.
			if (msg.obj != null) {
				mAdList.addAll(HttpParseHelper.getInstance().parseAdList(
						msg.obj.toString()));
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

	@Override
	public void onDestroy() {		
		super.onDestroy();

		// The inherited loading dialog is dismissed and dropped, so a showing dialog is not left
		// attached to the destroyed activity's window.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

}
