/*
 * Runs a personal-center screen that shows the cached user, fetches fresh user info from the
 * server, and uses the shop, apply and read flags in that reply to decide what each shop-related
 * tap opens. Each network callback wraps its result in a Message and hands it to sendUiMessage.
 * The base class's handleUiMessage then updates fields, the cache and views, so mIsApply and
 * mIsRead stay null until the first info reply arrives. The static update flag and InfoReceiver
 * broadcasts both clear the shop id and request the info again. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.selnorex.ui.activity.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.LogFile;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.selnorex.CacheUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.UserEnitity;
import com.selnorex.data.enitity.VersionEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.ui.activity.address.AddressListActivity;
import com.selnorex.ui.activity.product.ProductBrowseListActivity;
import com.selnorex.ui.activity.product.ProductCollectListActivity;
import com.selnorex.ui.activity.product.ProductManageActivity;
import com.selnorex.ui.activity.shop.ShopAdd1Activity;
import com.selnorex.ui.activity.shop.ShopBannerActivity;
import com.selnorex.ui.activity.shop.ShopBrowseListActivity;
import com.selnorex.ui.activity.shop.ShopCollectListActivity;
import com.selnorex.ui.activity.shop.ShopManageActivity;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.util.Hashtable;

/**
 * Every clickable view registers this activity as its listener, so all taps arrive in the single
 * onClick switch below.
 */
public class PersonalActivity extends BaseWorkerFragmentActivity {

    /**
     * Set from outside this class and read in onResume, which refreshes the user info once and
     * resets the flag. Because it is static, one flag is shared by every instance.
     */
    public static boolean update = false;

    private ImageView iv_back;
    private TextView tv_title;

    private TextView tv_name;
    private TextView tv_login_out;

    private TextView tv_address;

    private TextView tv_collect_shop;
    private TextView tv_collect_product;

    private TextView tv_shop_manage;
    private TextView tv_shop_banner_manage;
    private TextView tv_product_manage;

    private TextView tv_shop_browse;
    private TextView tv_product_browse;

    private TextView tv_about_us;

    private TextView clear_cache;

    private TextView tv_reback;
    private TextView tv_version_update;

    /**
     * Taken from AppDataCache in initData; handleUiMessage later overwrites its shop id and
     * is_open values from each info reply.
     */
    private UserEnitity mUserEnitity;
    /**
     * Kept so that onDestroy can unregister the same instance that registerBroadcast registered.
     */
    private InfoReceiver mInfoReceiver;
    /**
     * Raw is_apply value from the latest info reply, or null before any reply. The shop taps treat
     * "1" as approved, "0" and "3" as pending, and "2" as failed.
     */
    private String mIsApply;
    /**
     * Raw is_read value from the latest info reply; onClick reads it only when mIsApply is "1".
     */
    private String mIsRead;

    /**
     * Each network callback posts one of these codes, and handleUiMessage switches on them.
     */
    private static final int MSG_UI_INFO_SUCCESS = 1;
    private static final int MSG_UI_INFO_FAILED = 2;
    private static final int MSG_UI_LOGIN_OUT_SUCCESS = 3;
    private static final int MSG_UI_LOGIN_OUT_FAILED = 4;
    private static final int MSG_UI_VERSION_SUCCESS = 5;
    private static final int MSG_UI_VERSION_FAILED = 6;

