/*
 * Shows a shop's environment photos in a paged pull-to-refresh list, and lets the owner of that
 * shop select and delete photos or pick new ones to upload. handleBackgroundMessage turns each
 * background message into a getList request, and each HTTP callback posts a UI message that
 * handleUiMessage uses to update mDataList, the page index and the views. mDataList is shared by
 * the adapter, the click handlers and the delete flow, and the selection flags on its entries
 * decide what gets deleted. Uploads go one picked image at a time: onActivityResult resets the
 * index i, changeImages encodes mImagePaths at i, and addImage advances i and chains to the next
 * image until all are sent.
 */
package com.selnorex.ui.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.BitmapUtil;
import com.framework.util.StringUtil;
import com.selnorex.BitmapCompressor;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.BannerEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.adapter.ShopBannerAdapter;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.PictureBrowserDialog;
import com.selnorex.ui.widget.dialog.TipDialog;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshBase;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

/**
 * @Desc 店铺环境
 */

public class ShopBannerActivity extends BaseWorkerFragmentActivity {

    /**
     * Background message codes. handleBackgroundMessage passes each one unchanged to getList,
     * which uses it to choose the matching UI success or failure code.
     */
    protected static final int MSG_BACK_GET_LIST = 0x101;
    protected static final int MSG_BACK_LOAD_MORE_LIST = 0x102;
    protected static final int MSG_BACK_REFERSH_LIST = 0x103;
    // UI线程消息
    protected static final int MSG_UI_GET_LIST_FAILED = 0x104;
    protected static final int MSG_UI_GET_LIST_SUCCESS = 0x105;
    protected static final int MSG_UI_LOAD_MORE_LIST_SUCCESS = 0x106;
    protected static final int MSG_UI_LOAD_MORE_LIST_FAILED = 0x107;
    protected static final int MSG_UI_REFERSH_LIST_SUCCESS = 0x108;
    protected static final int MSG_UI_REFERSH_LIST_FAILED = 0x109;
    //删除图片
    private static final int MSG_UI_DELETE_FAILED = 0x321;
    private static final int MSG_UI_DELETE_SUCCESS = 0x322;
    private static final int MSG_UI_ADD_FAILED = 0x323;
    private static final int MSG_UI_ADD_SUCCESS = 0x324;
    /**
     * Page number sent with initial and load-more requests. It is incremented after each
     * successful page and reset on refresh; for example, the first load asks for page 0 and leaves
     * it at 1, so the next load-more asks for page 1.
     */
    protected int mCurPageIndex = 0;
    protected ImageView mIvBack;
    protected TextView mTvTitle;
    protected PullToRefreshListView mPullRefreshListView;
    protected ListView mListView;
    protected TipsLayout mTlLoading;
    protected LoadMoreFtView mFootview;
    // 数据源
    private List<BannerEnitity> mDataList;
    private ShopBannerAdapter mAdapter;
    /**
     * Shop whose photos are listed. When the intent has no "id" extra, it falls back to the user's
     * own shop id. Comparing it with that id decides whether adding and selecting are allowed.
     */
    private String mShopId = "";

    private LinearLayout ll_delete;//删除按钮
    private TextView tv_cancel, tv_delete;
    private ImageView iv_add;
    /**
     * Comma-joined ids of the selected entries, each followed by a comma, built when delete is
     * clicked and sent by deleteImage; for example, ids 7 and 9 give "7,9,".
     */
    private String mDeleteIds = "";
    /**
     * Read from the "isapply" and "mIsApply" extras. Together they gate the add button: a missing
     * status extra leaves null, which "3".equals treats as not 3.
     */
    private boolean mIsApply = false;
    private String mApplyStatus = "0";

