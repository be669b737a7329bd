/*
 * Shows hot products page by page from the hot-goods endpoint and lets the user switch between a
 * list adapter and a grid adapter. Both adapters wrap the same mDataList, so switching only
 * reattaches a view and keeps the loaded data. handleUiMessage runs each request outcome: it moves
 * mCurPageIndex forward, appends or replaces items through the parse methods, then reattaches
 * whichever adapter mProductListMode selects. getRequestParam reads mCurPageIndex, so each
 * successful load advances the page that the next load-more asks for, and a refresh resets it.
 */
package com.selnorex.ui.activity.category;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.ixnetix.zs.R;

import com.selnorex.app.Config;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.adapter.ProductGridAdapter;
import com.selnorex.ui.adapter.ProductListAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 热门商品
 */
public class MenuHotActivity extends BaseListActivity<ProductEnitity> {
    /**
     * True while the list adapter is showing; the iv_add button flips it, and every data update
     * reads it to pick which adapter to reattach.
     */
    private boolean mProductListMode = true;
    private ImageView iv_category;

    private List<ProductEnitity> mDataList;
    private ProductListAdapter mListAdapter;
    private ProductGridAdapter mGridAdapter;

    @Override
    protected void initViewData() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        super.initViewData();


        // The title bar's add button is reused as the layout toggle, with its click sent to this
        // activity's onClick.
        iv_category = (ImageView)findViewById(R.id.iv_add);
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
                if (mProductListMode) {
                    mProductListMode = false;
                    setGridAdapter();
                    iv_category.setImageResource(R.drawable.ic_menu_category_grid);
                } else {
                    mProductListMode = true;
                    setAdapter();
                    iv_category.setImageResource(R.drawable.ic_menu_category);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw position includes headers, and taps on headers or on the load-more footer fall
        // outside the data, so they are ignored; with one header, position 0 gives -1 and nothing
        // opens.
        int pos=position-mListView.getHeaderViewsCount();
        if (pos < 0 || pos >= mDataList.size()) {
            return;
        }
        Intent it = new Intent(this, ProductDetailActivity.class);
        it.putExtra("id",mDataList.get(pos).getId());
        startActivity(it);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    protected String getListTitle() {
        return "热门商品";
    }

    @Override
    protected void setAdapter() {
        // Built once and reattached on each call, because the grid adapter may have replaced it on
        // the ListView in the meantime.
        if (mListAdapter == null) {
            mListAdapter = new ProductListAdapter(mDataList);
        }
        mListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
    }

    public void setGridAdapter() {
        if (mGridAdapter == null) {
            mGridAdapter = new ProductGridAdapter(mDataList, new IAdapterClickListener() {
                @Override
                public void adapterClick(int id, int position) {
                    Intent it = new Intent(MenuHotActivity.this, ProductDetailActivity.class);
                    // The grid adapter reports an index straight into mDataList, so no header
                    // offset is subtracted here.
                    it.putExtra("id", mDataList.get(position).getId());
                    startActivity(it);
                }
            });
        }
        mListView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected List getDataList() {
        return mDataList;
    }

    @Override
    protected String getRequestUrl() {
        return "Shop/hotGoods";
    }

    @Override
    protected Hashtable getRequestParam() {
        // A normal or load-more request asks for the current page index, while a refresh always
        // asks for page 0.
        return HttpParamHelper.getInstance().getPageRequestParm(mCurPageIndex);
    }

    @Override
    protected Hashtable getRefreshRequestParam() {
        return HttpParamHelper.getInstance().getPageRequestParm(0);
    }

    @Override
    protected void parseRequestListResult(String result) {
        // Appends, so each page adds to what is already loaded; the refresh parser below clears
        // the list first so it holds only the new first page.
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("shopList",result));
    }

    @Override
    protected void parseRefreshRequestListResult(String result) {
        mDataList.clear();
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("shopList",result));
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            // first page loaded
            case MSG_UI_GET_LIST_SUCCESS:
                // The index moves forward before parsing, so the next load-more asks for the page
                // after this one.
                mCurPageIndex++;
                parseRequestListResult(msg.obj.toString());
                mTlLoading.hide();
                if (mProductListMode) {
                    setAdapter();
                } else {
                    setGridAdapter();
                }
                break;
            // next page loaded
            case MSG_UI_LOAD_MORE_LIST_SUCCESS:
                mCurPageIndex++;
                parseRequestListResult(msg.obj.toString());
                mPullRefreshListView.onRefreshComplete();
                if (mProductListMode) {
                    setAdapter();
                } else {
                    setGridAdapter();
                }
                // The footer goes back to its finished state after a page has been added.
                mFootview.setStatus(LoadMoreFtView.FINISH);
                break;
            // no more data
            case MSG_UI_LOAD_MORE_LIST_FAILED:
                mPullRefreshListView.onRefreshComplete();
                // A failed load-more marks the footer as bad and leaves the list and the page
                // index unchanged.
                mFootview.setStatus(LoadMoreFtView.BAD);
                break;
            // loading
            case MSG_UI_GET_LIST_FAILED:
                // The first load shows the loading layout's failed state, because there is no list
                // to keep.
                mTlLoading.show(TipsLayout.STATE_FAILED);
                break;
            // refresh failed
            case MSG_UI_REFERSH_LIST_FAILED:
                mPullRefreshListView.onRefreshComplete();
                showToast(R.string.common_text_refresh_failed);
                break;
            // refresh done
            case MSG_UI_REFERSH_LIST_SUCCESS:
                // After a refresh the index goes back to 0 and moves to 1 only if the refreshed
                // list holds at least a full page. If it holds less, the next load-more asks for
                // page 0 again.
                mCurPageIndex = 0;
                mPullRefreshListView.onRefreshComplete();
                parseRefreshRequestListResult(msg.obj.toString());
                if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE && mCurPageIndex==0) {
                    mCurPageIndex++;
                }
                if (mProductListMode) {
                    setAdapter();
                } else {
                    setGridAdapter();
                }
                break;
            default:
                break;
        }
    }
}
