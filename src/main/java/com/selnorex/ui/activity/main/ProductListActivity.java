/*
 * Shows the goods for one id, taken from the "id" extra, either as a list or as a grid, with
 * paging and pull-to-refresh on top of BaseListActivity. getList requests "Shop/shopGoodsList"
 * with mId and mCurPageIndex for the first load and for later pages, and with mId alone for a
 * refresh. The reply comes back as a UI message. handleUiMessage parses it into mDataList, updates
 * mCurPageIndex and the footer state, and re-attaches or notifies the adapter for the current
 * mode. Both adapters wrap the same mDataList, so switching modes with the iv_add button keeps
 * every loaded item.
 */
package com.selnorex.ui.activity.main;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.ixnetix.zs.R;

import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.app.Config;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.ui.adapter.ProductGridAdapter;
import com.selnorex.ui.adapter.ProductListAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * @Descroption 商品列表
 */
public class ProductListActivity extends BaseListActivity<ProductEnitity> {

    /**
     * Starts false, so the first successful load attaches the list adapter through setLisAdapter;
     * true selects the grid adapter through setAdapter.
     */
    private boolean mProductGridMode = false; // 是否商品列表模式,false列表模式，true网格模式
    private ProductGridAdapter mGridAdapter;
    private ProductListAdapter mListAdapter;
    private List<ProductEnitity> mDataList;
    /**
     * Overwritten in initViewData by the "id" extra, which is null rather than "" if the extra is
     * missing.
     */
    private String mId = "";
    private ImageView iv_category;

    @Override
    protected void initViewData() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        // Read before super.initViewData so the id is set before any setup that follows.
        mId = getIntent().getStringExtra("id");

        super.initViewData();

        // The base layout's iv_add button serves as the mode toggle; its icon is ic_menu_category
        // in list mode and ic_menu_category_grid in grid mode.
        iv_category = (ImageView) findViewById(R.id.iv_add);
        iv_category.setVisibility(View.VISIBLE);
        iv_category.setImageResource(R.drawable.ic_menu_category);
        iv_category.setOnClickListener(this);

