/*
 * Shows the logged-in user's own shop on a management screen. On creation it reads the shop id
 * from the app cache and starts two separate requests, one for shop details and one for banner
 * images. Each network callback wraps its outcome in a Message and posts it, so all view updates
 * happen in handleUiMessage. The parsed detail entity and the banner list are kept in fields that
 * the click handlers, pager listeners and picture dialog read later. Saving changes in the edit
 * screen reloads the details and closes this screen.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.BannerEnitity;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.data.enitity.ShopDetailEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.activity.main.CheckMapActivity;
import com.selnorex.ui.activity.product.ProductManageActivity;
import com.selnorex.ui.adapter.ViewPageBannerAdapter;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.PictureBrowserDialog;

import java.util.ArrayList;
import java.util.List;

/*
 *    "店铺管理界面"
 */
public class ShopManageActivity extends BaseWorkerFragmentActivity {

	private ImageView iv_back;
	private TextView tv_title;

	private RelativeLayout rl_shop;
	private TextView tv_number;
	private TextView tv_star;
	private TextView tv_name;
	private TextView tv_like;
	private TextView tv_normal;
	private TextView tv_unlike;
	private TextView tv_detail;
	private TextView tv_product;
	private TextView tv_map;
	private TextView tv_telephone;
	private TextView tv_weixin_copy;
	private TextView tv_info;
	private TextView tv_weixin;
	private TextView tv_weixin_number;
	private TextView tv_introduce;

	private TipsLayout mTlLoading;
	private Button btn_update;
	private ViewPager vp_broadcast;
	private ImageView iv_name;// 认证图标

	private ViewPageBannerAdapter mViewPageBannerAdapter;

	/**
	 * Stays empty until initData replaces it with the cached user's shop id; both request methods
	 * and the product screen use it.
	 */
	private String mShopId = "";// 店铺ID
	private ShopDetailEnitity mShopDetailEnitity;// 店铺信息实体类
	/**
	 * Created once in initData and afterwards only cleared and refilled in place, so the anonymous
	 * listeners that read this field always see the latest banners.
	 */
	private List<BannerEnitity> mDataList;

	private PictureBrowserDialog mPictureBrowserDialog;

	/**
	 * Values for Message.what, one per outcome of the two requests; handleUiMessage switches on
	 * them.
	 */
	private final static int MSG_UI_DETAIL_FAILED = 1;
	private final static int MSG_UI_DETAIL_SUCCESS = 2;
	private final static int MSG_UI_SHOP_BANNER_FAILED = 9;
	private final static int MSG_UI_SHOP_BANNER_SUCCESS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout must be set before initView looks up views, and initView must run before
		// initData, which writes to those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_manage);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);

		rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
		vp_broadcast = (ViewPager) findViewById(R.id.vp_image);
		tv_number = (TextView) findViewById(R.id.tv_number);
		iv_name = (ImageView) findViewById(R.id.iv_name);
		tv_star = (TextView) findViewById(R.id.tv_star);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_unlike = (TextView) findViewById(R.id.tv_unlike);
		iv_name.setOnClickListener(this);

		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_detail.setOnClickListener(this);
		tv_product.setOnClickListener(this);