    //选择图片
    private static final int REQUEST_CODE_SELECT_PIC = 4;
    /**
     * Non-empty local file paths returned by the photo picker, uploaded in list order.
     */
    private ArrayList<String> mImagePaths;
    protected LoadingDialog mLoadingDialog;
    private PictureBrowserDialog mPictureBrowserDialog;
    // 当前上传的图片下标
    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_banner);
        setStatusBarTint(this);
        initNavigation();

        initViewData();
    }

    /**
     * Creates the lists, reads the intent extras, binds views and listeners, and only then shows
     * the loading state and queues the first page request.
     */
    private void initViewData() {
        // 初始化数据集合对象
        if (null == mDataList) {
            mDataList = new ArrayList();
        }
        if (null == mImagePaths) {
            mImagePaths = new ArrayList<String>();
        }

        mShopId = getIntent().getStringExtra("id");
        mIsApply = getIntent().getBooleanExtra("isapply", false);
        mApplyStatus = getIntent().getStringExtra("mIsApply");
        if (StringUtil.isEmpty(mShopId)) {
            mShopId = AppDataCache.getInstance().getUserEnitity().getShop_id();
        }

        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_cancel.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        ll_delete.setVisibility(View.GONE);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        // The add button is made visible only when the listed shop is the user's own; otherwise it
        // keeps the visibility given by the layout.
        if (mShopId.equals(AppDataCache.getInstance().getUserEnitity().getShop_id())) {
            iv_add.setVisibility(View.VISIBLE);
        }
        iv_add.setImageResource(R.drawable.ic_menu_add);
        iv_add.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);

        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.rlv_common);
        mPullRefreshListView.mAutoLoadMore = true;
        // Page size 5 matches the check in the refresh-success handler that decides whether the
        // page index moves to 1.
        mPullRefreshListView.setPageSize(5);
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setSelector(R.drawable.common_transparent);
        mListView.setBackgroundResource(R.drawable.bg_common);

        // The footer stays hidden until a load-more starts. Its retry callback, available after a
        // failed load-more, repeats the load-more request.
        mFootview = new LoadMoreFtView(this);
        mFootview.setText("");
        mFootview.setmLoadagain(new LoadMoreFtView.LoadAgain() {

            @Override
            public void loadDataAgain() {
                mFootview.setVisibility(View.VISIBLE);
                mFootview.setStatus(LoadMoreFtView.LOAD);
                sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
            }
        });
        mFootview.setVisibility(View.GONE);
        mListView.addFooterView(mFootview);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新数据
                isRefresh = true;
                sendEmptyUiMessageDelayed(1, 500L);
                sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);

            }
        });
        mPullRefreshListView.setOnMiddleVisibleListener(new PullToRefreshBase.OnMiddleItemVisibleListener() {
            @Override
            public void onMiddleVisible() {
                if (!isRefresh) {
                    mFootview.setVisibility(View.VISIBLE);
                    mFootview.setStatus(LoadMoreFtView.LOAD);
                    sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
                }
            }
        });
        mTvTitle.setText("店铺环境");


        // Tapping the failure view retries the initial load.
        mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {
            @Override
            public void onTipLayoutClick(int btnId) {
                switch (btnId) {
                    case R.id.layout_load_faile:
                        mTlLoading.show(TipsLayout.STATE_LOADING);
                        sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
                        break;
                    default:
                        break;

                }
            }
        });

        mTlLoading.show(TipsLayout.STATE_LOADING);
        sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
    }


    /**
     * Click event callback method
     *
     * @param v -- view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishAnimationActivity();
                break;
            case R.id.tv_cancel://点击取消
                // Cancel leaves selection mode: it clears every selection flag, re-enables
                // pull-to-refresh, shows the add button again and hides the delete bar.
                for (int i = 0; i < mDataList.size(); i++) {
                    BannerEnitity enitity = mDataList.get(i);
                    enitity.setSelect(false);
                    mDataList.set(i, enitity);
                }
                setAdapter();
                mPullRefreshListView.setPullToRefreshEnabled(true);
                iv_add.setVisibility(View.VISIBLE);
                ll_delete.setVisibility(View.GONE);
                break;
            case R.id.tv_delete://点击删除
                mDeleteIds = "";
                // undelete counts unselected entries. Zero means every photo is selected, or the
                // list is empty, and is refused so that one photo remains. For example, 3 photos
                // with all 3 selected give undelete 0 and the toast. With nothing selected,
                // mDeleteIds stays empty and the second toast shows.
                int undelete = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    BannerEnitity enitity = mDataList.get(i);
                    if (enitity.isSelect()) {
                        mDeleteIds += enitity.getId() + ",";
                    } else {
                        undelete++;
                    }
                }
                if (undelete == 0) {
                    showToast("至少保留一张图片哦");
                    return;
                }
                if (StringUtil.isEmpty(mDeleteIds)) {
                    showToast("至少选择一张图片哦");
                    return;
                }
                // The request is sent only when the dialog's confirm button is pressed.
                TipDialog tip = new TipDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_sure:
                                deleteImage();
                                break;
                        }
                    }
                });
                tip.setTitle("温馨提示");
                tip.setMessage("您确定要删除这些图片吗？");
                tip.show();
                break;
            case R.id.iv_add://添加
                // While the shop is under review, adding is blocked unless mApplyStatus is "3".
                if (mIsApply && !"3".equals(mApplyStatus)) {
                    showToast("店铺正在审核中，无法添加照片");
                    return;
                }
                // The list holds at most 10 photos, and the picker is given min(3, 10 - count).
                // For example, 5 photos give size 5 and a limit of 3, while 8 photos give size 2
                // and a limit of 2 with the cap tip.
                if (mDataList.size() >= 10) {
                    showToast("抱歉，店铺环境上限为10张");
                    return;
                }
                int size = 10 - mDataList.size();
                Intent it = new Intent(this, SelectPhotoActivity.class);

                if (size > 3) {
                    it.putExtra("number", 3);
                    it.putExtra("tip", "抱歉，一次最多上传3张图片");
                } else {
                    it.putExtra("number", 10 - mDataList.size());
                    it.putExtra("tip", "抱歉，店铺环境上限为10张");
                }
                startActivityForResult(it, REQUEST_CODE_SELECT_PIC);
                break;
        }
    }


    /**
     * Creates the adapter over mDataList on the first call only; every call then notifies it.
     * Because the adapter shares mDataList, list edits show up after this notify.
     */
    private void setAdapter() {
        if (null == mAdapter) {
            mAdapter = new ShopBannerAdapter(mDataList, new IAdapterClickListener() {
                @Override
                public void adapterClick(int nBtnID, int nPosition) {
                    boolean first;
                    final BannerEnitity product = mDataList.get(nPosition);
                    switch (nBtnID) {
                        // Selecting works only on the user's own shop. It enters selection mode by
                        // hiding add, disabling pull-to-refresh and showing the delete bar, then
                        // toggles this entry's flag.
                        case R.id.iv_select:

                            if (mShopId.equals(AppDataCache.getInstance().getUserEnitity().getShop_id())) {
                                iv_add.setVisibility(View.GONE);
                                mPullRefreshListView.setPullToRefreshEnabled(false);
                                ll_delete.setVisibility(View.VISIBLE);
                                product.setSelect(!product.isSelect());
                                mDataList.set(nPosition, product);
                                mAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.iv_shop_banner:
                            // The first image tap ever, tracked by the "banner" flag in
                            // AppDataCache, only shows a one-time hint and sets the flag. Later
                            // taps toggle selection while the delete bar is shown, or else open
                            // the browser over all image URLs at the tapped position.
                            first = AppDataCache.getInstance().getBoolean("banner");
                            if (!first) {
                                AppDataCache.getInstance().putBoolean("banner", true);
                                TipDialog tip = new TipDialog(ShopBannerActivity.this, null);
                                tip.setTitle("温馨提示");
                                tip.setMessage("长按可删除店铺环境图片！");
                                tip.setBtnCancelVisible(View.GONE);
                                tip.show();
                            } else {
                                if (ll_delete.getVisibility() == View.VISIBLE) {
                                    product.setSelect(!product.isSelect());
                                    mDataList.set(nPosition, product);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    List<String> imageUrls = new ArrayList<>();
                                    for (BannerEnitity itemEntity : mDataList) {
                                        imageUrls.add(itemEntity.getImage());
                                    }

                                    mPictureBrowserDialog = new PictureBrowserDialog(ShopBannerActivity.this, imageUrls, nPosition);
                                    mPictureBrowserDialog.show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 请求店铺环境数据
     */
    private void getList(final int nWhat) {
        Hashtable<String, Object> requestMap;
        // A refresh always asks for page 0; the initial load and load-more use mCurPageIndex.
        if (nWhat == MSG_BACK_REFERSH_LIST) {
            requestMap = HttpParamHelper.getInstance().getIdPageRequestParm(mShopId, 0);
        } else {
            requestMap = HttpParamHelper.getInstance().getIdPageRequestParm(mShopId, mCurPageIndex);
        }

        AsyncHttpTask.post("Shop/showBanner", requestMap, new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String response, HttpError error) {
                // On failure, msg.obj carries the error text from HttpErrorHelper. On success, it
                // carries the response, normalized to the empty string when empty, for
                // handleUiMessage to parse.
                if (HttpErrorHelper.isRequestError(response, error)) {
                    Message msg = new Message();
                    if (nWhat == MSG_BACK_GET_LIST) {
                        msg.what = MSG_UI_GET_LIST_FAILED;
                    } else if (nWhat == MSG_BACK_LOAD_MORE_LIST) {
                        msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
                    } else if (nWhat == MSG_BACK_REFERSH_LIST) {
                        msg.what = MSG_UI_REFERSH_LIST_FAILED;
                    }
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ShopBannerActivity.this, response, error);
                    sendUiMessage(msg);
                } else {
                    if (StringUtil.isEmpty(response)) {
                        response = "";
                    }
                    Message msg = new Message();
                    msg.obj = response;
                    if (nWhat == MSG_BACK_GET_LIST) {
                        msg.what = MSG_UI_GET_LIST_SUCCESS;
                    } else if (nWhat == MSG_BACK_LOAD_MORE_LIST) {
                        msg.what = MSG_UI_LOAD_MORE_LIST_SUCCESS;
                    } else if (nWhat == MSG_BACK_REFERSH_LIST) {
                        // parseRefreshRequestListResult clears the list before refilling it.
                        msg.what = MSG_UI_REFERSH_LIST_SUCCESS;
                    }
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    /**
     * 删除图片
     */
    private void deleteImage() {
        // Sends all selected ids in one request. On success the UI handler removes the selected
        // entries from the local list instead of reloading it.
        AsyncHttpTask.post("Shop/delShopBanner",
                HttpParamHelper.getInstance().getIdRequestParm(mDeleteIds),
                new HttpHandler<String>("", String.class) {
                    @Override
                    public void onFinish(String response, HttpError error) {
                        if (HttpErrorHelper.isRequestError(response, error)) {
                            Message msg = new Message();
                            msg.what = MSG_UI_DELETE_FAILED;
                            msg.obj = HttpErrorHelper.getRequestErrorReason(ShopBannerActivity.this, response, error);
                            sendUiMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_UI_DELETE_SUCCESS;
                            msg.obj = response;
                            sendUiMessage(msg);
                        }
                    }
                }, false, false, true);
    }

    /**
     * 添加图片
     */

    private void addImage(String img) {
        // Uploads one image for mShopId. On success, i is incremented: when it equals the number
        // of paths, ADD_SUCCESS is posted, otherwise changeImages sends the next image. A failure
        // posts ADD_FAILED and ends the chain, so later images are not sent.
        AsyncHttpTask.post("Shop/addBanner",
                HttpParamHelper.getInstance().getImageIdRequestParm(mShopId, img),
                new HttpHandler<String>("", String.class) {
                    @Override
                    public void onFinish(String response, HttpError error) {
                        if (HttpErrorHelper.isRequestError(response, error)) {
                            Message msg = new Message();
                            msg.what = MSG_UI_ADD_FAILED;
                            msg.obj = HttpErrorHelper.getRequestErrorReason(ShopBannerActivity.this, response, error);
                            sendUiMessage(msg);
                        } else {
                            i++;
                            if (mImagePaths.size() == i) {
                                Message msg = new Message();
                                msg.what = MSG_UI_ADD_SUCCESS;
                                msg.obj = response;
                                sendUiMessage(msg);
                            } else {
                                changeImages();
                            }
                        }
                    }
                }, false, false, true);
    }

    /**
     * Decodes the image at index i through BitmapCompressor with 640 and 640 as arguments,
     * base64-encodes it behind a JPEG data-URL prefix, and sends it as a one-element JSON array
     * string.
     */
    private void changeImages() {
        Bitmap bmp = BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 640, 640);
        String bpp = "data:image/jpg;base64," + BitmapUtil.bitmapToBase64(bmp);
        JSONArray arr = new JSONArray();
        arr.put(bpp);
        addImage(arr.toString());
    }

    /**
     * Description: 解析数据
     *
     * @param result - 数据
     */
    private void parseRequestListResult(String result) {
        // Appends the parsed entries to the current list; used for the initial load and for
        // load-more.
        mDataList.addAll(HttpParseHelper.getInstance().parseShopBannerList(result));
    }

    /**
     * Replaces the whole list with the parsed entries, so a refresh drops pages loaded earlier.
     */
    private void parseRefreshRequestListResult(String result) {
        mDataList.clear();
        mDataList.addAll(HttpParseHelper.getInstance().parseShopBannerList(result));
    }

    /**
     * Description: 与后台交互
     *
     * @param msg
     */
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

            default:
                break;
        }
    }


    /**
     * True from the start of a pull-to-refresh until the delayed code-1 UI message resets it.
     */
    private boolean isRefresh = false;

    /**
     * Description: 处理UI线程发出的消息
     *
     * @param msg -- Message
     */
    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {

            case MSG_UI_GET_LIST_FAILED:
                // A failed initial load shows the failure view, whose click retries.
                mTlLoading.show(TipsLayout.STATE_FAILED);
                break;
            case MSG_UI_GET_LIST_SUCCESS:
                // The index moves forward before parsing, so after the first page it is 1.
                mCurPageIndex++;
                parseRequestListResult(msg.obj.toString());
                mTlLoading.hide();
                setAdapter();
                break;

            case MSG_UI_REFERSH_LIST_FAILED:
                mPullRefreshListView.onRefreshComplete();
                showToast(R.string.common_text_refresh_failed);
                break;

            case MSG_UI_REFERSH_LIST_SUCCESS:
                // The page index restarts at 0 after a refresh. It is moved to 1 only when the
                // refreshed list holds at least the page size of 5 set above, so the next load-more
                // asks for page 1.
                mCurPageIndex = 0;
                mPullRefreshListView.onRefreshComplete();
                // 解析数据
                parseRefreshRequestListResult(msg.obj.toString());
                if (mDataList.size() >= 5) {
                    if (mCurPageIndex == 0) {
                        mCurPageIndex++;
                    }
                }
                setAdapter();
                break;
            // Marking the footer BAD lets its retry callback send the load-more again.
            case MSG_UI_LOAD_MORE_LIST_FAILED:
                mPullRefreshListView.onRefreshComplete();
                mFootview.setStatus(LoadMoreFtView.BAD);
                break;

            case MSG_UI_LOAD_MORE_LIST_SUCCESS:
                // Each successful load-more advances the page, appends the results and marks the
                // footer finished.
                mCurPageIndex++;
                parseRequestListResult(msg.obj.toString());
                mPullRefreshListView.onRefreshComplete();
                setAdapter();
                mFootview.setStatus(LoadMoreFtView.FINISH);
                break;
            case MSG_UI_DELETE_SUCCESS:
                showToast("删除成功");
                // Removes the selected entries in place. i is stepped back after each removal so
                // that the element shifted into that slot is still checked; for example, [A
                // selected, B selected, C] removes A at 0, then checks 0 again and removes B,
                // leaving [C].
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isSelect()) {
                        mDataList.remove(i);
                        i--;
                    }
                }
                mAdapter.notifyDataSetChanged();
                mPullRefreshListView.setPullToRefreshEnabled(true);
                iv_add.setVisibility(View.VISIBLE);
                ll_delete.setVisibility(View.GONE);
                // 通知店铺首页更新店铺环境
                sendBroadcast(new Intent(BroadcastAction.ACTION_DELETE_SHOP_BANNER));
                break;
            case MSG_UI_DELETE_FAILED:
                showToast("删除失败");
                break;
            case MSG_UI_ADD_SUCCESS:
                // The loading dialog opened in onActivityResult is closed on both upload success
                // and upload failure.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("上传成功");
                mPullRefreshListView.setRefreshing(false);

                // 发送修改信息成功
                sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
                // 发送个人信息页面关闭广播
                sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_PERSONAL));
                break;
            case MSG_UI_ADD_FAILED:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("上传失败");
                break;
            // Code 1 is the delayed message queued by onRefresh; it ends the 500 ms window in
            // which load-more is skipped.
            case 1:
                isRefresh = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the picked paths and drops empty ones, stepping the index back after each
        // removal. If any remain, it shows the loading dialog, resets i to 0 and starts the upload
        // chain; otherwise nothing is sent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_PIC) {
                mImagePaths.clear();
                mImagePaths.addAll(data.getStringArrayListExtra("paths"));
                for (int i = 0; i < mImagePaths.size(); i++) {
                    if (StringUtil.isEmpty(mImagePaths.get(i))) {
                        mImagePaths.remove(i);
                        i--;
                    }
                }
                if (mImagePaths.size() > 0) {
                    if (null == mLoadingDialog) {
                        mLoadingDialog = new LoadingDialog(this);
                    }
                    mLoadingDialog.setMessage("上传中...");
                    mLoadingDialog.show();
                    i = 0;
                    changeImages();
                }
            }
        }
    }

    /**
     * Dismisses the picture browser and the loading dialog if they are still showing, so neither
     * outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        /**
         * 关闭预览相册
         */
        if (mPictureBrowserDialog != null && mPictureBrowserDialog.isShowing()) {
            mPictureBrowserDialog.dismiss();
            mPictureBrowserDialog = null;
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
