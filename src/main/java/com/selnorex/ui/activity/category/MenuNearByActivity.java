/*
 * Shows a paged list of nearby shops, filtered by a category tab and a distance tab, with ad
 * entries mixed into the list. Requests start as background messages handled in
 * handleBackgroundMessage, which calls getList; its HTTP callback reports back as UI messages
 * handled in handleUiMessage, which parses the data and updates mDataList, the page counter and
 * the loading and footer views. The initial load, pull-to-refresh, automatic load-more and tab
 * changes all use this same path, and they share mCurPageIndex, mDistance and mCategoryId as the
 * query state. Ads are fetched once and spliced into mDataList by setAdapter.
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
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.data.enitity.SortType;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.activity.main.MainWebViewActivity;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.adapter.ShopAdAdapter;
import com.selnorex.ui.widget.custom.SortBar;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshBase;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

//导航栏目:附近店铺
public class MenuNearByActivity extends BaseWorkerFragmentActivity implements
		SortBar.SortBarListener, AdapterView.OnItemClickListener {

	/**
	 * Request kinds passed to getList; each is echoed back as the matching success or failure UI
	 * code.
	 */
	private final static int MSG_BACK_GET_LIST = 0x101;
	private final static int MSG_BACK_LOAD_MORE_LIST = 0x102;
	private final static int MSG_BACK_REFERSH_LIST = 0x103;

	/**
	 * UI results of list requests; msg.obj carries the raw response on success and an error reason
	 * on failure.
	 */
	private final static int MSG_UI_GET_LIST_FAILED = 0x104;
	private final static int MSG_UI_GET_LIST_SUCCESS = 0x105;
	private final static int MSG_UI_LOAD_MORE_LIST_SUCCESS = 0x106;
	private final static int MSG_UI_LOAD_MORE_LIST_FAILED = 0x107;
	private final static int MSG_UI_REFERSH_LIST_SUCCESS = 0x108;
	private final static int MSG_UI_REFERSH_LIST_FAILED = 0x109;

	/**
	 * Results of the one-time ad request.
	 */
	private final static int MSG_UI_AD_SUCCESS = 0X203;
	private final static int MSG_UI_AD_FAILED = 0X204;

	private PullToRefreshListView mPullRefreshListView;

	private ImageView iv_back;
	private TextView tv_title;
	private SortBar st_bar;
	
	/**
	 * One SortType per sort-bar tab. Index 0 holds the categories and index 1 the distances, and
	 * selectSortBar relies on this order when it switches on tabIndex.
	 */
	private List<SortType> mSortList;
	/**
	 * Current label for each tab, parallel to mSortList; it starts as the tab titles and is
	 * overwritten on each selection.
	 */
	private List<String> mSortKey;
	private List<CategoryEnitity> mCategoryList;  //分类筛选条件
	/**
	 * Next page number to request; it only advances after a page has been received successfully.
	 */
	private int mCurPageIndex = 0;
	/**
	 * Sent as the "meter" parameter; the default matches the "5KM" title given to the distance
	 * tab.
	 */
	private int mDistance=5000;  //距离，默认5千米
	private ListView mListView;
	private TipsLayout mTlLoading;
	private LoadMoreFtView mFootview;

	/**
	 * Backing list shared with mAdapter; it holds real shops and synthetic ShopEnitity entries
	 * flagged as ads.
	 */
	private List<ShopEnitity> mDataList;
	private List<AdEnitity> mAdList;
	private ShopAdAdapter mAdapter;
	
	/**
	 * An empty id is what the all-types selection sends as category_id.
	 */
	private String mCategoryId=""; //分类id，默认为""
	
	/**
	 * Count of ads already inserted into mDataList; it fixes the next ad slot and which ad to use,
	 * and it is reset whenever the list is cleared.
	 */
	private int mBroadcastIndex=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_nearby);
		setStatusBarTint(this);
		// initView must run before initData, because initData uses tv_title, st_bar and
		// mTlLoading.
		initNavigation();
		initView();
		initData();
	}

	private void initView() {
		iv_back=(ImageView)findViewById(R.id.iv_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		
		st_bar=(SortBar)findViewById(R.id.st_bar);
		st_bar.setSortBarListener(this);
		
		mTlLoading=(TipsLayout)findViewById(R.id.tl_loading);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.rlv_common);
		// Lets the list fire onMiddleVisible, which triggers automatic load-more below.
		mPullRefreshListView.mAutoLoadMore=true;
		
		mListView=mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.drawable.common_transparent);
		
		// Footer stays hidden until a load-more starts; after a failed load-more its retry
		// callback re-sends the same request.
		mFootview = new LoadMoreFtView(this);
		mFootview.setText("");
		mFootview.setmLoadagain(new LoadMoreFtView.LoadAgain() {
			
			@Override
			public void loadDataAgain() {
				mFootview.setVisibility(View.VISIBLE);
				mFootview.setStatus(LoadMoreFtView.LOAD);
				// 重新加载更多
				sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
			}
		});
		
		mFootview.setVisibility(View.GONE);
		mListView.addFooterView(mFootview);
		
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh asks for page 0 again and replaces the list when the
						// result arrives.
						sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);
					}
				});

		// 设置自动加载更多
		mPullRefreshListView
				.setOnMiddleVisibleListener(new PullToRefreshBase.OnMiddleItemVisibleListener() {
					@Override
					public void onMiddleVisible() {
						mFootview.setVisibility(View.VISIBLE);
						mFootview.setStatus(LoadMoreFtView.LOAD);
						// 自动加载更多
						sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
					}

				});

		// 加载错误点击重新加载
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int id) {
				switch (id) {
				// Retry only after the first load has failed; it repeats the initial request with
				// the current filters.
				case R.id.layout_load_faile:
					mTlLoading.show(TipsLayout.STATE_LOADING);
					sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
					break;
				}
			}
		});
	}
	
	private void initData(){
		tv_title.setText("附近");
		
		// Null checks let these lists survive if initData runs more than once.
		if (mDataList == null) {
			mDataList = new ArrayList<ShopEnitity>();
		}
		if(mAdList==null){
			mAdList=new ArrayList<AdEnitity>();
		}
		
		initSort();
		
		mTlLoading.show(TipsLayout.STATE_LOADING);

		sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
		
		//获取广播
		getBroadcast();
	}
	
	//初始化排序
	private void initSort(){
				
		if(mSortList==null){
			mSortList=new ArrayList<SortType>();
		}
		if(mSortKey==null){
			mSortKey=new ArrayList<String>();
		}
		if(mCategoryList==null){
			mCategoryList=new ArrayList<CategoryEnitity>();
		}
		
		//获取商铺分类缓存
		String category = AppDataCache.getInstance().getCategory();
		// With no cached categories the first tab is built with only the all-types entry, and
		// getCategory fills it in later; otherwise the cached JSON is parsed at once.
		if (StringUtil.isEmpty(category)) {
			getCategory();
		} else {
			mCategoryList.addAll(HttpParseHelper.getInstance().parseCategoryList(category));
		}
		
		// Category tab: an all-types entry followed by the name of each category, in list order.
		SortType sort1=new SortType();
		sort1.setSortTitle("全部类型");
		List<String> list1=new ArrayList<String>();
		
			list1.add("全部类型");
			for (int i = 0; i < mCategoryList.size(); i++) {
				list1.add(mCategoryList.get(i).getCategory_name());
			}
		
		sort1.setSortList(list1);
		mSortList.add(sort1);
		
		// Distance tab; selectSortBar maps these exact labels to meters.
		SortType sort2=new SortType();
		sort2.setSortTitle("5KM");
		List<String> list2=new ArrayList<String>();
		list2.add("500M");
		list2.add("1KM");
		list2.add("3KM");
		list2.add("4KM");
		list2.add("5KM");
		list2.add("10KM");
		list2.add("不限距离");
		sort2.setSortList(list2);
		mSortList.add(sort2);
		
		// Tab titles are copied into mSortKey after the bar is built, so mSortKey index i matches
		// tab i.
		st_bar.initSortBar(mSortList, this);
		
		for (int i = 0; i < mSortList.size(); i++) {
			mSortKey.add(mSortList.get(i).getSortTitle());
		}
	}
	
	//获取商铺分类
	private void getCategory(){
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// Async fetch of categories. On success it caches the JSON, then appends the names to the
		// first tab's list (which at that point holds only the all-types entry) and rebuilds the
		// bar. On error nothing changes.
		AsyncHttpTask.post("Category/categoryList", params, new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (!HttpErrorHelper.isRequestError(data, error)) {
							AppDataCache.getInstance().setCategory(data);
							mCategoryList.addAll(HttpParseHelper.getInstance().parseCategoryList(data));
							SortType sort1=mSortList.get(0);
							List<String> list1=sort1.getSortList();
							
								for (int i = 0; i < mCategoryList.size(); i++) {
									list1.add(mCategoryList.get(i).getCategory_name());
								}
							sort1.setSortList(list1);
							mSortList.set(0, sort1);
							
							st_bar.initSortBar(mSortList, MenuNearByActivity.this);
						}
					}
				}, false, false, true);
	}
	
	private void setAdapter(boolean isAd){
		if(mAdList.size()>0){
			if(mDataList.size()>=3){
				// Ads go at indexes 3, 8, 13 and so on, one every five rows. Example: 10 shops
				// with index 0 puts an ad at 3 (size 11, index 1), then at 8 (size 12, index 2),
				// and stops because 12 < 13.
				while(mDataList.size()>=3+mBroadcastIndex*5){
					// Ads are reused in a cycle; with 2 ads the third slot takes ad 0 again.
					AdEnitity enitity = mAdList.get(mBroadcastIndex%mAdList.size());
					ShopEnitity ad=new ShopEnitity();
					ad.setAd(true);
					ad.setAdtype(enitity.getAdtype());
					ad.setAd_name(enitity.getAd_name());
					ad.setImage(enitity.getImage());
					ad.setUrl(enitity.getUrl());
					
					mDataList.add(3+mBroadcastIndex*5, ad);
					mBroadcastIndex++;
				}
			}
		}
		
		// The adapter is created once over mDataList itself, so later list changes appear after
		// notifyDataSetChanged.
		if (mAdapter == null) {
			mAdapter = new ShopAdAdapter(mDataList, this);
			mListView.setAdapter(mAdapter);
		}
		

		// isAd is true when called after the ads arrive, so that call does not show the empty tip
		// while the shop list may still be loading.
		if (mDataList.size() == 0&&!isAd) {
			// 无记录
			mTlLoading
					.show(TipsLayout.STATE_EMPTY, "无店铺信息", "", R.drawable.ic_empty);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishAnimationActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void selectSortBar(int tabIndex, Object result) {
		
		// Keeps the chosen label for this tab.
		mSortKey.set(tabIndex, result.toString());
		
		Log.e("SFLog", "tab="+result.toString());
		Log.e("SFLog", "tabIndex="+tabIndex);
		
		// Clears rows, the load-more state, the ad slots and paging before asking for page 0 again
		// with the new filter.
		mDataList.clear();
		setAdapter(false);
		mPullRefreshListView .onReset();
		mBroadcastIndex=0;
		mCurPageIndex=0;
		
		switch (tabIndex) {
		case 0:  //分类筛选
			
				// The category id is found by matching the selected display name; if no name
				// matches, the previous mCategoryId stays.
				if(result.toString().equals("全部类型")){
					mCategoryId="";
				}else{
					for (int i = 0; i < mCategoryList.size(); i++) {
						if(result.toString().equals(mCategoryList.get(i).getCategory_name())){
							mCategoryId=mCategoryList.get(i).getId();
							break;
						}
					}
				}
			
			break;

		case 1:  //距离范围
			
			// Labels map to meters, for example "3KM" gives 3000; an unknown label leaves
			// mDistance unchanged.
			if(result.toString().equals("500M")){
				mDistance=500;
			}else if(result.toString().equals("1KM")){
				mDistance=1000;
			}else if(result.toString().equals("3KM")){
				mDistance=3000;
			}else if(result.toString().equals("4KM")){
				mDistance=4000;
			}else if(result.toString().equals("5KM")){
				mDistance=5000;
			}else if(result.toString().equals("10KM")){
				mDistance=10000;
			}else if(result.toString().equals("不限距离")){
				// No distance limit is sent as a very large radius.
				mDistance=10000000;
			}
			
			break;

		default:
			break;
		}
		
		mTlLoading.show(TipsLayout.STATE_LOADING);

		sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Adapter positions include header views, so they are shifted to index into mDataList;
		// footer clicks fall outside the range and are ignored.
		position-=mListView.getHeaderViewsCount();
		
		if (position >= 0 && position < mDataList.size()) {
			if(mDataList.get(position).isAd()){
				if(!StringUtil.isEmpty(mDataList.get(position).getUrl())){
					
					// For ad types 1 and 2 the url field carries the shop or product id; type 3
					// opens it as a page; other types do nothing.
					switch (mDataList.get(position).getAdtype()) {
					case 1:  //店铺详情
						Intent it = new Intent(this,ShopDetailActivity.class);
						it.putExtra("id",mDataList.get(position).getUrl());
						startActivity(it);
						break;

					case 2: //商品详情
						Intent it1 = new Intent(this,ProductDetailActivity.class);
						it1.putExtra("id",mDataList.get(position).getUrl());
						startActivity(it1);
						break;
					
					case 3: //广告正文（应用内打开）
						Intent it3 = new Intent(this,MainWebViewActivity.class);
						it3.putExtra("title",mDataList.get(position).getAd_name());
						it3.putExtra("url",mDataList.get(position).getUrl());
						startActivity(it3);
						break;
					}
					
				}
			}else{
				Intent it = new Intent(this,ShopDetailActivity.class);
				it.putExtra("id",mDataList.get(position).getId());
				startActivity(it);
			}
			
		}
	}
	
	//获取广播
	private void getBroadcast(){
		// Ads are requested once per screen; failure is only logged and the list shows no ads.
		AsyncHttpTask.post("Ad/loadAd",HttpParamHelper.getInstance().getAdRequestParm("3", 10), new HttpHandler<String>("",String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_AD_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MenuNearByActivity.this, data, error);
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

	// 执行获取列表
	private void getList(final int type) {
		Hashtable<String, Object> request = new Hashtable<String, Object>();
		// Refresh always asks for page 0; the other kinds use mCurPageIndex.
		if (type == MSG_BACK_REFERSH_LIST) {
			request.put("longitude", AppDataCache.getInstance().getLongitude());
			request.put("latitude", AppDataCache.getInstance().getLatitude());
			request.put("meter", mDistance);
			request.put("category_id", mCategoryId);
			request.put("page", 0);
		} else {
			request.put("longitude", AppDataCache.getInstance().getLongitude());
			request.put("latitude", AppDataCache.getInstance().getLatitude());
			request.put("meter", mDistance);
			request.put("category_id", mCategoryId);
			request.put("page", mCurPageIndex);
		}

		AsyncHttpTask.post("Shop/shopList", request,
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							// The request kind captured by the callback chooses the failure code
							// for the UI.
							if (type == MSG_BACK_GET_LIST) {
								msg.what = MSG_UI_GET_LIST_FAILED;
							} else if (type == MSG_BACK_LOAD_MORE_LIST) {
								msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
							} else if (type == MSG_BACK_REFERSH_LIST) {
								msg.what = MSG_UI_REFERSH_LIST_FAILED;
							}
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MenuNearByActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							// Empty data is normalized to "" so msg.obj is never null on success.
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

	// 请求列表解析,分加载更多、刷新、第一次加载解析
	private void parseRequestListResult(String json, boolean isRefresh) {
		// Refresh replaces the list and restarts ad placement; other kinds append.
		if (isRefresh) {
			mBroadcastIndex=0;
			mDataList.clear();
		}
		mDataList
				.addAll(HttpParseHelper.getInstance().parseShopList("shopList",json));
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_GET_LIST:
			getList(MSG_BACK_GET_LIST);
			break;
		case MSG_BACK_LOAD_MORE_LIST:
			getList(MSG_BACK_LOAD_MORE_LIST);
			break;
		case MSG_BACK_REFERSH_LIST:
			getList(MSG_BACK_REFERSH_LIST);
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_LIST_SUCCESS:
			// First page received: the counter is advanced before parsing so the next load-more
			// asks for the following page.
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString(), false);
			mTlLoading.hide();
			setAdapter(false);
			break;

		case MSG_UI_GET_LIST_FAILED:
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;

		// Load-more success appends, reinserts ads past the new rows and marks the footer
		// finished.
		case MSG_UI_LOAD_MORE_LIST_SUCCESS:
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString(), false);
			mPullRefreshListView.onRefreshComplete();
			setAdapter(false);
			mFootview.setStatus(LoadMoreFtView.FINISH);
			break;
		// The BAD footer state offers the retry wired up in initView.
		case MSG_UI_LOAD_MORE_LIST_FAILED:
			mPullRefreshListView.onRefreshComplete();
			mFootview.setStatus(LoadMoreFtView.BAD);
			break;
		case MSG_UI_REFERSH_LIST_SUCCESS:
			// The counter is set to 0 after refresh, then moved to 1 only if rows came back, so an
			// empty refresh leaves the next load-more on page 0.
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
		// Ads are added to mAdList and, if rows already exist, spliced in at once; otherwise
		// setAdapter places them when the shops arrive.
		case MSG_UI_AD_SUCCESS:
			Log.e("cjlcjl", "获取广播成功"+msg.obj.toString());
			if(msg.obj!=null){
				mAdList.addAll(HttpParseHelper.getInstance().parseAdList(msg.obj.toString()));
				setAdapter(true);
			}
			break;
		case MSG_UI_AD_FAILED:
			Log.e("cjlcjl", "获取广播失败");
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog from the base class so it does not outlive the activity.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
}