		tv_map = (TextView) findViewById(R.id.tv_map);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_weixin_copy = (TextView) findViewById(R.id.tv_weixin_copy);
		btn_update = (Button) findViewById(R.id.btn_update);

		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_weixin_number = (TextView) findViewById(R.id.tv_weixin_number);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);

		tv_map.setOnClickListener(this);
		btn_update.setOnClickListener(this);

		mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
		// Tapping the failure area retries both requests, because a failure in either one leads to
		// the same failed state.
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int btnId) {

				switch (btnId) {
				case R.id.layout_load_faile:
					mTlLoading.show(TipsLayout.STATE_LOADING);
					getShopDetail();
					getShopBanner();
					break;
				}

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		tv_title.setText("店铺管理");

		if (mDataList == null) {
			mDataList = new ArrayList<BannerEnitity>();
		}

		// The shop header takes one third of the screen height, for example 640 px on a 1920 px
		// tall screen.
		ViewGroup.LayoutParams lp = rl_shop.getLayoutParams();
		lp.height = ScreenUtil.getScreenHeight() / 3;
		rl_shop.setLayoutParams(lp);

		mShopId = AppDataCache.getInstance().getUserEnitity().getShop_id();
		// Loading state stays until a success message hides it; a later failure from either
		// request shows the failed state again.
		mTlLoading.show(TipsLayout.STATE_LOADING);
		getShopDetail();

		getShopBanner();

		// setCompoundDrawables draws only within the bounds set on the drawable, so each icon gets
		// explicit dp-based bounds (20 dp for the star, 24 dp for the others).
		Drawable star = getResources().getDrawable(R.drawable.ic_shop_star_like);
		star.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
		tv_star.setCompoundDrawables(null, star, null, null);

		Drawable map = getResources().getDrawable(R.drawable.ic_shop_map);
		map.setBounds(0, 0, ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
		tv_map.setCompoundDrawables(null, map, null, null);

		Drawable weixin_copy = getResources().getDrawable(R.drawable.ic_shop_copy);
		weixin_copy.setBounds(0, 0, ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
		tv_weixin_copy.setCompoundDrawables(null, weixin_copy, null, null);

		Drawable telephone = getResources().getDrawable(R.drawable.ic_shop_telephone);
		telephone.setBounds(0, 0, ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
		tv_telephone.setCompoundDrawables(null, telephone, null, null);

		tv_detail.setSelected(true);

	}

	// 初始化店铺
	private void initShop() {
		// Must only run after mShopDetailEnitity has been parsed and is non-null; handleUiMessage
		// guarantees this.
		tv_name.setText(mShopDetailEnitity.getShop_name());
		// The verified-shop icon is shown only when is_entity equals 1 and hidden for any other
		// value.
		if (mShopDetailEnitity.getIs_entity() == 1) {
			iv_name.setVisibility(View.VISIBLE);
		} else {
			iv_name.setVisibility(View.GONE);
		}
		// Concatenating with an empty string hands setText a CharSequence, whatever type the
		// getter returns.
		tv_star.setText(mShopDetailEnitity.getTotalLike() + "");
		tv_like.setText(mShopDetailEnitity.getEvaluate1() + "");
		tv_normal.setText(mShopDetailEnitity.getEvaluate2() + "");
		tv_unlike.setText(mShopDetailEnitity.getEvaluate3() + "");
		tv_info.setText(mShopDetailEnitity.getPromotion());
		tv_introduce.setText(mShopDetailEnitity.getShop_description());

		// Masks the last two characters of the WeChat id: "abcdef123" becomes "abcdef1**", and an
		// empty id or one shorter than two characters shows just "**".
		String weixin = "**";
		if (!StringUtil.isEmpty(mShopDetailEnitity.getWeixin()) && mShopDetailEnitity.getWeixin().length() >= 2) {
			weixin = mShopDetailEnitity.getWeixin().substring(0, mShopDetailEnitity.getWeixin().length() - 2) + "**";
		}
		// Long masked ids are cut to ten characters plus "...", so a 16-character result is shown
		// as 13 characters.
		if (weixin.length() >= 15) {
			weixin = weixin.substring(0, 10) + "...";
		}
		tv_weixin.setText(weixin);

		tv_weixin_number.setText("(加微信" + mShopDetailEnitity.getWeixin_click() + "次)");
	}

	/**
	 * 初始化轮播图
	 */
	private void initImage() {

		// The counter starts at the first page; with no banners it reads "1/0".
		tv_number.setText("1/" + mDataList.size());

		// A new adapter is built on every banner success and replaces the previous one on the
		// pager.
		mViewPageBannerAdapter = new ViewPageBannerAdapter(mDataList);
		mViewPageBannerAdapter.setIAdapterClickListener(new IAdapterClickListener() {

			@Override
			public void adapterClick(int id, int position) {
				// URLs are collected at tap time from the current list, and the dialog opens at
				// the tapped position; it is kept in a field so onDestroy can dismiss it.
				List<String> imageUrls = new ArrayList<String>();
				for (int i = 0; i < mDataList.size(); i++) {
					imageUrls.add(mDataList.get(i).getImage());
				}
				mPictureBrowserDialog = new PictureBrowserDialog(ShopManageActivity.this, imageUrls, position);
				mPictureBrowserDialog.show();
			}

		});
		vp_broadcast.setAdapter(mViewPageBannerAdapter);
		vp_broadcast.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// ViewPager positions start at zero, so one is added for the label, for example
				// page 2 of 5 for position 1.
				tv_number.setText((position + 1) + "/" + mDataList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_product:
			Intent it = new Intent(this, ProductManageActivity.class);
			// The product screen receives the shop id under the extra key "id".
			it.putExtra("id", mShopId);
			startActivity(it);
			break;
		case R.id.iv_name:
			showToast("已认证实体店");
			break;
		case R.id.tv_map:
			// Taps before the details have loaded are ignored, since the map needs the address and
			// coordinates.
			if (mShopDetailEnitity == null) {
				break;
			}
			MapEnitity mMapEnitity = new MapEnitity();
			mMapEnitity.setAddress(mShopDetailEnitity.getAddress());
			mMapEnitity.setLat(mShopDetailEnitity.getLatitude());
			mMapEnitity.setLon(mShopDetailEnitity.getLongitude());
			mMapEnitity.setTitle(mShopDetailEnitity.getShop_name());
			Intent intent = new Intent(this, CheckMapActivity.class);// 地图
			intent.putExtra("map", mMapEnitity);
			startActivity(intent);
			break;
		case R.id.btn_update:
			if (mShopDetailEnitity != null) {
				// Request code 1 is the one onActivityResult reacts to; nothing happens until the
				// details have loaded.
				Intent it2 = new Intent(this, ShopManageUpdateActivity.class);
				it2.putExtra("shop", mShopDetailEnitity);
				startActivityForResult(it2, 1);
			}
			break;
		case R.id.iv_shop:
			List<String> imageUrls = new ArrayList<String>();
			imageUrls.add(mShopDetailEnitity.getImage());
			mPictureBrowserDialog = new PictureBrowserDialog(this, imageUrls, 0);
			mPictureBrowserDialog.show();
			break;
		}
	}

	/**
	 * 获取店铺详情
	 */
	private void getShopDetail() {
		// GET with the shop id; the callback only builds a Message and posts it through
		// sendUiMessage, leaving all view work to handleUiMessage.
		AsyncHttpTask.get("Shop/shopDetail", HttpParamHelper.getInstance().getIdRequestParm(mShopId), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {

				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_DETAIL_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ShopManageActivity.this, data, error);
					sendUiMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UI_DETAIL_SUCCESS;
					msg.obj = data;
					sendUiMessage(msg);
				}
			}
		}, false, false, true);
	}

	/**
	 * 获取店铺轮播图
	 */
	private void getShopBanner() {
		// POST with the shop id and page 0, so only the first page of banners is requested.
		AsyncHttpTask.post("Shop/showBanner", HttpParamHelper.getInstance().getIdPageRequestParm(mShopId, 0), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {

				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_SHOP_BANNER_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ShopManageActivity.this, data, error);
					sendUiMessage(msg);
				} else {
					// A missing or empty body is turned into an empty string, so msg.obj is a
					// String when the handler calls toString on it.
					if (StringUtil.isEmpty(data)) {
						data = "";
					}
					Message msg = new Message();
					msg.obj = data;
					msg.what = MSG_UI_SHOP_BANNER_SUCCESS;
					sendUiMessage(msg);
				}
			}
		}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Base handling runs first; the switch below handles only this screen's four message
		// codes.
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_UI_DETAIL_FAILED:
			Log.e("cjlcjl", "获取详情失败");
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_DETAIL_SUCCESS:
			Log.e("cjlcjl", "获取详情成功");
			mTlLoading.hide();
			Log.e("cjlcjl", msg.obj.toString());
			// 解析结果
			mShopDetailEnitity = HttpParseHelper.getInstance().parserResponse(msg.obj.toString(), ShopDetailEnitity.class, "return");
			if (mShopDetailEnitity == null) {
				mTlLoading.show(TipsLayout.STATE_FAILED);
				return;
			}
			// 更新详情
			initShop();
			break;
		case MSG_UI_SHOP_BANNER_FAILED:
			// A banner failure shows the same failed view as a detail failure, so one retry tap
			// reloads both.
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_SHOP_BANNER_SUCCESS:
			// Clearing and refilling keeps the same list object that the adapter and listeners
			// hold.
			mDataList.clear();
			mDataList.addAll(HttpParseHelper.getInstance().parseShopBannerList(msg.obj.toString()));
			mTlLoading.hide();
			initImage();

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1, which comes from the edit screen, triggers anything.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Starts a detail reload and then closes this screen right away.
				mTlLoading.show(TipsLayout.STATE_LOADING);
				getShopDetail();
				finish();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog that is still showing is dismissed and the reference dropped, so the activity's
		// window is not left attached to an open dialog.
		if (mPictureBrowserDialog != null && mPictureBrowserDialog.isShowing()) {
			mPictureBrowserDialog.dismiss();
			mPictureBrowserDialog = null;
		}
	}

}
