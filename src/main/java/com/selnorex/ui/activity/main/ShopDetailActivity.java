/*
 * Shows one shop's detail page. It reads the shop id from the launching intent, requests the shop
 * detail and its banner images side by side, then fills in the name, rating counts, masked WeChat
 * id, promotion text and a swipeable image pager. Request callbacks mostly post numbered messages
 * through sendUiMessage, and handleUiMessage applies them on the page. That makes
 * mShopDetailEnitity, mDataList, mCommentType and mIsCollect the state shared between click
 * handlers, request methods and that handler. Clicks drive collecting, rating, sharing, copying
 * the WeChat id, calling, the map and the product list, and several of these are refused when the
 * cached own-shop id equals mShopId.
 */
package com.selnorex.ui.activity.main;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.LogUtil;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.BannerEnitity;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.data.enitity.ShopDetailEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.business.ShareHelper;
import com.selnorex.logic.business.WechatHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ISelectItemListener;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.adapter.ViewPageBannerAdapter;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.PictureBrowserDialog;
import com.selnorex.ui.widget.dialog.SelectItemDialog;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The page ShopDetail
 * 
 */
public class ShopDetailActivity extends BaseWorkerFragmentActivity {

	/**
	 * Message codes carried from request callbacks to handleUiMessage. Most requests have a
	 * failed/success pair, and code 13 is shared by the detail and banner requests when the helper
	 * reports the shop as not found.
	 */
	private static final int MSG_UI_DETAIL_FAILED = 1;
	private static final int MSG_UI_DETAIL_SUCCESS = 2;
	private static final int MSG_UI_COLLECT_FAILED = 3;
	private static final int MSG_UI_COLLECT_SUCCESS = 4;
	private static final int MSG_UI_COMMENT_FAILED = 5;
	private static final int MSG_UI_COMMENT_SUCCESS = 6;
	private static final int MSG_UI_CANCEL_COLLECT_FAILED = 7;
	private static final int MSG_UI_CANCEL_COLLECT_SUCCESS = 8;
	private static final int MSG_UI_SHOP_BANNER_FAILED = 9;
	private static final int MSG_UI_SHOP_BANNER_SUCCESS = 10;
	private static final int MSG_UI_CLICK_WEIXIN_FAILED = 11;
	private static final int MSG_UI_CLICK_WEIXIN_SUCCESS = 12;
	private static final int MSG_UI_CLICK_NOT_FOUND = 13;

	/**
	 * iv_name is made visible only when the detail's is_entity equals 1, and tapping it shows a
	 * toast. iv_slide_collect mirrors the collected state set in initCollectStatus.
	 */
	private ImageView iv_back,// back
			iv_name,// is entity shop
			iv_slide_collect;// the icon has collected

	private TextView tv_title;// title <strong>店铺 </strong>

	/**
	 * tv_number shows "current/total" for the banner pager; it is set to "1/n" in initImage and
	 * updated on every page change.
	 */
	private TextView tv_name,// <strong>shop name</strong>
			tv_number,// <strong>1/3</strong>
			tv_like,// 12
			tv_normal,// 0
			tv_unlike,// 12
			tv_star,// 12
			tv_info,// promotion
			tv_text_weixin,// masked weixin, e.g. abc**
			tv_weixin_number;// (加微信20次)

	private TextView tv_share,// <span>分享</span>
			tv_collect,// <span>收藏</span>
			tv_weixin,// <span>微信</span>
			tv_product_list;// <span>商品列表</span>

	private TextView tv_detail,// <strong>店铺详情 </strong>
			tv_product;// <strong>商品详情 </strong>

	private TextView tv_map,// <span>地图</span>
			tv_telephone,// <span>电话</span>
			tv_weixin_copy;// <span>微信复制</span>

	private TextView tv_introduce;// shop introduce

	/**
	 * The pager's adapter is rebuilt from mDataList each time banner data arrives.
	 */
	private ViewPager vp_broadcast;// the image broadcast page
	private RelativeLayout rl_shop;// the rl_shop layout

	private TipsLayout mTlLoading;// the loading tips
	/**
	 * initBottom toggles these as a pair: either ll_content and the view_cache overlay are visible
	 * with the handle hidden, or only ll_handle is shown.
	 */
	private LinearLayout ll_content;// the tools icon
	private LinearLayout ll_handle;// the tools icon show the handle
	private View view_cache;// the cache for close bottom tool

	private RelativeLayout rl_like;// like
	private RelativeLayout rl_normal;// normal
	private RelativeLayout rl_unlike;// unlike