        mListView.setBackgroundResource(R.drawable.bg_common);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                super.finishAnimationActivity();
                break;
            case R.id.iv_add:
                // Each tap flips the flag and attaches the other adapter to the same list view, so
                // both modes show the same data.
                if (mProductGridMode) {
                    mProductGridMode = false;
                    setLisAdapter();
                    iv_category.setImageResource(R.drawable.ic_menu_category);
                } else {
                    mProductGridMode = true;
                    setAdapter();
                    iv_category.setImageResource(R.drawable.ic_menu_category_grid);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts header rows, so they are subtracted first; with one header, position 3
        // maps to index 2. The range check drops taps on headers or on the footer.
        final int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0 && pos < mDataList.size()) {
            Intent it = new Intent(this, ProductDetailActivity.class);
            it.putExtra("id", mDataList.get(pos).getId());
            startActivity(it);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    protected String getListTitle() {
        return "商品列表";
    }

    /**
     * 切换成网格模式
     */
    @Override
    public void setAdapter() {

        // Built once; its item taps come through the listener with a position that already indexes
        // mDataList.
        if (mGridAdapter == null) {
            mGridAdapter = new ProductGridAdapter(mDataList, new IAdapterClickListener() {
                @Override
                public void adapterClick(int id, int position) {
                    Intent it = new Intent(ProductListActivity.this, ProductDetailActivity.class);
                    it.putExtra("id", mDataList.get(position).getId());
                    startActivity(it);
                }
            });
        }
        mListView.setAdapter(mGridAdapter);
        // The grid keeps the bg_common background, while list mode switches to plain white in
        // setLisAdapter.
        mListView.setBackgroundResource(R.drawable.bg_common);

        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * 切换成列表模式
     */
    public void setLisAdapter() {
        if (mListAdapter == null) {
            // The list adapter takes no click listener, so in list mode taps go through
            // onItemClick.
            mListAdapter = new ProductListAdapter(mDataList);
        }
        mListView.setAdapter(mListAdapter);
        mListView.setBackgroundColor(getResources().getColor(R.color.common_white));

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    protected List getDataList() {
        return mDataList;
    }

    @Override
    protected String getRequestUrl() {
        return "Shop/shopGoodsList";
    }

    @Override
    protected Hashtable getRequestParam() {
        // The first load and the next page send mCurPageIndex, which handleUiMessage increases
        // after each successful page.
        return HttpParamHelper.getInstance().getIdPageRequestParm(mId, mCurPageIndex);
    }

    @Override
    protected Hashtable getRefreshRequestParam() {
        // A refresh sends no page index, and the handler then recomputes mCurPageIndex from the
        // refreshed list.
        return HttpParamHelper.getInstance().getIdRequestParm(mId);
    }

    @Override
    protected void getList(final int type) {
        // type: MSG_BACK_GET_LIST 首次请求, MSG_BACK_LOAD_MORE_LIST 加载下一页, MSG_BACK_REFERSH_LIST 刷新
        Hashtable<String, Object> request;
        if (type == MSG_BACK_REFERSH_LIST) {
            request = getRefreshRequestParam();
        } else {
            request = getRequestParam();
        }

        AsyncHttpTask.get(getRequestUrl(), request, new HttpHandler<String>("", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    if (type == MSG_BACK_GET_LIST) {
                        msg.what = MSG_UI_GET_LIST_FAILED;
                    } else if (type == MSG_BACK_LOAD_MORE_LIST) {
                        msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
                    } else if (type == MSG_BACK_REFERSH_LIST) {
                        msg.what = MSG_UI_REFERSH_LIST_FAILED;
                    }
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ProductListActivity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    // A null or empty body becomes "", so the handler's msg.obj.toString() never
                    // works on null.
                    data = StringUtil.isEmpty(data) ? "" : data;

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

    @Override
    protected void parseRequestListResult(String result) {
        // Appends, so each page adds to what is already shown.
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("goodsList", result));
    }

    @Override
    protected void parseRefreshRequestListResult(String result) {
        // Clearing first makes a refresh replace the list instead of stacking a second copy.
        mDataList.clear();
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("goodsList", result));
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_UI_GET_LIST_FAILED:
                // A failed first load leaves the loading tip in its failed state instead of
                // showing an empty list.
                mTlLoading.show(TipsLayout.STATE_FAILED);
                break;
            case MSG_UI_GET_LIST_SUCCESS:
                // The index is advanced before parsing, so the next load-more asks for the
                // following page.
                mCurPageIndex += 1;
                parseRequestListResult(msg.obj.toString());

                mTlLoading.hide();
                // On the first load the adapter for the current mode is attached, not just
                // notified, because it may not be on the list view yet.
                if (mProductGridMode) {
                    setAdapter();
                } else {
                    setLisAdapter();
                }
                break;
            case MSG_UI_LOAD_MORE_LIST_SUCCESS:
                mCurPageIndex += 1;
                parseRequestListResult(msg.obj.toString());

                mPullRefreshListView.onRefreshComplete();
                // The adapter in use is only notified, so the list keeps its scroll position.
                if (mProductGridMode) {
                    mGridAdapter.notifyDataSetChanged();
                } else {
                    mListAdapter.notifyDataSetChanged();
                }

                // The footer goes back to FINISH so another load-more can be started.
                mFootview.setStatus(LoadMoreFtView.FINISH);
                break;
            case MSG_UI_LOAD_MORE_LIST_FAILED:
                mPullRefreshListView.onRefreshComplete();
                // A failed page leaves mCurPageIndex unchanged, so the next attempt asks for the
                // same page again.
                mFootview.setStatus(LoadMoreFtView.BAD);
                break;
            case MSG_UI_REFERSH_LIST_SUCCESS:
                // A refresh starts paging over from 0. If the new list holds at least
                // Config.DEFAULT_PAGE_SIZE items, the index then moves to 1, so the next load-more
                // asks for page 1. With fewer items it stays at 0.
                mCurPageIndex = 0;
                mPullRefreshListView.onRefreshComplete();

                parseRefreshRequestListResult(msg.obj.toString());
                if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE && mCurPageIndex == 0) {
                    mCurPageIndex += 1;
                }

                // Re-attaching the adapter here moves the view to the refreshed contents for
                // whichever mode is active.
                if (mProductGridMode) {
                    setAdapter();
                } else {
                    setLisAdapter();
                }
                break;
            case MSG_UI_REFERSH_LIST_FAILED:
                mPullRefreshListView.onRefreshComplete();
                // A failed refresh keeps the current list and only shows a toast.
                showToast(R.string.common_text_refresh_failed);
                break;
        }
    }
}
