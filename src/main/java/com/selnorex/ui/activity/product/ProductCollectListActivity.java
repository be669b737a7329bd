/*
 * Shows a paged list of the user's favourite products and lets the user remove entries from it. It
 * uses the same select-and-delete flow and adapter as the browsing history list, but calls the
 * favourite endpoints. The BaseListActivity overrides supply the URL and page parameters and fill
 * mDataList, the single list shared by the adapter, the select-all switch and the delete path. A
 * receiver registered in initViewData asks for a list refresh when ACTION_CANCEL_GOODS_SUCCESS
 * arrives, and onDestroy unregisters it. A successful delete removes the selected rows locally and
 * then broadcasts ACTION_UPDATE_INFO_SUCCESS.
 */
package com.selnorex.ui.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.selnorex.logic.broadcast.BroadcastAction;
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

public class ProductCollectListActivity extends BaseListActivity<ProductEnitity> {

    /**
     * These are the what codes of the two delete-result messages. handleUiMessage matches them
     * only after the base class has seen the message.
     */
    private static final int MSG_UI_DELETE_FAILED = 0x801;
    private static final int MSG_UI_DELETE_SUCCESS = 0x802;

    private ProductBrowseListAdapter mAdapter;
    /**
     * Backing list for the adapter. Each item's select flag decides what the delete bar removes.
     */
    private List<ProductEnitity> mDataList;
    /**
     * Holds the comma-joined ids of the selected items. It is rebuilt on each delete tap and read
     * by deleteCollect.
     */
    private String mDeleteIds = "";
    /**
     * The bar's iv_add view is reused here as the select-mode toggle, and its icon shows which
     * mode is active.
     */
    private ImageView iv_delete;

    /**
     * This receiver is created and registered in registerBroadcast. It stays null until then,
     * which onDestroy checks before unregistering.
     */
    private InfoReceiver mInfoReceiver;