	/**
	 * Read from the intent extra "id" in initData. It is sent with every request and compared with
	 * the cached own-shop id to refuse actions on one's own shop.
	 */
	private String mShopId = "";// the shopId
	/**
	 * Set by comment() before its request starts and read when the success message arrives to pick
	 * which counter to bump. A second rating tap before the first reply overwrites it.
	 */
	private int mCommentType = 1;// 1 like 2 normal 3 unlike
	/**
	 * Created once in initData and then kept. Banner success clears and refills this same list,
	 * and both the adapter's click handler and the page listener read it at the time of the event.
	 */
	private List<BannerEnitity> mDataList;// the banner image list
	private ViewPageBannerAdapter mViewPageBannerAdapter;// the image broadcast adapter
	/**
	 * Stays null until a detail response is parsed successfully. It is also null when parsing
	 * returns nothing, in which case the failure state is shown.
	 */
	private ShopDetailEnitity mShopDetailEnitity;// shop detail enitity
	private PictureBrowserDialog mPictureBrowserDialog;// the image detail dialog
	/**
	 * Built in initShop from the city id and shop id, and passed to the share calls.
	 */
	private String mShareUrl = "";// the share url
	/**
	 * True while a collect or cancel-collect request is in flight, so further taps on the star or
	 * collect button are ignored. It is reset in those requests' onFinish, or at once when the
	 * own-shop check refuses the action.
	 */
	private boolean mIsCollect = false;// whether is requet the collect

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView looks up views in the inflated layout, and initData then
		// configures those views and starts the requests.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();
	}

	private void initView() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Every view given this listener is routed by id in onClick, so a view added here needs a
		// matching case there.
		iv_back.setOnClickListener(this);

		rl_shop = (RelativeLayout) findViewById(R.id.rl_shop);
		vp_broadcast = (ViewPager) findViewById(R.id.vp_image);
		tv_number = (TextView) findViewById(R.id.tv_number);

		iv_name = (ImageView) findViewById(R.id.iv_name);
		tv_star = (TextView) findViewById(R.id.tv_star);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_name.setOnClickListener(this);

		rl_like = (RelativeLayout) findViewById(R.id.rl_like);
		rl_normal = (RelativeLayout) findViewById(R.id.rl_normal);
		rl_unlike = (RelativeLayout) findViewById(R.id.rl_unlike);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_unlike = (TextView) findViewById(R.id.tv_unlike);
		tv_star.setOnClickListener(this);// star is same with collect
		rl_like.setOnClickListener(this);
		rl_normal.setOnClickListener(this);
		rl_unlike.setOnClickListener(this);

		mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_handle = (LinearLayout) findViewById(R.id.ll_handle);
		ll_handle.setOnClickListener(this);
		view_cache = findViewById(R.id.view_cache);

		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		iv_slide_collect = (ImageView) findViewById(R.id.iv_slide_collect);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_product_list = (TextView) findViewById(R.id.tv_product_list);
		view_cache.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
		tv_product_list.setOnClickListener(this);

		tv_detail = (TextView) findViewById(R.id.tv_detail);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_detail.setOnClickListener(this);
		tv_product.setOnClickListener(this);

		tv_map = (TextView) findViewById(R.id.tv_map);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		tv_weixin_copy = (TextView) findViewById(R.id.tv_weixin_copy);

		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_text_weixin = (TextView) findViewById(R.id.tv_text_weixin);
		tv_weixin_number = (TextView) findViewById(R.id.tv_weixin_number);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);

		tv_map.setOnClickListener(this);
		tv_telephone.setOnClickListener(this);
		tv_weixin_copy.setOnClickListener(this);

		// Only the load-failed button is handled; tapping it restarts both requests.
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int btnId) {
				switch (btnId) {
				case R.id.layout_load_faile:
					// STATE_LOADING is used before requests start and STATE_FAILED on failures, so
					// retrying goes back to the loading state and asks for both detail and banner again.
					mTlLoading.show(TipsLayout.STATE_LOADING);
					getShopDetail();
					getShopBanner();
					break;
				default:
					break;
				}
			}

		});

	}

	private void initData() {

		tv_title.setText("店铺详情");

		// The list object is kept across banner reloads, so the adapter and listeners always see
		// the current contents.
		if (mDataList == null) {
			mDataList = new ArrayList<BannerEnitity>();
		}

		ViewGroup.LayoutParams lp = rl_shop.getLayoutParams();
		// Banner area height is two thirds of the screen width; for example, a 1080 px wide screen
		// gives 1080 * 2 / 3 = 720 px.
		lp.height = ScreenUtil.getScreenWidth() * 2 / 3;
		rl_shop.setLayoutParams(lp);

		// setCompoundDrawables draws nothing unless the drawable has bounds, so each icon is given
		// explicit bounds first: 24 dp for the contact icons and 30 dp for the bottom tool icons.
		Drawable weixin_copy = getResources().getDrawable(R.drawable.ic_shop_copy);
		weixin_copy.setBounds(0, 0, ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
		tv_weixin_copy.setCompoundDrawables(null, weixin_copy, null, null);

		Drawable map = getResources().getDrawable(R.drawable.ic_shop_map);
		map.setBounds(0, 0, ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
		tv_map.setCompoundDrawables(null, map, null, null);

		Drawable telephone = getResources().getDrawable(R.drawable.ic_shop_telephone);
		telephone.setBounds(0, 0, ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
		tv_telephone.setCompoundDrawables(null, telephone, null, null);

		Drawable share = getResources().getDrawable(R.drawable.ic_slide_share);
		share.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
		tv_share.setCompoundDrawables(null, share, null, null);

		Drawable collect = getResources().getDrawable(R.drawable.ic_slide_collect);
		collect.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
		tv_collect.setCompoundDrawables(null, collect, null, null);

		Drawable weixin = getResources().getDrawable(R.drawable.ic_slide_weixin);
		weixin.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
		tv_weixin.setCompoundDrawables(null, weixin, null, null);

		Drawable product_list = getResources().getDrawable(R.drawable.ic_slide_product);
		product_list.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
		tv_product_list.setCompoundDrawables(null, product_list, null, null);

		tv_detail.setSelected(true);
		
		// getStringExtra returns null when the extra is absent, and that value then goes into
		// every request.
		mShopId = getIntent().getStringExtra("id");
		
		// Detail and banner are requested in parallel; the detail's success hides the loading
		// layout, the banner's only once the detail is there, and either failure shows the failure
		// state.
		mTlLoading.show(TipsLayout.STATE_LOADING);
		getShopDetail();
		getShopBanner();

	}

	/**
	 * intilize the shop info
	 */
	private void initShop() {

		// An is_open value of "0" closes the page with a toast, and none of the views are filled.
		if ("0".equals(mShopDetailEnitity.getIs_open())) {
			showToast("商铺已被下架");
			finish();
		} else {
			String cityId = AppDataCache.getInstance().getCityId();
			if (StringUtil.isEmpty(cityId)) {
				cityId = "90";
			}
			String url = "http://" + cityId + ".m.shopsite.example/Shop/";
			mShareUrl = url + "Shop/shopShare.html?id=" + mShopDetailEnitity.getId();

			tv_name.setText(mShopDetailEnitity.getShop_name());
			if (mShopDetailEnitity.getIs_entity() == 1) {
				iv_name.setVisibility(View.VISIBLE);
			} else {
				iv_name.setVisibility(View.GONE);
			}
			// Concatenating with an empty string turns each count into a String before setText.
			tv_star.setText("" + mShopDetailEnitity.getTotalLike());
			tv_like.setText("" + mShopDetailEnitity.getEvaluate1());
			tv_normal.setText("" + mShopDetailEnitity.getEvaluate2());
			tv_unlike.setText("" + mShopDetailEnitity.getEvaluate3());
			tv_info.setText(mShopDetailEnitity.getPromotion());
			tv_introduce.setText(mShopDetailEnitity.getShop_description());
			LogUtil.e("devtag", mShopDetailEnitity.getWeixin());
			String weixin = "";
			// The last two characters are replaced by "**", so "wxid88" shows as "wxid**" and "ab"
			// shows as "**". Null, empty or one-character ids also become "**".
			if (!StringUtil.isEmpty(mShopDetailEnitity.getWeixin()) && mShopDetailEnitity.getWeixin().length() >= 2) {
				weixin = mShopDetailEnitity.getWeixin().substring(0, mShopDetailEnitity.getWeixin().length() - 2) + "**";
			} else {
				weixin = "**";
			}
			// A masked text of 15 or more characters is cut to its first 10 plus "...". For
			// example, a 16-character result is shown as 13 characters.
			if (weixin.length() >= 15) {
				weixin = weixin.substring(0, 10) + "...";
			}
			tv_text_weixin.setText(weixin);
			tv_weixin_number.setText("(加微信" + mShopDetailEnitity.getWeixin_click() + "次)");
			// The collected state comes from isLike equal to 1; any other value draws the
			// uncollected icons.
			initCollectStatus(mShopDetailEnitity.getIsLike() == 1);
		}

	}

	private void initImage() {

		// With an empty list the counter reads "1/0".
		tv_number.setText("1/" + mDataList.size());

		// A new adapter is created on each call. Tapping an image gathers every banner URL in list
		// order and opens the browser dialog at the tapped position; the dialog is kept in a field
		// so onDestroy can dismiss it.
		mViewPageBannerAdapter = new ViewPageBannerAdapter(mDataList);
		mViewPageBannerAdapter.setIAdapterClickListener(new IAdapterClickListener() {

			@Override
			public void adapterClick(int id, int position) {
				List<String> imageUrls = new ArrayList<String>();
				for (int i = 0; i < mDataList.size(); i++) {
					imageUrls.add(mDataList.get(i).getImage());
				}
				mPictureBrowserDialog = new PictureBrowserDialog(ShopDetailActivity.this, imageUrls, position);
				mPictureBrowserDialog.show();
			}
		});
		vp_broadcast.setAdapter(mViewPageBannerAdapter);
		vp_broadcast.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pager positions start at 0, so the first page shows as "1/n".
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

	/**
	 * initialize the collect status
	 * 
	 * @param IsCollect
	 */
	private void initCollectStatus(boolean IsCollect) {

		// Refreshes the count from the entity first, because the collect and cancel handlers
		// change totalLike just before calling this.
		tv_star.setText("" + mShopDetailEnitity.getTotalLike());

		// The collected state uses the liked star icon at 20 dp, the have-collected tool icon at
		// 30 dp with the text "取消收藏", and the same icon in iv_slide_collect. The other branch
		// restores the plain icons and the text "收藏".
		if (IsCollect) {

			Drawable shop = getResources().getDrawable(R.drawable.ic_shop_star_like);
			shop.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
			tv_star.setCompoundDrawables(null, shop, null, null);

			Drawable collect = getResources().getDrawable(R.drawable.ic_slide_have_collect);
			collect.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
			tv_collect.setCompoundDrawables(null, collect, null, null);
			tv_collect.setText("取消收藏");

			iv_slide_collect.setImageResource(R.drawable.ic_slide_have_collect);

		} else {

			Drawable shop = getResources().getDrawable(R.drawable.ic_shop_star_unlike);
			shop.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
			tv_star.setCompoundDrawables(null, shop, null, null);

			Drawable collect = getResources().getDrawable(R.drawable.ic_slide_collect);
			collect.setBounds(0, 0, ScreenUtil.dip2px(30), ScreenUtil.dip2px(30));
			tv_collect.setCompoundDrawables(null, collect, null, null);
			tv_collect.setText("收藏");

			iv_slide_collect.setImageResource(R.drawable.ic_slide_collect);

		}

	}

	/**
	 * initialize the bottom tools
	 * 
	 * @param close
	 *            true close,false open
	 */
	private void initBottom(boolean close) {
		// true hides the tool panel and overlay and shows the handle; false does the reverse.
		if (close) {
			ll_content.setVisibility(View.GONE);
			view_cache.setVisibility(View.GONE);
			ll_handle.setVisibility(View.VISIBLE);
		} else {
			ll_content.setVisibility(View.VISIBLE);
			view_cache.setVisibility(View.VISIBLE);
			ll_handle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		Intent it;

		// Routes every click registered in initView by view id. Most cases read
		// mShopDetailEnitity, which is set only after the detail message has been handled.
		switch (v.getId()) {
		case R.id.view_cache:
			initBottom(true);
			break;
		case R.id.tv_star:
		case R.id.tv_collect:
			// The flag and disabled buttons block a second request while one is pending; the tool
			// panel is closed as well.
			if (!mIsCollect) {
				mIsCollect = true;
				tv_star.setEnabled(false);
				tv_collect.setEnabled(false);
				initBottom(true);
				String shopId = AppDataCache.getInstance().getShopId();
				// Refuses when the logged-in user's cached shop id equals this shop. No request is
				// sent in that case, so the flag and buttons are restored here.
				if (!StringUtil.isEmpty(shopId) && shopId.equals(mShopId)) {
					showToast("不可以收藏自己的店铺");
					mIsCollect = false;
					tv_star.setEnabled(true);
					tv_collect.setEnabled(true);
				} else {
					// isLike is changed only by the success messages, so a failed request leaves
					// the same action for the next tap.
					if (mShopDetailEnitity.getIsLike() == 0) {
						collect();
					} else {
						cancelCollect();
					}
				}
			}
			break;
		case R.id.ll_handle:
			initBottom(false);
			break;
		case R.id.tv_share:
			initBottom(true);
			// Dialog positions follow this list: 0 shares to a WeChat chat (last argument false)
			// and 1 shares to the timeline (last argument true).
			List<String> items = new ArrayList<String>();
			items.add("微信");
			items.add("朋友圈");
			SelectItemDialog selectItemDialog = new SelectItemDialog(this, new ISelectItemListener() {

				@Override
				public void onSelectItem(int position) {
					switch (position) {
					case 0:
						// 微信
						if (!WechatHelper.get(ShopDetailActivity.this).checkWXAppISInstalled()) {
							List<String> items = new ArrayList<String>();
							items.add("立即前往下载");
							SelectItemDialog selectItemDialog = new SelectItemDialog(ShopDetailActivity.this, new ISelectItemListener() {

								@Override
								public void onSelectItem(int position) {
									Uri uri = Uri.parse("market://details?id=com.tencent.mm");
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
								}
							});
							selectItemDialog.setListItem(items);
							selectItemDialog.setTitle("检测到你的手机还没有安装微信,是否现在安装?");
							selectItemDialog.setCanceledOnTouchOutside(true);
							selectItemDialog.show();
						} else {
							ShareHelper.getInstance().shareToWeChat(ShopDetailActivity.this, mShopDetailEnitity.getShop_name(), mShareUrl,
									mShopDetailEnitity.getShop_description(), mShopDetailEnitity.getImage(), false);
						}
						break;
					case 1:
						// 微信朋友圈

						if (!WechatHelper.get(ShopDetailActivity.this).checkWXAppISInstalled()) {
							List<String> items = new ArrayList<String>();
							items.add("立即前往下载");
							SelectItemDialog selectItemDialog = new SelectItemDialog(ShopDetailActivity.this, new ISelectItemListener() {

								@Override
								public void onSelectItem(int position) {
									Uri uri = Uri.parse("market://details?id=com.tencent.mm");
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
								}
							});
							selectItemDialog.setListItem(items);
							selectItemDialog.setTitle("检测到你的手机还没有安装微信,是否现在安装?");
							selectItemDialog.setCanceledOnTouchOutside(true);
							selectItemDialog.show();
						} else {
							ShareHelper.getInstance().shareToWeChat(ShopDetailActivity.this, mShopDetailEnitity.getShop_name(), mShareUrl,
									mShopDetailEnitity.getShop_description(), mShopDetailEnitity.getImage(), true);
						}
						break;
					case 2:
						// 微博
						ShareHelper.getInstance().shareToSina(ShopDetailActivity.this, mShopDetailEnitity.getShop_name(), mShareUrl);
						break;
					default:
						break;
					}
				}
			});
			selectItemDialog.setListItem(items);
			selectItemDialog.setTitle("分享");
			selectItemDialog.setCanceledOnTouchOutside(true);
			selectItemDialog.show();
			break;
		case R.id.tv_weixin_copy:
		case R.id.tv_weixin:
			// Requires a logged-in user and a positive weixin_total. Otherwise clickWeixin reports
			// the click, and the local counters change only when its success message arrives.
			String userId = AppDataCache.getInstance().getUserId();
			if (StringUtil.isEmpty(userId)) {
				showToast("请您先登录");
			} else {
				if(mShopDetailEnitity.getWeixin_total() <= 0){
					showToast("店家暂时休息，复制微信失败");
				}else{
					clickWeixin();
					initBottom(true);
					String shopId = AppDataCache.getInstance().getShopId();
					if (!StringUtil.isEmpty(shopId) && shopId.equals(mShopId)) {
						showToast("不可以添加自己店铺的微信");
					} else {
						// Copies the full, unmasked WeChat id to the clipboard, then offers to
						// open the app.
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(mShopDetailEnitity.getWeixin());

						TipDialog tip = new TipDialog(ShopDetailActivity.this, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.dialog_btn_sure:
									// 打开微信
									if (!WechatHelper.get(ShopDetailActivity.this).checkWXAppISInstalled()) {
										List<String> items = new ArrayList<String>();
										items.add("立即前往下载");
										SelectItemDialog selectItemDialog = new SelectItemDialog(ShopDetailActivity.this, new ISelectItemListener() {

											@Override
											public void onSelectItem(int position) {
												Uri uri = Uri.parse("market://details?id=com.tencent.mm");
												Intent it = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(it);
											}
										});
										selectItemDialog.setListItem(items);
										selectItemDialog.setTitle("检测到你的手机还没有安装微信,是否现在安装?");
										selectItemDialog.setCanceledOnTouchOutside(true);
										selectItemDialog.show();
									} else {
										// Launches the app's launcher activity by explicit
										// component; FLAG_ACTIVITY_NEW_TASK starts it in its own
										// task.
										Intent intent = new Intent();
										ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
										intent.setAction("android.intent.action.MAIN");
										intent.addCategory("android.intent.category.LAUNCHER");
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setComponent(cmp);
										startActivity(intent);
									}
									break;
								default:
									break;
								}
							}
						});
						tip.setTitle("提醒");
						tip.setMessage("店主微信号已复制，快去微信添加吧!");
						tip.setBtnSure("打开微信");
						tip.show();
					}
				}
			
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_product:
			it = new Intent(this, ProductCategoryListActivity.class);
			it.putExtra("id", mShopId);
			startActivity(it);
			break;
		case R.id.iv_name:
			showToast("已认证实体店");
			break;
		case R.id.rl_like:
			comment(1);
			break;
		case R.id.rl_normal:
			comment(2);
			break;
		case R.id.rl_unlike:
			comment(3);
			break;
		case R.id.tv_telephone:
			// userId was declared in the WeChat case above; a switch body is one scope, so it is
			// only reassigned here.
			userId = AppDataCache.getInstance().getUserId();
			if (StringUtil.isEmpty(userId)) {
				showToast("请您先登录");
			} else {
				String shopId = AppDataCache.getInstance().getShopId();
				if (!StringUtil.isEmpty(shopId) && shopId.equals(mShopId)) {
					showToast("不可以打自己店铺的电话");
				} else {
					// The call starts only after the dialog's confirm button. ACTION_CALL dials
					// directly rather than opening the dialer.
					TipDialog tip = new TipDialog(ShopDetailActivity.this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialog_btn_sure) {
								Intent intent = new Intent(Intent.ACTION_CALL);
								Uri data = Uri.parse("tel:" + mShopDetailEnitity.getPhone());
								intent.setData(data);
								startActivity(intent);
							}
						}
					});
					tip.setTitle("提醒");
					tip.setMessage("确定拨打" + mShopDetailEnitity.getPhone() + "?");
					tip.show();
				}
			}
			break;
		case R.id.tv_map:
			// Copies address, coordinates and shop name into a MapEnitity that is passed to the
			// map page as the "map" extra.
			MapEnitity mMapEnitity = new MapEnitity();
			mMapEnitity.setAddress(mShopDetailEnitity.getAddress());
			mMapEnitity.setLat(mShopDetailEnitity.getLatitude());
			mMapEnitity.setLon(mShopDetailEnitity.getLongitude());
			mMapEnitity.setTitle(mShopDetailEnitity.getShop_name());

			Intent intent = new Intent(this, CheckMapActivity.class);
			intent.putExtra("map", mMapEnitity);
			startActivity(intent);
			break;
		case R.id.tv_product_list:
			initBottom(true);
			// Opens the same product list as tv_product, with the shop id as extra "id"; this path
			// also closes the tool panel.
			it = new Intent(this, ProductCategoryListActivity.class);
			it.putExtra("id", mShopId);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/** Worker thread operate **/

	/**
	 * get the shop detail
	 */
	private void getShopDetail() {
		// Not-found is checked before the generic error, so a missing shop closes the page instead
		// of showing the retry state. On success the raw response string is posted for parsing on
		// the UI side.
		AsyncHttpTask.get("Shop/shopDetail", HttpParamHelper.getInstance().getIdRequestParm(mShopId), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				if (HttpErrorHelper.isRequestNotFound(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_CLICK_NOT_FOUND;
					sendUiMessage(msg);
				} else if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_DETAIL_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ShopDetailActivity.this, data, error);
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
	 * get the banner
	 */
	private void getShopBanner() {
		// Asks for page 0 of the shop's banners.
		AsyncHttpTask.post("Shop/showBanner", HttpParamHelper.getInstance().getIdPageRequestParm(mShopId, 0), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				if (HttpErrorHelper.isRequestNotFound(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_CLICK_NOT_FOUND;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ShopDetailActivity.this, data, error);
					sendUiMessage(msg);
				} else if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_SHOP_BANNER_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ShopDetailActivity.this, data, error);
					sendUiMessage(msg);
				} else {
					// Null or empty data is posted as an empty string, so the success message's
					// obj is never null.
					String s = StringUtil.isEmpty(data) ? "" : data;
					Message msg = new Message();
					msg.obj = s;
					msg.what = MSG_UI_SHOP_BANNER_SUCCESS;
					sendUiMessage(msg);
				}
			}

		}, false, false, true);
	}

	/**
	 * collect
	 */
	private void collect() {
		AsyncHttpTask.post("Shop/likeShop", HttpParamHelper.getInstance().getShopIdRequestParm(mShopId), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				// The in-flight flag and buttons are reset as soon as the reply arrives, before
				// the result is posted.
				mIsCollect = false;
				tv_star.setEnabled(true);
				tv_collect.setEnabled(true);
				// On failure the raw response is posted, and handleUiMessage extracts a reason
				// from it or falls back to the network error text when it is null.
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_COLLECT_FAILED;
					msg.obj = data;
					sendUiMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UI_COLLECT_SUCCESS;
					msg.obj = data;
					sendUiMessage(msg);
				}
			}
		}, false, false, true);
	}

	/**
	 * cancel collect
	 */
	private void cancelCollect() {
		// Cancel uses a different parameter helper from collect, but the same mShopId.
		AsyncHttpTask.post("Shop/delLikeShop", HttpParamHelper.getInstance().getIdsRequestParm(mShopId), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				mIsCollect = false;
				tv_star.setEnabled(true);
				tv_collect.setEnabled(true);
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_CANCEL_COLLECT_FAILED;
					msg.obj = data;
					sendUiMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UI_CANCEL_COLLECT_SUCCESS;
					msg.obj = data;
					sendUiMessage(msg);
				}
			}

		}, false, false, true);
	}

	/**
	 * comment type
	 * 
	 * @param evaluate
	 *            1 like 2 normal 3 unlike
	 */
	private void comment(int evaluate) {
		// Rating one's own shop is refused before any state changes. Otherwise mCommentType
		// records the choice so the success handler knows which counter to bump.
		String shopId = AppDataCache.getInstance().getShopId();
		if (!StringUtil.isEmpty(shopId) && shopId.equals(mShopId)) {
			showToast("不可以评价自己的店铺");
		} else {
			mCommentType = evaluate;
			AsyncHttpTask.post("Shop/evaluate", HttpParamHelper.getInstance().getShopCommentRequestParm(mShopId, evaluate),
					new HttpHandler<String>("", String.class) {

						@Override
						public void onFinish(String data, HttpError error) {
							if (HttpErrorHelper.isRequestError(data, error)) {
								Message msg = new Message();
								msg.what = MSG_UI_COMMENT_FAILED;
								msg.obj = data;
								sendUiMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = MSG_UI_COMMENT_SUCCESS;
								msg.obj = data;
								sendUiMessage(msg);
							}
						}

					}, false, false, true);
		}
	}

	/**
	 * click weixin number
	 */
	private void clickWeixin() {
		// Reports one WeChat-copy click for the shop; success updates the local click and
		// remaining counts.
		AsyncHttpTask.post("Shop/newAddWeixin", HttpParamHelper.getInstance().getIdOnlyRequestParm(mShopId), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_CLICK_WEIXIN_FAILED;
					msg.obj = data;
					sendUiMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UI_CLICK_WEIXIN_SUCCESS;
					msg.obj = data;
					sendUiMessage(msg);
				}
			}

		}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// The base class handles the message first, then the codes defined above are applied.
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_UI_DETAIL_FAILED:
			Log.e("devtag", "获取详情失败");
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_DETAIL_SUCCESS:
			Log.e("devtag", "获取详情成功");
			mTlLoading.hide();
			Log.e("devtag", msg.obj.toString());
			// The detail is parsed from the "return" field of the response. If parsing returns
			// null, the failure state is shown and initShop is skipped.
			mShopDetailEnitity = HttpParseHelper.getInstance().parserResponse(msg.obj.toString(), ShopDetailEnitity.class, "return");
			if (mShopDetailEnitity == null) {
				mTlLoading.show(TipsLayout.STATE_FAILED);
			} else {
				initShop();
			}
			break;
		case MSG_UI_COLLECT_FAILED:
			// 收藏失败
			String errorReason = getString(R.string.common_text_error_net);
			if (msg.obj != null) {
				errorReason = HttpErrorHelper.getLoginErrorReason(msg.obj.toString());
			}
			showToast(errorReason);
			break;
		case MSG_UI_COLLECT_SUCCESS:
			// 收藏成功
			showToast("收藏成功");
			// Counts are adjusted locally instead of refetched; for example, totalLike 12 becomes
			// 13 with isLike 1, and initCollectStatus then redraws. The broadcast lets other
			// screens refresh their data.
			mShopDetailEnitity.setIsLike(1);
			mShopDetailEnitity.setTotalLike(mShopDetailEnitity.getTotalLike() + 1);
			initCollectStatus(true);
			sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
			break;
		case MSG_UI_COMMENT_FAILED:
			// 评价商店失败
			String errorReason2 = getString(R.string.common_text_error_net);
			if (msg.obj != null) {
				errorReason2 = HttpErrorHelper.getLoginErrorReason(msg.obj.toString());
			}
			showToast(errorReason2);
			break;
		case MSG_UI_COMMENT_SUCCESS:
			// 评价商店成功
			showToast("评价成功");
			// Uses the type saved by comment(): 1 bumps evaluate1, 2 bumps evaluate2 and 3 bumps
			// evaluate3, each shown in its own TextView.
			switch (mCommentType) {
			case 1:
				mShopDetailEnitity.setEvaluate1(mShopDetailEnitity.getEvaluate1() + 1);
				tv_like.setText(mShopDetailEnitity.getEvaluate1() + "");
				break;
			case 2:
				mShopDetailEnitity.setEvaluate2(mShopDetailEnitity.getEvaluate2() + 1);
				tv_normal.setText(mShopDetailEnitity.getEvaluate2() + "");
				break;
			case 3:
				mShopDetailEnitity.setEvaluate3(mShopDetailEnitity.getEvaluate3() + 1);
				tv_unlike.setText(mShopDetailEnitity.getEvaluate3() + "");
				break;
			default:
				break;
			}
			break;
		case MSG_UI_CANCEL_COLLECT_FAILED:
			// 取消收藏商店失败
			String errorReason3 = getString(R.string.common_text_error_net);
			if (msg.obj != null) {
				errorReason3 = HttpErrorHelper.getLoginErrorReason(msg.obj.toString());
			}
			showToast(errorReason3);
			break;
		case MSG_UI_CANCEL_COLLECT_SUCCESS:
			// 取消收藏商店成功
			showToast("取消收藏成功");
			// Mirrors the collect success in reverse: isLike 0 and totalLike minus one, for
			// example 13 becomes 12.
			mShopDetailEnitity.setIsLike(0);
			mShopDetailEnitity.setTotalLike(mShopDetailEnitity.getTotalLike() - 1);
			initCollectStatus(false);
			sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
			// Cancel also sends a second broadcast, in addition to the update broadcast.
			sendBroadcast(new Intent(BroadcastAction.ACTION_CANCEL_SHOP_SUCCESS));
			break;
		case MSG_UI_SHOP_BANNER_FAILED:
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_SHOP_BANNER_SUCCESS:
			// The list is cleared before adding, so a retry does not duplicate images; initImage
			// then builds a new adapter over the same list. The loading layout stays until the
			// detail has arrived.
			mDataList.clear();
			mDataList.addAll(HttpParseHelper.getInstance().parseShopBannerList(msg.obj.toString()));
			// If the banner arrives before the detail, the loading layout stays up, and the
			// detail's success hides it later.
			if (mShopDetailEnitity != null) {
				mTlLoading.hide();
			}
			initImage();
			break;
		case MSG_UI_CLICK_WEIXIN_FAILED:
			Log.e("devtag", "点击微信统计失败");
			break;
		case MSG_UI_CLICK_WEIXIN_SUCCESS:
			// Click count goes up and remaining total goes down; for example, a total of 1 becomes
			// 0, and the next copy tap is refused by the weixin_total check in onClick.
			mShopDetailEnitity.setWeixin_click(mShopDetailEnitity.getWeixin_click()+1);
			mShopDetailEnitity.setWeixin_total(mShopDetailEnitity.getWeixin_total()-1);
			tv_weixin_number.setText("(加微信" + mShopDetailEnitity.getWeixin_click() + "次)");
			break;
		case MSG_UI_CLICK_NOT_FOUND:
			// Shows a toast, and finish then closes the page.
			showToast("该店铺不存在");
			finish();
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The picture browser is dismissed if still showing so it does not outlive the activity's
		// window.
		if (mPictureBrowserDialog != null && mPictureBrowserDialog.isShowing()) {
			mPictureBrowserDialog.dismiss();
			mPictureBrowserDialog = null;
		}
	}

}
