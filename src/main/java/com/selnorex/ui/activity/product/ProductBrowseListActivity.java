/*
 * Shows a paged list of the products the user has viewed and lets the user remove entries from it.
 * The BaseListActivity overrides supply the request URL and page parameters, fill mDataList from
 * each response, and bind that list to mListView. The top-bar button switches the adapter into a
 * select mode that shows the delete bar. Tapping delete joins the ids of the selected items and
 * posts them. The server's answer comes back as a Message to handleUiMessage, where the selected
 * rows are removed locally. mDataList is the single list shared by the adapter, the select-all
 * switch and the delete path.
 */
package com.selnorex.ui.activity.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;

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
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.adapter.ProductBrowseListAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.custom.TipsLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProductBrowseListActivity extends BaseListActivity<ProductEnitity> {

    /**
     * These are the what codes of the two delete-result messages. handleUiMessage passes every
     * message to the base class first and only then matches these two codes.
     */
    private static final int MSG_UI_DELETE_FAILED = 0x801;
    private static final int MSG_UI_DELETE_SUCCESS = 0x802;

    private ProductBrowseListAdapter mAdapter;
    /**
     * This is the backing list shared by the adapter, the select-all switch, the delete bar and
     * both parse methods. The delete path reads each entry's select flag.
     */
    private List<ProductEnitity> mDataList;
    /**
     * Holds the comma-joined ids of the selected items. It is rebuilt on every delete tap and read
     * by deleteCollect.
     */
    private String mDeleteIds = "";
    /**
     * The bar's iv_add image view is reused here as the select-mode toggle, and its icon shows
     * which mode is active.
     */
    private ImageView iv_delete;

    @Override
    protected void initViewData() {
        // The list is created only when absent, so a repeated initViewData keeps items that are
        // already loaded. setAdapter reads its size, so it must exist before that method runs.
        if (mDataList == null) {
            mDataList = new ArrayList<ProductEnitity>();
        }
        super.initViewData();
        iv_delete = (ImageView) findViewById(R.id.iv_add);
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setImageResource(R.drawable.ic_menu_delete);
        iv_delete.setOnClickListener(this);
        bg_layout.setBackgroundColor(Color.parseColor("#EDEDED"));

        // Select-all sets the flag of every loaded item to the switch state, then redraws the
        // list.
        tv_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_check_all.setBackgroundResource(R.drawable.view_select);
                } else {
                    tv_check_all.setBackgroundResource(R.drawable.view_unselect);
                }
                for (ProductEnitity enitity : mDataList) {
                    enitity.setSelect(isChecked);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        delete_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id string is reset first so that ids from an earlier tap do not carry over.
                mDeleteIds = "";
                for (int i = 0; i < mDataList.size(); i++) {
                    if(mDataList.get(i).isSelect()) {
                        // Each id gets a trailing comma, so selecting items with ids 12 and 30
                        // gives "12,30,".
                        mDeleteIds += mDataList.get(i).getId() + ",";
                    }
                }
                // An empty string means nothing is selected, so no request is sent and only a
                // toast appears.
                if(StringUtil.isEmpty(mDeleteIds)) {
                    showToast("请选择删除的商品");
                } else {
                    deleteCollect();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.iv_add:
                if (mAdapter != null) {
                    // The icon and the delete bar are set from the mode before it flips. Leaving
                    // normal mode shows the bar, and leaving select mode hides it.
                    if(!mAdapter.isSelectMode()) {
                        iv_delete.setImageResource(R.drawable.ic_menu_select);
                        delete_layout.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete.setImageResource(R.drawable.ic_menu_delete);
                        delete_layout.setVisibility(View.GONE);
                    }
                    mAdapter.setIsSelectMode(!mAdapter.isSelectMode());
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Row taps are handled by the adapter's click listener in setAdapter, so this list-level
     * callback does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    protected String getListTitle() {
        return "浏览过的商品";
    }

    @Override
    protected void setAdapter() {
        // The adapter is built once and bound to mListView. Later calls only redraw it over the
        // same mDataList.
        if (mAdapter == null) {
            mAdapter = new ProductBrowseListAdapter(mDataList, new IAdapterClickListener() {
                @Override
                public void adapterClick(int id, int position) {
                    switch (id) {
                        case R.id.rl_container:
                            // Without an id the detail screen cannot be opened, so a toast is
                            // shown instead.
                            if (StringUtil.isEmpty(mDataList.get(position).getId())) {
                                showToast("商品id为空");
                                return;
                            }
                            Intent it = new Intent(ProductBrowseListActivity.this, ProductDetailActivity.class);
                            // The detail screen receives the product id under the "id" extra.
                            it.putExtra("id", mDataList.get(position).getId());
                            startActivity(it);
                            break;

                        case R.id.view_select:
                            // Flips this item's select flag, which is the same flag that
                            // select-all and the delete path read.
                            ProductEnitity product = mDataList.get(position);
                            product.setSelect(!product.isSelect());
                            mDataList.set(position, product);
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            });
            mListView.setAdapter(mAdapter);
        }
        // An empty list shows the empty-state tip instead of rows.
        if (mDataList.size() == 0) {
            mTlLoading.show(TipsLayout.STATE_EMPTY, "无浏览记录", "", R.drawable.ic_empty);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected List getDataList() {
        return mDataList;
    }

    @Override
    protected String getRequestUrl() {
        return "Shop/showViewGoods";
    }

    @Override
    protected Hashtable getRequestParam() {
        // A next-page request uses mCurPageIndex, while a refresh always asks for page 0.
        return HttpParamHelper.getInstance().getPageOnlyRequestParm(mCurPageIndex);
    }

    @Override
    protected Hashtable getRefreshRequestParam() {
        return HttpParamHelper.getInstance().getPageOnlyRequestParm(0);
    }

    private void deleteCollect() {
        // Posts the joined ids to the delete endpoint. The outcome is wrapped in a Message
        // carrying one of the two codes and handed to sendUiMessage, so the list itself only
        // changes in handleUiMessage.
        AsyncHttpTask.post("Shop/delViewGoods",
                HttpParamHelper.getInstance()
                        .getIdsRequestParm(mDeleteIds),
                new HttpHandler<String>("", String.class) {
                    @Override
                    public void onFinish(String data, HttpError error) {
                        if (HttpErrorHelper.isRequestError(data, error)) {
                            Message msg = new Message();
                            msg.what = MSG_UI_DELETE_FAILED;
                            msg.obj = HttpErrorHelper.getRequestErrorReason(
                                    ProductBrowseListActivity.this, data, error);
                            sendUiMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_UI_DELETE_SUCCESS;
                            msg.obj = data;
                            sendUiMessage(msg);
                        }
                    }
                }, false, false, true);
    }

    @Override
    protected void parseRequestListResult(String result) {
        // Appends the products parsed from the "goodsList" key, so the list grows page by page.
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("goodsList", result));
    }

    @Override
    protected void parseRefreshRequestListResult(String result) {
        // A refresh clears the list before adding the new items, so page 0 is not added on top of
        // the old rows.
        mDataList.clear();
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("goodsList", result));
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The base class sees every message first, so its own message codes keep working.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_DELETE_FAILED:
                showToast("删除失败");
                break;

            case MSG_UI_DELETE_SUCCESS:
                showToast("删除成功");
                // The selected items are dropped locally instead of reloading the list. Stepping i
                // back after a removal re-checks the index that the next item shifted into. With
                // [A*, B*, C], A is removed at i=0, B shifts to 0 and is removed on the next pass,
                // and C is kept.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isSelect()) {
                        mDataList.remove(i);
                        i--;
                    }
                }
                mAdapter.notifyDataSetChanged();

                // When nothing is left, the top icon and the delete bar return to their
                // normal-mode look.
                if (mDataList.size() == 0) {
                    iv_delete.setImageResource(R.drawable.ic_menu_delete);
                    delete_layout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
