/*
 * Lists the product categories of one shop, whose id arrives as the "id" extra, on top of
 * BaseListActivity. getList picks request parameters by request type and sends a GET to
 * "Shop/shopCategoryList". It then posts a UI message whose what code matches the request type and
 * whose success or failure follows the reply. The parse methods append to or replace mDataList,
 * which the single ProductManageAdapter displays in place. Tapping a category in the adapter opens
 * ProductListActivity with that category's id. Both parameter methods build the same id-only
 * request, so no page index is ever sent.
 */
package com.selnorex.ui.activity.main;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixnetix.zs.R;

import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.ui.adapter.ProductManageAdapter;
import com.selnorex.ui.base.BaseListActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * @Descroption 店铺分类列表
 */
public class ProductCategoryListActivity  extends BaseListActivity<ProductEnitity> {

    /**
     * Taken from the "id" extra ahead of the super.initViewData call, so it is set before any
     * setup that follows.
     */
    private String mShopId;

    private ProductManageAdapter mAdapter;
    /**
     * This is the live list held by the adapter: the parse methods change it in place, and
     * setAdapter only notifies.
     */
    private List<ProductEnitity> mDataList;

    @Override
    protected void initViewData() {
        // Created only once, so a repeated initViewData keeps the same list the adapter already
        // wraps.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mShopId = getIntent().getStringExtra("id");
        super.initViewData();
        // Runs after super.initViewData, which is where mListView is available for styling.
        mListView.setBackgroundResource(R.drawable.bg_common);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                super.finishAnimationActivity();
                break;
        }
    }

    /**
     * Row taps on the list view itself do nothing here; navigation goes through the adapter's
     * click listener set in setAdapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    protected String getListTitle() {
        return "商品分类";
    }

    @Override
    protected void setAdapter() {
        // The adapter is built and attached on the first call only; later calls just notify it so
        // the view redraws from mDataList.
        if (mAdapter == null) {
            mAdapter = new ProductManageAdapter(mDataList, new IAdapterClickListener() {
                @Override
                public void adapterClick(int id, int position) {
                    Intent it = new Intent(ProductCategoryListActivity.this, ProductListActivity.class);
                    // position is used directly as an index into mDataList, with no header offset.
                    it.putExtra("id", mDataList.get(position).getId());
                    startActivity(it);
                }
            });
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected List getDataList() {
        // Returns the backing list itself, not a copy.
        return mDataList;
    }

    @Override
    protected String getRequestUrl() {
        return "Shop/shopCategoryList";
    }

    @Override
    protected Hashtable getRequestParam() {
        // Same id-only parameters as a refresh, so loading the next page repeats the first
        // request.
        return HttpParamHelper.getInstance().getIdRequestParm(mShopId);
    }

    @Override
    protected Hashtable getRefreshRequestParam() {
        return HttpParamHelper.getInstance().getIdRequestParm(mShopId);
    }

    @Override
    protected void getList(final int type) {
        // type: MSG_BACK_GET_LIST 首次请求, MSG_BACK_LOAD_MORE_LIST 加载下一页, MSG_BACK_REFERSH_LIST 刷新
        Hashtable<String, Object> request;
        // A refresh uses the refresh parameters; the first load and the next page use the normal
        // ones.
        if (type == MSG_BACK_REFERSH_LIST) {
            request = getRefreshRequestParam();
        } else {
            request = getRequestParam();
        }

        // The result arrives in onFinish, which wraps it in a Message and posts it with
        // sendUiMessage for handling on the UI side.
        AsyncHttpTask.get(getRequestUrl(), request, new HttpHandler<String>("", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    // Failure codes follow the request type. Any other type leaves what at 0.
                    if (type == MSG_BACK_GET_LIST) {
                        msg.what = MSG_UI_GET_LIST_FAILED;
                    } else if (type == MSG_BACK_LOAD_MORE_LIST) {
                        msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
                    } else if (type == MSG_BACK_REFERSH_LIST) {
                        msg.what = MSG_UI_REFERSH_LIST_FAILED;
                    }
                    // The failure message carries a readable reason built from the body and the
                    // HttpError.
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ProductCategoryListActivity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    // A null or empty body becomes "", so the UI side can call toString on msg.obj
                    // safely.
                    data = StringUtil.isEmpty(data) ? "" : data;

                    Message msg = new Message();
                    msg.obj = data;
                    if (type == MSG_BACK_GET_LIST) {
                        // Success codes follow the request type.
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

    @Override
    protected void parseRequestListResult(String result) {
        // Appends, which serves both the first load and the next page.
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("categoryList", result));
    }

    @Override
    protected void parseRefreshRequestListResult(String result) {
        // Clearing first makes a refresh replace the list instead of appending duplicate
        // categories.
        mDataList.clear();
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("categoryList", result));
    }
}