    @Override
    protected void initViewData() {
        // The list is only created when absent, so a repeated initViewData keeps loaded items.
        // setAdapter reads its size, so it must exist before that method runs.
        if (mDataList == null) {
            mDataList = new ArrayList<ProductEnitity>();
        }
        super.initViewData();
        iv_delete = (ImageView) findViewById(R.id.iv_add);
        iv_delete.setVisibility(View.VISIBLE);
        iv_delete.setImageResource(R.drawable.ic_menu_delete);
        iv_delete.setOnClickListener(this);
        bg_layout.setBackgroundColor(Color.parseColor("#EDEDED"));
        // The receiver is registered during view setup, so a cancel broadcast can trigger a
        // refresh for as long as the activity lives.
        registerBroadcast();

        // Select-all sets every loaded item's flag to the switch state and redraws the list.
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
                // The string is cleared first so that ids from an earlier tap are not sent again.
                mDeleteIds = "";
                for (int i = 0; i < mDataList.size(); i++) {
                    if(mDataList.get(i).isSelect()) {
                        // Each selected id is followed by a comma, so ids 5 and 9 give "5,9,".
                        mDeleteIds += mDataList.get(i).getId() + ",";
                    }
                }
                // An empty string means no item is selected, so only a toast appears and nothing
                // is posted.
                if(StringUtil.isEmpty(mDeleteIds)) {
                    showToast("请选择删除的商品");
                } else {
                    deleteCollect();
                }
            }
        });
    }

    private void registerBroadcast() {
        mInfoReceiver = new InfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.ACTION_CANCEL_GOODS_SUCCESS);
        // The filter holds this single action, so onReceive only sees cancel-favourite broadcasts.
        registerReceiver(mInfoReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.iv_add:
                if (mAdapter != null) {
                    // The new icon and bar visibility are chosen from the mode before the flip
                    // below. Entering select mode shows the delete bar, and leaving it hides the
                    // bar.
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
     * Row taps go through the adapter listener in setAdapter instead, so this list-level callback
     * is empty.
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
        return "收藏的商品";
    }

    @Override
    protected void setAdapter() {
        // The adapter is created and bound once. Later calls reuse it over the same mDataList and
        // only redraw.
        if (mAdapter == null) {
            mAdapter = new ProductBrowseListAdapter(mDataList, new IAdapterClickListener() {
                @Override
                public void adapterClick(int id, int position) {
                    switch (id) {
                        case R.id.rl_container:
                            // An item with an empty id shows a toast instead of opening the detail
                            // screen.
                            if (StringUtil.isEmpty(mDataList.get(position).getId())) {
                                showToast("商品id为空");
                                return;
                            }
                            Intent it = new Intent(ProductCollectListActivity.this, ProductDetailActivity.class);
                            // The product id is passed to the detail screen under the "id" extra.
                            it.putExtra("id", mDataList.get(position).getId());
                            startActivity(it);
                            break;

                        case R.id.view_select:
                            // Toggles this item's select flag, which the delete bar later reads.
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
        // With no items, the empty-state tip is shown instead of rows.
        if (mDataList.size() == 0) {
            mTlLoading.show(TipsLayout.STATE_EMPTY, "无收藏商品", "", R.drawable.ic_empty);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected List getDataList() {
        return mDataList;
    }

    @Override
    protected String getRequestUrl() {
        return "Shop/showLikeGoods";
    }

    @Override
    protected Hashtable getRequestParam() {
        // Paging uses mCurPageIndex, while the refresh request is fixed to page 0.
        return HttpParamHelper.getInstance().getPageOnlyRequestParm(mCurPageIndex);
    }

    @Override
    protected Hashtable getRefreshRequestParam() {
        return HttpParamHelper.getInstance().getPageOnlyRequestParm(0);
    }

    private void deleteCollect() {
        // Posts the joined ids to the favourite delete endpoint. onFinish does not touch the list;
        // it only packs the result into a Message with one of the two codes for handleUiMessage.
        AsyncHttpTask.post("Shop/delLikeGoods",
            HttpParamHelper.getInstance()
                    .getIdsRequestParm(mDeleteIds),
                    new HttpHandler<String>("", String.class) {
                        @Override
                        public void onFinish(String data, HttpError error) {
                            if (HttpErrorHelper.isRequestError(data, error)) {
                                Message msg = new Message();
                                msg.what = MSG_UI_DELETE_FAILED;
                                msg.obj = HttpErrorHelper.getRequestErrorReason(
                                        ProductCollectListActivity.this, data, error);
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
        // Parsed "goodsList" items are appended, so each page adds to the rows already shown.
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("goodsList", result));
    }

    @Override
    protected void parseRefreshRequestListResult(String result) {
        // A refresh clears the list first, so the fresh page 0 replaces everything instead of
        // adding to it.
        mDataList.clear();
        mDataList.addAll(HttpParseHelper.getInstance().parseProductList("goodsList", result));
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The base class handles its own message codes before the delete results are matched.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_DELETE_FAILED:
                showToast("删除失败");
                break;

            case MSG_UI_DELETE_SUCCESS:
                showToast("删除成功");
                // The selected rows are removed in place. After each removal i is stepped back,
                // because the following item has shifted into the freed index. With [A, B*, C*], B
                // goes at i=1, C moves to 1 and is removed on the next pass.
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isSelect()) {
                        mDataList.remove(i);
                        i--;
                    }
                }
                mAdapter.notifyDataSetChanged();

                // Once the list is empty, the icon and delete bar are reset to their normal-mode
                // look.
                if (mDataList.size() == 0) {
                    iv_delete.setImageResource(R.drawable.ic_menu_delete);
                    delete_layout.setVisibility(View.GONE);
                }

                // Announces the change to any receiver registered for this action, after the local
                // list has already been updated.
                sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only unregistered if registerBroadcast created it.
        if (mInfoReceiver != null) {
            unregisterReceiver(mInfoReceiver);
        }
    }

    /**
     * This inner receiver is bound to this activity, so it can post to the activity's background
     * handler.
     */
    public class InfoReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // When a favourite is cancelled elsewhere, the list is refreshed on the background
            // handler in BaseListActivity.
            if(intent.getAction().equals(BroadcastAction.ACTION_CANCEL_GOODS_SUCCESS)) {
                sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);
            }
        }
    }
}
