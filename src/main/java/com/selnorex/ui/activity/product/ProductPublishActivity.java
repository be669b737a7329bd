/*
 * Lists the products for the category passed in the "product" extra, and lets the user open, edit,
 * add or delete them. Network replies in getList and deleteGoods are only turned into a Message.
 * handleUiMessage applies each one to mDataList, the single list that the adapter, the item clicks
 * and the long press all index by position. mProductEnitity, read once in initData, supplies the
 * id for the list request and the category fields for the add and edit screens. Add and edit both
 * use request code 1000, which onActivityResult answers with a full reload.
 */
package com.selnorex.ui.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.adapter.ProductPublishAdapter;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布产品
 */
public class ProductPublishActivity extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener,IAdapterClickListener,android.widget.AdapterView.OnItemLongClickListener{

	private ImageView iv_back;
	private TextView tv_title;
	private TipsLayout mTlLoading;

	private Button btn_add;

	// customize UI
	private ListView lv_common;
	private LoadingDialog mLoadingDialog;

	// data
	private List<ProductEnitity> mDataList;
	private ProductPublishAdapter mAdapter;
	private ProductEnitity mProductEnitity;
	/**
	 * Row chosen by the last long press; it is read when the dialog is confirmed and again when
	 * deleteGoods captures the row.
	 */
	private int mDeletePos = 0;

	// handler msg
	private static final int MSG_UI_GET_LIST_FAILED = 1;
	private static final int MSG_UI_GET_LIST_SUCCESS = 2;
	private static final int MSG_UI_DELETE_FAILED = 3;
	private static final int MSG_UI_DELETE_SUCCESS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_publish);
		setStatusBarTint(this);
		// initView must run before initData, which writes to tv_title and mTlLoading found there.
		initNavigation();
		initView();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);

		btn_add = (Button) findViewById(R.id.btn_add);

		lv_common = (ListView) findViewById(R.id.lv_common);
		lv_common.setOnItemClickListener(this);
		lv_common.setOnItemLongClickListener(this);

		btn_add.setOnClickListener(this);

		mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int btnId) {
				switch (btnId) {
				// Only the failed-load tip retries: it switches back to the loading state and
				// requests the list again.
				case R.id.layout_load_faile:
					mTlLoading.show(TipsLayout.STATE_LOADING);
					getList();
					break;
				default:
					break;
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		tv_title.setText("发布产品");
		if (mDataList == null) {
			mDataList = new ArrayList<ProductEnitity>();
		}
		// Expects the launching intent to carry a product under "product"; getList and the add and
		// edit actions read its id and category from this object.
		mProductEnitity = (ProductEnitity) getIntent().getSerializableExtra("product");
		mTlLoading.show(TipsLayout.STATE_LOADING);
		getList();
	}

	private void setAdapter() {
		// The adapter is built once around mDataList itself, so later calls only need
		// notifyDataSetChanged to show changes made to that list.
		if (mAdapter == null) {
			mAdapter = new ProductPublishAdapter(this, mDataList);
			mAdapter.setIAdapterClickListener(this);
			lv_common.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent it = new Intent(this, ProductAddActivity.class);
			it.putExtra("shop_id", mProductEnitity.getShop_id());
			it.putExtra("id", mProductEnitity.getId());
			it.putExtra("name", mProductEnitity.getCategory_name());
			// Request code 1000 is the one onActivityResult checks before reloading.
			startActivityForResult(it, 1000);
			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, ProductDetailActivity.class);
		it.putExtra("id", mDataList.get(position).getId());
		startActivity(it);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int pos, long id) {
		// Kept in a field so the dialog callback reads the pressed position, e.g. a long press on
		// row 2 deletes the id of mDataList.get(2).
		mDeletePos = pos;

		final TipDialog tip = new TipDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_btn_sure:
					deleteGoods(mDataList.get(mDeletePos).getId());
					break;
				default:
					break;
				}
			}
		});
		tip.setTitle("提示");
		tip.setMessage("确定删除该商品吗？");
		tip.show();
		// Returning true consumes the long press, so onItemClick does not also open the detail
		// screen.
		return true;
	}

	@Override
	public void adapterClick(int id, int position) {
		Intent it;
		switch (id) {
		case R.id.tv_edit:
			it = new Intent(this, ProductAddActivity.class);
			// Edit passes the whole row and takes category id and name from the screen's product,
			// but takes the shop id from the row itself.
			it.putExtra("product", mDataList.get(position));
			it.putExtra("id", mProductEnitity.getId());
			it.putExtra("name", mProductEnitity.getCategory_name());
			it.putExtra("shop_id", mDataList.get(position).getShop_id());
			startActivityForResult(it, 1000);
			break;
		case R.id.tv_check:
			it = new Intent(this, ProductDetailActivity.class);
			it.putExtra("id", mDataList.get(position).getId());
			startActivity(it);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取商品列表
	 */
	@SuppressWarnings("unchecked")
	protected void getList() {
		// Queries by the category product's id; the reply string is parsed later in
		// handleUiMessage under the "goodsList" key.
		AsyncHttpTask.get("Shop/showShopGoodsList",
				HttpParamHelper.getInstance().getIdRequestParm(
						mProductEnitity.getId()),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_GET_LIST_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									ProductPublishActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = data;
							msg.what = MSG_UI_GET_LIST_SUCCESS;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	/**
	 * 删除商品
	 * @param id
	 */
	@SuppressWarnings("unchecked")
	private void deleteGoods(String id) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.setMessage("删除中...");
		// The dialog stays up until handleUiMessage receives either delete outcome and dismisses
		// it.
		mLoadingDialog.show();
		// The row is taken now; a later long press moves mDeletePos before the reply arrives.
		final ProductEnitity goods = mDataList.get(mDeletePos);

		AsyncHttpTask.get("Shop/delShopGoods",
				HttpParamHelper.getInstance().getIdRequestParm(id),
				new HttpHandler<String>("", String.class) {
					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_DELETE_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(
									ProductPublishActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							// Success carries the captured row object rather than a position, so
							// the removal does not depend on mDeletePos.
							msg.obj = goods;
							msg.what = MSG_UI_DELETE_SUCCESS;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_LIST_FAILED:
			// A failed load shows the retry tip and leaves mDataList as it was.
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_GET_LIST_SUCCESS:
			mTlLoading.hide();
			// Appends rather than replaces, so any reload must clear mDataList first, as
			// onActivityResult does.
			mDataList.addAll(HttpParseHelper.getInstance().parseProductList(
					"goodsList", msg.obj.toString()));
			setAdapter();
			break;
		case MSG_UI_DELETE_FAILED:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast("删除失败，请重试");
			break;
		case MSG_UI_DELETE_SUCCESS:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast("删除成功");
			// Removes the deleted row locally instead of refetching.
			mDataList.remove(msg.obj);
			setAdapter();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 1000){
			// Clears and redraws first so the old rows vanish while loading; getList then appends
			// the fresh list into the empty mDataList.
			mDataList.clear();
			setAdapter();
			mTlLoading.show(TipsLayout.STATE_LOADING);
			ProductManageActivity.REFRESH_MANAGER = true;
			getList();
		}
	}
}
