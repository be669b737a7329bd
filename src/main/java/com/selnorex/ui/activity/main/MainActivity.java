/*
 * Runs the home screen. On creation it binds the views, shows a loading state and starts requests
 * for the hot menu, the banner ads, a popup ad, the category list and the region list, and it also
 * starts AMap location updates. The menu, ad and city-update callbacks post a Message that
 * handleUiMessage applies, so the view changes for those results happen there. A located city, or
 * one chosen elsewhere and broadcast back, meets the region list in refreshLocation. Once both are
 * present and the city is new and open, it stores the city, tells the server and clears the menu
 * and banner until they are reloaded. Pull-to-refresh and the retry button rerun the menu and ad
 * loads, and after each menu response sMenuList ends with four fixed local entries that
 * onItemClick maps by position.
 */
package com.selnorex.ui.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.LogUtil;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.activity.address.ChangeCityActivity;
import com.selnorex.ui.activity.category.CategoryActivity;
import com.selnorex.ui.activity.category.MenuHotActivity;
import com.selnorex.ui.activity.category.MenuNearByActivity;
import com.selnorex.ui.activity.category.MenuNewActivity;
import com.selnorex.ui.activity.category.MenuOtherActivity;
import com.selnorex.ui.activity.category.MenuRankActivity;
import com.selnorex.ui.activity.login.LoginActivity;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.search.SearchActivity;
import com.selnorex.ui.adapter.MainMenuAdapter;
import com.selnorex.ui.adapter.ViewPageAdAdapter;
import com.selnorex.ui.base.BaseMainWorkerFragmentActivity;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.ptr.PtrClassicFrameLayout;
import com.selnorex.ui.widget.ptr.PtrDefaultHandler;
import com.selnorex.ui.widget.ptr.PtrFrameLayout;
import com.selnorex.ui.widget.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseMainWorkerFragmentActivity implements
		AdapterView.OnItemClickListener, AMapLocationListener {
	// 成功
	private static final int MSG_UI_UPDATE_CITY_SUCCESS = 1;
	// 失败
	private static final int MSG_UI_UPDATE_CITY_FAILED = 2;
	// 成功
	private static final int MSG_UI_AD_SUCCESS = 3;
	// 失败
	private static final int MSG_UI_AD_FAILED = 4;
	// 成功
	private static final int MSG_UI_MENU_SUCCESS = 5;
	// 失败
	private static final int MSG_UI_MENU_FAILED = 6;

	// 切换广告
	private static final int MSG_SWITCH_AD = 8;

	// 成功
	private static final int MSG_UI_AD_2_SUCCESS = 9;
	// 失败
	private static final int MSG_UI_AD_2_FAILED = 10;
	/** 当前banner位置 */
	private int mCurPos = 0;
	/**
	 * iv_no_wifi and rl_no_wifi are hidden in initView, shown when the menu request fails and
	 * hidden again on success; tapping rl_no_wifi opens system settings.
	 */
	private ImageView iv_menu, iv_login, iv_no_wifi;
	private TextView tv_city;
	private EditText et_search;
	private LinearLayout mLlContainer;
	private GridView gv_menu;
	private PtrClassicFrameLayout mPtrFrame;
	private RelativeLayout rl_broadcast, rl_no_wifi;
	private TipsLayout mTlLoading;
	/** 主菜单list */
	public static List<CategoryEnitity> sMenuList = new ArrayList<CategoryEnitity>(); // 菜单集合
	/**
	 * Registered in registerBroadcast and unregistered in onDestroy, so it receives city and login
	 * broadcasts only while this activity exists.
	 */
	private CityReceiver mCityReceiver;
	private ViewPager vp_broadcast;
	private MainMenuAdapter mMainMenuAdapter;
	/**
	 * Created empty in initData and then cleared and refilled in place, so the banner adapter
	 * built from it in initBroadcast keeps pointing at the same list object.
	 */
	private List<AdEnitity> mAdList;
	/**
	 * Holds the last parsed popup ad; it is read again inside the image-loading callback, so a
	 * later response can replace it before the image arrives.
	 */
	private AdEnitity mAdEnitity;
	private ViewPageAdAdapter mViewPageAdAdapter;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Raw region-list response, kept until a city name is available so refreshLocation can parse
	 * it then.
	 */
	private String cityData;
	/**
	 * True while a MSG_SWITCH_AD message is pending, so repeated banner loads do not start a
	 * second auto-scroll chain.
	 */
	private boolean mIsSwitchAd = false;
	/**
	 * Static, so once the popup ad has been shown it stays set for any later instance of this
	 * activity in the same process and the popup is not launched again.
	 */
	private static boolean mIsShowAd = false;
	/**
	 * hasLocation and hasRegion are the two gates of refreshLocation: one is set by a location fix
	 * or city broadcast, the other by a successful region-list response, in either order.
	 */
	private boolean hasLocation = false;
	private boolean hasRegion = false;
	/**
	 * City name with a trailing 市 removed, whether it comes from a location fix or from
	 * CityReceiver.
	 */
	private String cityname;
	/**
	 * The loaded popup image is handed over in this static field, set just before the popup
	 * activity is started, rather than in the intent.
	 */
	public static Bitmap sAdBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the views, and initData in turn writes
		// into those views, so these first calls cannot be reordered.
		setContentView(R.layout.activity_main);
		setStatusBarTint(this);
		initView();
		initData();
		// The receiver is registered before the location and region requests begin, so a city
		// chosen elsewhere is caught from the start.
		registerBroadcast();
		getLocation();
		getCityList();
		getCategory();
		setCityId();
	}

	/**
	 * 设置城市ID
	 */
	private void setCityId() {
		// Only a non-empty cached city is passed to AddressHelper; with no cached city nothing is
		// set here.
		String city = AppDataCache.getInstance().getCity();
		if (StringUtil.isEmpty(city)) {
			// 默认韶关市
		} else {
			AddressHelper.getInstance().setCityId(this, city);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 注册广播接收器
	 */
	private void registerBroadcast() {
		mCityReceiver = new CityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ACTION_UPDATE_CITY_SUCCESS);
		filter.addAction(BroadcastAction.ACTION_LOGIN_OUT);
		filter.addAction(BroadcastAction.ACTION_LOGIN);
		registerReceiver(mCityReceiver, filter);
	}

	/** 获取分类 */
	private void getCategory() {
		// The request is sent with no parameters; on success the raw response is cached in
		// AppDataCache, and on error nothing is stored and nothing is shown.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		AsyncHttpTask.post("Category/categoryList", params,
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
						} else {
							AppDataCache.getInstance().setCategory(data);
						}
					}
				}, false, false, true);
	}

	private void initView() {
		// Binds every view and listener once. The retry button on the tips layout and the
		// pull-to-refresh handler both rerun the menu, banner and popup loads.
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
		mLlContainer = (LinearLayout) findViewById(R.id.ll_broad_container);
		vp_broadcast = (ViewPager) findViewById(R.id.vp_broadcast);
		iv_no_wifi = (ImageView) findViewById(R.id.iv_no_wifi);
		iv_no_wifi.setVisibility(View.GONE);
		rl_broadcast = (RelativeLayout) findViewById(R.id.rl_broadcast);
		rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
		rl_no_wifi.setOnClickListener(this);
		rl_no_wifi.setVisibility(View.GONE);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_login = (ImageView) findViewById(R.id.iv_login);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		gv_menu = (GridView) findViewById(R.id.gv_menu);
		mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
		gv_menu.setOnItemClickListener(this);
		iv_menu.setOnClickListener(this);
		iv_login.setOnClickListener(this);
		et_search.setOnClickListener(this);
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int btnId) {
				switch (btnId) {
				// Only the load-failed button of the tips layout is handled; any other button id
				// does nothing.
				case R.id.layout_load_faile:
					mTlLoading.show(TipsLayout.STATE_LOADING);
					getMenu();
					getBroadcast1();
					getBroadcast2();
					break;

				}
			}
		});
		// Horizontal drags do not start a pull-to-refresh, so swiping the banner ViewPager is not
		// taken as a refresh gesture.
		mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mTlLoading.show(TipsLayout.STATE_LOADING);
				getMenu();
				getBroadcast1();
				getBroadcast2();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A refresh may start only when the content cannot scroll further up, as decided
				// by the library helper.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
	}

	private void initData() {
		// A cached city gets 市 appended for display, while the fallback literal is used as it
		// stands.
		String city = AppDataCache.getInstance().getCity();
		if (StringUtil.isEmpty(city)) {
			city = "韶关市";
		} else {
			city += "市";
		}
		tv_city.setText(city);
		String userId = AppDataCache.getInstance().getUserId();
		// An empty user id is treated as logged out, so the icon leads to login; otherwise the
		// icon leads to the personal page (see onClick).
		if (StringUtil.isEmpty(userId)) {
			iv_login.setImageResource(R.drawable.ic_menu_login);
		} else {
			iv_login.setImageResource(R.drawable.ic_menu_setting);
		}

		Drawable shop = getResources().getDrawable(R.drawable.ic_arrow_down);
		// A compound drawable needs its bounds set before setCompoundDrawables, or it has no size
		// and does not show.
		shop.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
		tv_city.setCompoundDrawables(null, null, shop, null);

		// The banner gets whatever height is left after ScreenUtil.dip2px(320); for example, if
		// that returns 960 on a 1920-pixel-tall screen, both the container and the pager are 960
		// pixels tall.
		int height = ScreenUtil.getScreenHeight() - ScreenUtil.dip2px(320);
		ViewGroup.LayoutParams lp = rl_broadcast.getLayoutParams();
		lp.height = height;
		rl_broadcast.setLayoutParams(lp);
		ViewGroup.LayoutParams vp = vp_broadcast.getLayoutParams();
		vp.height = height;
		vp_broadcast.setLayoutParams(vp);

		if (mAdList == null) {
			mAdList = new ArrayList<AdEnitity>();
		}
		// The loading state is shown before the requests start; the menu callback is what hides
		// it, on success or failure.
		mTlLoading.show(TipsLayout.STATE_LOADING);
		getMenu();
		getBroadcast1();
		getBroadcast2();
	}

	/**
	 * 初始化list
	 * 
	 * @param index
	 */
	private void initMenuList(int index) {
		// Each entry is inserted at the same index, so each one pushes the earlier ones to the
		// right. With index 0 the final order is 附近, 热门, 排行榜, 最新, which is the order onItemClick
		// relies on.
		CategoryEnitity menu = new CategoryEnitity();
		menu.setMenuResId(R.drawable.ic_menu_new);
		menu.setCategory_name("最新");
		sMenuList.add(index, menu);

		menu = new CategoryEnitity();
		menu.setMenuResId(R.drawable.ic_menu_rank);
		menu.setCategory_name("排行榜");
		sMenuList.add(index, menu);

		menu = new CategoryEnitity();
		menu.setMenuResId(R.drawable.ic_menu_hot);
		menu.setCategory_name("热门");
		sMenuList.add(index, menu);

		menu = new CategoryEnitity();
		menu.setMenuResId(R.drawable.ic_menu_nearby);
		menu.setCategory_name("附近");
		sMenuList.add(index, menu);

		// A new adapter is built over sMenuList each time, so the grid always reflects the list as
		// it stands after the insertions.
		setMenuAdapter();
	}

	/**
	 * 设置轮播广播
	 * 
	 */
	private void initBroadcast() {
		// Dots are rebuilt from scratch each time so their count matches mAdList, and the new
		// adapter starts on the first dot; stale dots would break the index lookups in
		// onPageSelected.
		mLlContainer.removeAllViews();
		mCurPos = 0;
		mViewPageAdAdapter = new ViewPageAdAdapter(mAdList);
		mViewPageAdAdapter.setIAdapterClickListener(new IAdapterClickListener() {

			@Override
			public void adapterClick(int id, int position) {
				// The ad type picks the target: 1 and 2 pass the url field as an id to a detail
				// screen, 0 and 3 open it in the web view with the ad name as title, and any other
				// type does nothing. Ads with an empty url are ignored.
				if (mAdList != null) {
					AdEnitity ad = mAdList.get(position);
					if (ad != null && !StringUtil.isEmpty(ad.getUrl())) {
						Intent it;
						switch (ad.getAdtype()) {
						case 1:// 商家
							it = new Intent(MainActivity.this,
									ShopDetailActivity.class);
							it.putExtra("id", ad.getUrl());
							startActivity(it);
							break;
						case 0:// 普通网页
							it = new Intent(MainActivity.this,
									MainWebViewActivity.class);
							it.putExtra("title", ad.getAd_name());
							it.putExtra("url", ad.getUrl());
							startActivity(it);
							break;
						case 2:// 商品
							it = new Intent(MainActivity.this,
									ProductDetailActivity.class);
							it.putExtra("id", ad.getUrl());
							startActivity(it);
							break;
						case 3:
							it = new Intent(MainActivity.this,
									MainWebViewActivity.class);
							it.putExtra("title", ad.getAd_name());
							it.putExtra("url", ad.getUrl());
							startActivity(it);
							break;
						default:
							break;
						}
					}
				}
			}
		});
		vp_broadcast.setAdapter(mViewPageAdAdapter);

		// Each indicator dot is a fixed 6 by 6 dp image with 3 dp on each side; the first dot
		// starts highlighted to match page 0.
		LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(6),
				ScreenUtil.dip2px(6));
		dotLp.setMargins(ScreenUtil.dip2px(3), 0, ScreenUtil.dip2px(3), 0);
		for (int i = 0; i < mAdList.size(); i++) {
			ImageView dot = new ImageView(this);
			if (i == 0) {
				dot.setImageResource(R.drawable.red_radio);
			} else {
				dot.setImageResource(R.drawable.ic_welcome_dot);
			}
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			mLlContainer.addView(dot, dotLp);
		}
		// Each call replaces the listener set before, so only the newest one updates the dots by
		// mCurPos.
		vp_broadcast.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((ImageView) mLlContainer.getChildAt(mCurPos))
						.setImageResource(R.drawable.ic_welcome_dot);
				((ImageView) mLlContainer.getChildAt(position))
						.setImageResource(R.drawable.red_radio);
				// mCurPos is the dot to clear on the next page change, so it must follow every
				// selection.
				mCurPos = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Only the first banner load that finds no pending switch schedules one; later loads reuse
		// the chain already running, with a 5000 ms step.
		if (!mIsSwitchAd) {
			mIsSwitchAd = true;
			sendEmptyUiMessageDelayed(MSG_SWITCH_AD, 5000);
		}
	}

	/**
	 * 设置菜单适配器
	 */
	private void setMenuAdapter() {
		// Called after every change of sMenuList by initMenuList; the grid adapter shares the
		// static list object.
		mMainMenuAdapter = new MainMenuAdapter(this, sMenuList);
		gv_menu.setAdapter(mMainMenuAdapter);
		mMainMenuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			// onClick handles every view that initView registered with this activity as its click
			// listener.
			startActivity(new Intent(this, CategoryActivity.class));
			break;
		case R.id.tv_city:
			Intent it = new Intent(this, ChangeCityActivity.class);
			// The text shown is sent as the current city, with the cached city as fallback only
			// when the view is empty.
			String city = tv_city.getText().toString();
			if (StringUtil.isEmpty(city)) {
				city = AppDataCache.getInstance().getCity();
			}
			it.putExtra("city", city);
			startActivity(it);
			break;
		case R.id.iv_login:
			String userId = AppDataCache.getInstance().getUserId();
			if (StringUtil.isEmpty(userId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, PersonalActivity.class));
			}

			break;
		case R.id.et_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.rl_no_wifi:
			// Above API level 10 (GINGERBREAD_MR1) the general settings screen opens; on older
			// versions the wireless settings screen opens.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			} else {
				startActivity(new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Exactly four entries means only the local ones are present, as after a failed menu
		// request, so positions 0 to 3 map straight to the four local screens.
		if (sMenuList.size() == 4) {// 没有网络
			switch (position) {
			case 0:
				startActivity(new Intent(this, MenuNearByActivity.class));
				break;
			case 1:
				startActivity(new Intent(this, MenuHotActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, MenuRankActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, MenuNewActivity.class));
				break;
			}
		} else {// 有网络
			// 本地的4个菜单在列表末尾，映射到4~7
			switch (position - (sMenuList.size() - 8)) {
			case 4:
				startActivity(new Intent(this, MenuNearByActivity.class));
				break;
			case 5:
				startActivity(new Intent(this, MenuHotActivity.class));
				break;
			case 6:
				startActivity(new Intent(this, MenuRankActivity.class));
				break;
			case 7:
				startActivity(new Intent(this, MenuNewActivity.class));
				break;
			default:
				// Server entries open the generic category screen with their name and id.
				Intent it = new Intent(this, MenuOtherActivity.class);
				it.putExtra("title", sMenuList.get(position).getCategory_name());
				it.putExtra("category", sMenuList.get(position).getId());
				startActivity(it);
				break;
			}
		}
	}

	/***
	 * 更新城市
	 */
	private void updateCity() {
		// Unlike initData, the cached city is shown and sent here without appending 市.
		String city = AppDataCache.getInstance().getCity();
		LogUtil.e("JIA", "-----------" + city);
		if (StringUtil.isEmpty(city)) {
			city = "韶关市";
		}
		tv_city.setText(city);
		// Success and failure are both posted to handleUiMessage, and both lead there to a fresh
		// banner and menu load.
		AsyncHttpTask.post("https://user.m.shop.example/Shop/User/updateCity",
				HttpParamHelper.getInstance().getUpdateCityRequestParm(city),
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_UPDATE_CITY_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MainActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_UPDATE_CITY_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	/**
	 * 获取轮播广播
	 */
	private void getBroadcast1() {
		// Banner ads are requested with the arguments "1" and 3, popup ads with "2" and 10, and
		// the two results go to separate message codes.
		AsyncHttpTask.post("Ad/loadAd",
				HttpParamHelper.getInstance().getAdRequestParm("1", 3),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_AD_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MainActivity.this, data, error);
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
	 * 获取弹窗广播
	 */
	private void getBroadcast2() {
		AsyncHttpTask.post("Ad/loadAd",
				HttpParamHelper.getInstance().getAdRequestParm("2", 10),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_AD_2_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MainActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_AD_2_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	/**
	 * 获取热门菜单
	 */
	private void getMenu() {
		// Only page 1 of the hot categories is requested; handleUiMessage keeps at most the first
		// four of them.
		AsyncHttpTask.post("Category/hotCategoryList", HttpParamHelper
				.getInstance().getPageOnlyRequestParm(1),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_MENU_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									MainActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_MENU_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Every branch here either finishes a pull-to-refresh, replaces list contents and rebuilds
		// an adapter, or only logs.
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_UI_UPDATE_CITY_SUCCESS:
			// Whether or not the server accepted the new city, the banner and menu are reloaded,
			// since refreshLocation emptied both lists.
			Log.e("cjlcjl", "更新城市成功");
			getBroadcast1();
			getMenu();
			break;
		case MSG_UI_UPDATE_CITY_FAILED:
			Log.e("cjlcjl", "更新城市失败");
			getBroadcast1();
			getMenu();
			break;
		case MSG_UI_MENU_SUCCESS:
			// The refresh indicator is closed only by the menu response, not by the ad responses.
			if (mPtrFrame.isRefreshing()) {
				mPtrFrame.refreshComplete();
			}
			iv_no_wifi.setVisibility(View.GONE);
			rl_no_wifi.setVisibility(View.GONE);
			mTlLoading.hide();
			// Server categories are cut to at most four and the four local entries are appended
			// after them, so the grid holds 4 to 8 items. For example, 6 parsed entries become 4
			// plus 4 local.
			List<CategoryEnitity> tempList = new ArrayList<CategoryEnitity>();
			tempList.addAll(HttpParseHelper.getInstance().parseCategoryList(
					msg.obj.toString()));
			sMenuList.clear();
			if (tempList.size() >= 4) {
				sMenuList.addAll(tempList.subList(0, 4));
			} else {
				sMenuList.addAll(tempList);
			}
			initMenuList(sMenuList.size());
			break;
		case MSG_UI_MENU_FAILED:
			if (mPtrFrame.isRefreshing()) {
				mPtrFrame.refreshComplete();
			}
			mTlLoading.hide();
			iv_no_wifi.setVisibility(View.VISIBLE);
			rl_no_wifi.setVisibility(View.VISIBLE);
			// On failure only the four local entries remain, and the no-network banner row is
			// shown so the user can open settings.
			sMenuList.clear();
			initMenuList(0);
			break;
		case MSG_UI_AD_SUCCESS:
			Log.e("cjlcjl", "获取轮播广播成功" + msg.obj.toString());
			if (msg.obj != null) {
				// The list is refilled in place and initBroadcast then rebuilds the adapter and
				// dots to match the new size.
				mAdList.clear();
				mAdList.addAll(HttpParseHelper.getInstance().parseAdList(
						msg.obj.toString()));
				initBroadcast();
			}

			break;
		case MSG_UI_AD_FAILED:
			Log.e("cjlcjl", "获取轮播广播失败");
			break;
		case MSG_UI_AD_2_SUCCESS:
			Log.e("cjlcjl", "获取弹窗广播成功" + msg.obj.toString());
			if (msg.obj != null) {
				// The popup is shown only when a parsed ad has a non-empty image and that image
				// finishes loading; the start, failure and cancel callbacks do nothing.
				mAdEnitity = HttpParseHelper.getInstance().parseAd(
						msg.obj.toString());
				if (mAdEnitity != null
						&& !StringUtil.isEmpty(mAdEnitity.getImage())) {
					ImageLoader.getInstance().loadImage(
							mAdEnitity.getImage(), new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {

								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// The popup opens only once per process because of the static
									// flag, and only if a bitmap actually arrived.
									if (loadedImage != null && mAdEnitity != null
											&& !mIsShowAd) {
										mIsShowAd = true;
										Intent it = new Intent(
												MainActivity.this,
												BroadcastActivity.class);
										it.putExtra("ad", mAdEnitity);
										sAdBitmap = loadedImage;
										startAnimationActivity(it);
										overridePendingTransition(
												R.anim.slide_in_from_bottom,
												android.R.anim.fade_out);
									}
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {

								}
							});

				}
			}

			break;
		case MSG_UI_AD_2_FAILED:
			Log.e("cjlcjl", "获取弹窗广播失败");
			break;
		case MSG_SWITCH_AD:
			// The next page is computed from the pager's current item, so a manual swipe moves the
			// starting point of the auto-scroll.
			int item = vp_broadcast.getCurrentItem();
			if (mAdList != null && mAdList.size() > 1) {
				// Advances one page and wraps to 0 after the last ad; with 3 ads the sequence is
				// 0, 1, 2, 0. The rescheduling stops once the list has one or no ads, and the next
				// load of more ads starts the cycle again.
				vp_broadcast.setCurrentItem((item + 1) % mAdList.size());
				sendEmptyUiMessageDelayed(MSG_SWITCH_AD, 5000);
			} else {
				mIsSwitchAd = false;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取定位
	 */
	private void getLocation() {
		// Continuous high-accuracy location with address lookup, active Wi-Fi scanning and mock
		// locations turned off; the interval of 1,000,000,000 ms is about 11.6 days, so after the
		// first fix few further updates come during a normal session.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(1000000000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	/**
	 * 获取城市列表
	 */
	private void getCityList() {
		// Clearing hasLocation here means refreshLocation needs a fix or city broadcast that sets
		// it again, together with this region response, before it runs.
		hasLocation = false;
		AsyncHttpTask.post("https://user.m.shop.example/Shop/System/region",
				new Hashtable<String, Object>(),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						// A failed region request leaves hasRegion false, so no located or chosen
						// city is applied until a later call succeeds.
						if (HttpErrorHelper.isRequestError(data, error)) {
						} else {
							cityData = data;
							hasRegion = true;
							refreshLocation();
						}
					}
				}, false, false, true);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null location or a non-zero error code only logs; the cached coordinates, province,
		// area and city keep their previous values.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				AppDataCache.getInstance()
						.setLongitude(amapLocation.getLongitude());
				AppDataCache.getInstance()
						.setLatitude(amapLocation.getLatitude());
				String prov = amapLocation.getProvince();
				String area = amapLocation.getDistrict();
				// The province is stored without 省 and the city without a trailing 市, so cityname
				// can be compared with region names both with and without that suffix.
				if (prov.contains("省")) {
					prov = prov.replace("省", "");
				}
				AppDataCache.getInstance().setProv(prov);
				AppDataCache.getInstance().setArea(area);
				String city = amapLocation.getCity();
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				cityname = city;
				Log.e("cjlcjl", amapLocation.getCity()
						+ amapLocation.getLongitude()
						+ amapLocation.getLatitude());
				Log.e("tag", amapLocation.getCity() + amapLocation.getLongitude()
						+ amapLocation.getLatitude());
				hasLocation = true;
				refreshLocation();
			} else {
				// 显示错误信息，ErrCode是错误码，errInfo是错误信息
				Log.e("cjlcjl", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
				Log.e("tag", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}

	/**
	 * 刷新定位
	 */
	private void refreshLocation() {
		// Runs only once both the city name and the region list are present, whichever arrives
		// last triggers it.
		if (hasLocation && hasRegion) {

			// A city equal to the last one recorded is skipped, so repeated fixes in the same city
			// do not reset the screen.
			if (!cityname.equals(AppDataCache.getInstance()
					.getPreLocationCity())) {
				boolean selectOne = false;
				List<RegionEnitity> temp = HttpParseHelper.getInstance()
						.parseRegionList(cityData);
				for (int i = 0; i < temp.size(); i++) {
					// A match needs an open region (is_open equal to 1) named either cityname or
					// cityname plus 市. If nothing matches, the cached city stays unchanged.
					if (temp.get(i).getIs_open() == 1
							&& (cityname.equals(temp.get(i).getRegion_name()) || (cityname + "市")
									.equals(temp.get(i).getRegion_name()))) {
						selectOne = true;
					}
				}
				if (selectOne) {
					AppDataCache.getInstance().setCity(cityname);
					AddressHelper.getInstance().setCityId(this, cityname);
					updateCity();

					// The menu and banner are emptied at once so old content from the previous
					// city is not shown while updateCity's callback reloads them.
					sMenuList.clear();
					if (mMainMenuAdapter != null) {
						mMainMenuAdapter.notifyDataSetChanged();
					}

					mAdList.clear();
					if (mViewPageAdAdapter != null) {
						mViewPageAdAdapter.notifyDataSetChanged();
					}
				}
			}
			// The city is recorded even when it matched no open region, so the same city is not
			// checked again on the next call.
			AppDataCache.getInstance().setPreLocationCity(cityname);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and the location client is stopped and destroyed here,
		// which ends the work started in onCreate.
		if (mCityReceiver != null) {
			unregisterReceiver(mCityReceiver);
		}
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
	}

	/**
	 * Inner, non-static receiver, so it reads and writes this activity's fields and views
	 * directly.
	 */
	public class CityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastAction.ACTION_UPDATE_CITY_SUCCESS)) {
				// A manually chosen city is treated like a located one and goes through the same
				// open-region check; like a located one it is kept without 市.
				cityname = intent.getStringExtra("city");
				if (cityname.endsWith("市")) {
					cityname = cityname.substring(0, cityname.length() - 1);
				}
				// A chosen city counts as a fix, but it is applied only if the region list has
				// also arrived and it differs from the last recorded city.
				hasLocation = true;
				refreshLocation();
			} else if (intent.getAction().equals(
					BroadcastAction.ACTION_LOGIN_OUT)
					|| intent.getAction()
							.equals(BroadcastAction.ACTION_LOGIN)) {
				// Login and logout share one branch: the icon is chosen again from whether the
				// cached user id is empty, just as initData does.
				String userId = AppDataCache.getInstance().getUserId();
				if (StringUtil.isEmpty(userId)) {
					iv_login.setImageResource(R.drawable.ic_menu_login);
				} else {
					iv_login.setImageResource(R.drawable.ic_menu_setting);
				}
			}

		}
	}
}