    private TextView view_cache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        setStatusBarTint(this);
        // initView must run before initData, because initData writes text and drawables into the
        // views it looks up; initData also starts the first info request.
        initNavigation();
        initView();
        initData();
        registerBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the shop id first means a shop-manage tap made before the reply arrives leads
        // to the shop application screen.
        if (update) {
            mUserEnitity.setShop_id("");
            getUserInfo();
            update = false;
        }
    }

    private void registerBroadcast() {
        // One receiver handles both actions; InfoReceiver tells them apart by action string.
        mInfoReceiver = new InfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS);
        filter.addAction(BroadcastAction.ACTION_CLOSE_PERSONAL);
        registerReceiver(mInfoReceiver, filter);
    }

    /**
     * Looks up every view once; tv_name, tv_title and view_cache get text only and take no clicks.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_login_out = (TextView) findViewById(R.id.tv_login_out);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_collect_shop = (TextView) findViewById(R.id.tv_collect_shop);
        tv_collect_product = (TextView) findViewById(R.id.tv_collect_product);
        tv_shop_banner_manage = (TextView) findViewById(R.id.tv_shop_banner_manage);
        tv_shop_manage = (TextView) findViewById(R.id.tv_shop_manage);
        tv_product_manage = (TextView) findViewById(R.id.tv_product_manage);
        tv_shop_browse = (TextView) findViewById(R.id.tv_shop_browse);
        tv_product_browse = (TextView) findViewById(R.id.tv_product_browse);
        tv_about_us = (TextView) findViewById(R.id.tv_about_us);
        tv_version_update = (TextView) findViewById(R.id.tv_version_update);
        tv_reback = (TextView) findViewById(R.id.tv_reback);
        clear_cache = (TextView) findViewById(R.id.clear_cache);
        view_cache = (TextView) findViewById(R.id.view_cache);

        tv_login_out.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_collect_shop.setOnClickListener(this);
        tv_collect_product.setOnClickListener(this);
        tv_shop_banner_manage.setOnClickListener(this);
        tv_shop_manage.setOnClickListener(this);
        tv_product_manage.setOnClickListener(this);
        tv_shop_browse.setOnClickListener(this);
        tv_product_browse.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        tv_version_update.setOnClickListener(this);
        tv_reback.setOnClickListener(this);
        clear_cache.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText("个人中心");
        tv_address.setText("常用收货地址");
        // Later code dereferences this without a null check, so a user entity must already be in
        // the cache when the screen opens.
        mUserEnitity = AppDataCache.getInstance().getUserEnitity();
        tv_name.setText(mUserEnitity.getPhone());
        // Placeholder counts; handleUiMessage replaces them with the counts from the info reply.
        tv_collect_shop.setText("收藏的店铺" + "(0)");
        tv_collect_product.setText("收藏的商品" + "(0)");

        // Any exception from the size lookup is printed, and the label keeps its layout text.
        try {
            view_cache.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_collect_shop);
        // setCompoundDrawables draws with the drawable's existing bounds, so each icon is sized to
        // 20dp square here before it is attached.
        drawable1.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        tv_collect_shop.setCompoundDrawables(drawable1, null, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_collect_product);
        drawable2.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
        tv_collect_product.setCompoundDrawables(drawable2, null, null, null);

        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_out:
                // Only the confirm button starts the logout request; cancel just closes the
                // dialog.
                TipDialog tip = new TipDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                loginOut();
                                break;
                            case R.id.dialog_btn_cancel:
                                break;
                        }
                    }
                });
                tip.setMessage("您确定退出登陆吗？");
                tip.show();
                break;
            case R.id.tv_address:
                Intent choice_address = new Intent(this, AddressListActivity.class);
                startActivity(choice_address);
                break;
            case R.id.tv_collect_shop:
                Intent shop = new Intent(this, ShopCollectListActivity.class);
                startActivity(shop);
                break;
            case R.id.tv_collect_product:
                Intent product = new Intent(this, ProductCollectListActivity.class);
                startActivity(product);
                break;
            case R.id.tv_shop_manage:
                // A shop id that is empty or "0" counts as no shop, and the user is sent to the
                // first step of applying for one.
                if (StringUtil.isEmpty(mUserEnitity.getShop_id()) || mUserEnitity.getShop_id().equals("0")) {
                    Intent add = new Intent(this, ShopAdd1Activity.class);
                    startActivity(add);
                    return;
                }

                // Info has not arrived yet, so the tap is ignored rather than guessing a status.
                if(null == mIsApply) {
                    return;
                }

                // Approved shop. The read flag decides whether the approval notice is shown once
                // before the manage screen opens.
                if(mIsApply.equals("1")) {
                    if(mIsRead.equals("1")) {
                        // An is_open of "0" blocks the manage screen and shows the taken-down
                        // message instead.
                        if("0".equals(mUserEnitity.getIs_open())) {
                            showToast("您的店铺已被下架，详情请联系客服");
                        } else {
                            Intent manage = new Intent(this, ShopManageActivity.class);
                            startActivity(manage);
                        }
                    } else {
                        // First tap after approval: the read state is reported to the server and
                        // set to "1" both locally and in the cache, so the next tap opens the
                        // manage screen directly. Confirming the notice opens it now.
                        readApplyStatus();
                        mIsRead = "1";
                        AppDataCache.getInstance().setIsRead("1");
                        TipDialog tip_shop_manage_pass = new TipDialog(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent manage = new Intent(PersonalActivity.this, ShopManageActivity.class);
                                startActivity(manage);
                            }
                        });
                        tip_shop_manage_pass.setTitle("恭喜");
                        tip_shop_manage_pass.setMessage("您的店铺已经通过审核");
                        tip_shop_manage_pass.setBtnSure("确定");
                        tip_shop_manage_pass.setBtnCancelVisible(View.GONE);
                        tip_shop_manage_pass.show();
                    }
                } else if(mIsApply.equals("0") || mIsApply.equals("3")) {
                    // Pending review: an information-only dialog with no listener and the cancel
                    // button hidden.
                    TipDialog tip_shop_manage_pass = new TipDialog(this, null);
                    tip_shop_manage_pass.setTitle("提醒");
                    tip_shop_manage_pass.setMessage("抱歉，您的店铺正在审核中，请耐心等待");
                    tip_shop_manage_pass.setBtnSure("好");
                    tip_shop_manage_pass.setBtnCancelVisible(View.GONE);
                    tip_shop_manage_pass.show();
                } else if (mIsApply.equals("2")) {
                    // Failed review: the status is reported, and confirming the dialog re-requests
                    // the user info so the flags are refreshed.
                    readApplyStatus();
                    TipDialog tip_shop_manage_fail = new TipDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUserInfo();
                        }
                    });
                    tip_shop_manage_fail.setTitle("抱歉");
                    tip_shop_manage_fail.setMessage("您的店铺审核失败，请重新提交审核");
                    tip_shop_manage_fail.setBtnSure("确定");
                    tip_shop_manage_fail.setBtnCancelVisible(View.GONE);
                    tip_shop_manage_fail.show();
                }
                break;
            case R.id.tv_shop_banner_manage:
                // Unlike shop manage, a literal "null" shop id also counts as no shop here, and
                // the user only gets a toast.
                if(StringUtil.isEmpty(mUserEnitity.getShop_id()) || mUserEnitity.getShop_id().equals("0") || mUserEnitity.getShop_id().equals("null")) {
                    showToast("您还没有店铺，请先申请店铺");
                } else {
                    if("0".equals(mUserEnitity.getIs_open())) {
                        showToast("您的店铺已被下架，详情请联系客服");
                    } else {
                        // A failed or not yet loaded application status leaves the tap with no
                        // effect.
                        if (mIsApply == null || mIsApply.equals("2")) {
                            return;
                        }
                        boolean isapply = false;
                        // Pending states mark the banner screen as under review. For example,
                        // mIsApply "3" sends isapply true together with the raw "3".
                        if (mIsApply.equals("0") || mIsApply.equals("3")) {
                            isapply = true;
                        }
                        Intent it = new Intent(this, ShopBannerActivity.class);
                        it.putExtra("isapply", isapply);
                        it.putExtra("mIsApply", mIsApply);
                        startActivity(it);
                    }
                }
                break;
            case R.id.tv_product_manage:
                if(StringUtil.isEmpty(mUserEnitity.getShop_id()) || mUserEnitity.getShop_id().equals("0") || mUserEnitity.getShop_id().equals("null")) {
                    showToast("您还没有店铺，请先申请店铺");
                } else {
                    if("0".equals(mUserEnitity.getIs_open())) {
                        showToast("您的店铺已被下架，详情请联系客服");
                    } else {
                        if (mIsApply == null || mIsApply.equals("2")) {
                            return;
                        }
                        boolean isapply = false;
                        // Same pending test as the banner tap, but only the boolean is passed to
                        // the product screen.
                        if (mIsApply.equals("0") || mIsApply.equals("3")) {
                            isapply = true;
                        }
                        Intent it = new Intent(this, ProductManageActivity.class);
                        it.putExtra("isapply", isapply);
                        startActivity(it);
                    }
                }
                break;
            case R.id.tv_shop_browse:
                Intent shop_browse = new Intent(this, ShopBrowseListActivity.class);
                startActivity(shop_browse);
                break;
            case R.id.tv_product_browse:
                Intent product_browse = new Intent(this, ProductBrowseListActivity.class);
                startActivity(product_browse);
                break;
            case R.id.tv_about_us:
                Intent about_us = new Intent(this, AboutUsActivity.class);
                startActivity(about_us);
                break;
            case R.id.clear_cache:
                // The label is set to a fixed message instead of a recomputed size after clearing.
                showToast("缓存已清理");
                CacheUtil.clearAllCache(this);
                try {
                    view_cache.setText("缓存已清理");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_version_update:
                getVersion();
                break;
            case R.id.tv_reback:
                Intent suggest = new Intent(this, RebackActivity.class);
                startActivity(suggest);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Requests user info with the shared parameter set. On error the message carries a readable
     * reason; on success it carries the raw response text for handleUiMessage to parse.
     */
    private void getUserInfo() {
        AsyncHttpTask.get("https://user.m.mall.example/Shop/User/userInfo", HttpParamHelper.getInstance().getUserInfoRequestParm(), new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_INFO_FAILED;
                    msg.obj = HttpErrorHelper.getRequestErrorReason(PersonalActivity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UI_INFO_SUCCESS;
                    msg.obj = data;
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    private void loginOut() {
        // The loading dialog comes from the base class and is created lazily, so logout and the
        // version check reuse one instance with different messages.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("退出登陆中...");
        mLoadingDialog.show();

        AsyncHttpTask.post("https://user.m.mall.example/Shop/Login/logout", new Hashtable<String, Object>(), new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    sendEmptyUiMessage(MSG_UI_LOGIN_OUT_SUCCESS);
                } else {
                    sendEmptyUiMessage(MSG_UI_LOGIN_OUT_SUCCESS);
                }
            }
        }, false, false, true);
    }

    private void readApplyStatus() {
        // Sends the shop id to report that the application status has been seen; the reply is only
        // written to the debug log.
        AsyncHttpTask.post("Shop/apply_status", HttpParamHelper.getInstance().getIdRequestParm(mUserEnitity.getShop_id()), new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String data, HttpError error) {
                LogFile.getInstance().debugLog(data, "read");

            }
        }, false, false, true);
    }

    /**
     * Shows the shared loading dialog, then requests version data. Both outcomes post a message,
     * and handleUiMessage dismisses the dialog in either case.
     */
    private void getVersion() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("版本检查中...");
        mLoadingDialog.show();

        AsyncHttpTask.get("https://user.m.mall.example/Shop/System/version", HttpParamHelper.getInstance().getVersionRequestParm(), new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_VERSION_FAILED;
                    msg.obj = HttpErrorHelper.getRequestErrorReason(PersonalActivity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UI_VERSION_SUCCESS;
                    msg.obj = data;
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    /**
     * Returns the installed versionCode as a decimal string, for example 12 becomes "12". It falls
     * back to "1.0" if the package lookup fails.
     */
    private String getVersionCode() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int versionCode = info.versionCode;
            return versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The base class sees every message first; this switch then handles only this screen's
        // codes.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_INFO_SUCCESS:
                Log.e("devlog", "获取用户信息成功");
                // An empty reply body leaves all fields and labels as they were.
                if (!StringUtil.isEmpty(msg.obj.toString())) {
                    // Every field is parsed separately from the same raw response text.
                    String shop_id = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "shop_id");
                    String is_entity = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "is_entity");
                    String shop_like = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "shop_like");
                    String goods_like = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "goods_like");
                    String is_open = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "is_open");
                    // The shop id is stored both in the shared cache and in this screen's entity,
                    // so other screens and the onClick checks see the same value.
                    AppDataCache.getInstance().setShopId(shop_id);
                    mUserEnitity.setShop_id(shop_id);
                    mUserEnitity.setIs_open(is_open);
                    int enitity = 0;
                    // Empty or literal "null" counts fall back to 0. For example, shop_like "5"
                    // gives shop 5 and the label ends with "(5)".
                    if (!StringUtil.isEmpty(is_entity) && !is_entity.equals("null")) {
                        enitity = Integer.parseInt(is_entity);
                    }
                    AppDataCache.getInstance().setEnitity(enitity);
                    int shop = 0;
                    if (!StringUtil.isEmpty(shop_like) && !shop_like.equals("null")) {
                        shop = Integer.parseInt(shop_like);
                    }
                    AppDataCache.getInstance().setShopLike(shop);
                    int parseInt = 0;
                    if (!StringUtil.isEmpty(goods_like) && !goods_like.equals("null")) {
                        parseInt = Integer.parseInt(goods_like);
                    }
                    AppDataCache.getInstance().setGoodsLike(parseInt);
                    // These two values drive the shop-manage, banner and product taps and are
                    // mirrored into the cache.
                    mIsApply = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "is_apply");
                    AppDataCache.getInstance().setIsApply(mIsApply);
                    mIsRead = HttpParseHelper.getInstance().parseString(msg.obj.toString(), "is_read");
                    AppDataCache.getInstance().setIsRead(mIsRead);
                    tv_collect_shop.setText("收藏的店铺" + "(" + shop + ")");
                    tv_collect_product.setText("收藏的商品" + "(" + parseInt + ")");

                    // Warns on every successful refresh while the shop stays taken down.
                    if ("0".equals(mUserEnitity.getIs_open())) {
                        showToast("您的店铺已被下架，详情请联系客服");
                    }
                }
                break;
            case MSG_UI_INFO_FAILED:
                Log.e("devlog", "获取用户信息失败");
                break;
            case MSG_UI_LOGIN_OUT_SUCCESS:
                // Ends the session on the client: it clears the cached identity, shop data and
                // flags, and broadcasts ACTION_LOGIN_OUT so other listeners can react before this
                // screen closes.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("退出登陆成功");
                AppDataCache.getInstance().clearUserEnitity();
                AppDataCache.getInstance().setUserName("");
                AppDataCache.getInstance().setUserPassword("");
                AppDataCache.getInstance().setShopId("");
                AppDataCache.getInstance().setShopLike(0);
                AppDataCache.getInstance().setGoodsLike(0);
                AppDataCache.getInstance().setIsApply("");
                AppDataCache.getInstance().setIsRead("");
                AppDataCache.getInstance().setEnitity(0);
                sendBroadcast(new Intent(BroadcastAction.ACTION_LOGIN_OUT));
                finish();
                break;
            case MSG_UI_LOGIN_OUT_FAILED:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("退出登陆失败");
                break;
            case MSG_UI_VERSION_SUCCESS:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // Declared final because the dialog's click listener below captures it to open the
                // download link.
                final VersionEnitity version = HttpParseHelper.getInstance().parserResponse(msg.obj.toString(), VersionEnitity.class, "version");
                // No download URL means there is nothing to offer, so it is reported as up to
                // date.
                if (StringUtil.isEmpty(version.getUrl())) {
                    showToast("当前已是最新版本\t");
                    break;
                }

                String code = getVersionCode();
                // Compares the installed code string with the server's version string. For
                // example, installed 12 and server "12" shows the up-to-date toast, while server
                // "13" opens the update dialog.
                if (code.equals(version.getVersion())) {
                    showToast("当前已是最新版本\t");
                    break;
                }

                TipDialog tip = new TipDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                // Confirming hands the server URL to whatever app handles
                                // ACTION_VIEW for it, typically a browser.
                                Uri uri = Uri.parse(version.getUrl());
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                                break;
                            case R.id.dialog_btn_cancel:
                                break;
                        }
                    }
                });
                tip.setTitle("版本更新");
                tip.setMessage(version.getMemo());
                tip.show();
                break;
            case MSG_UI_VERSION_FAILED:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("版本检查失败");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached registerBroadcast.
        if (mInfoReceiver != null) {
            unregisterReceiver(mInfoReceiver);
        }
    }

    /**
     * A non-static inner class, so it can clear the entity's shop id, re-request info or finish
     * this activity directly.
     */
    public class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS)) {
                // Same refresh as onResume: the stale shop id is cleared before the new info
                // request.
                mUserEnitity.setShop_id("");
                getUserInfo();
            } else if (intent.getAction().equals(BroadcastAction.ACTION_CLOSE_PERSONAL)) {
                finish();
            }
        }
    }
}
