/*
 * Address book screen that loads the user's addresses from the server into mAddressList and shows
 * them through AddressAdapter. Rows can be copied, edited or deleted. Requests post their results
 * as messages to handleUiMessage, which updates the list and refreshes the adapter. Adding or
 * editing opens AddressAddActivity with request code 1, and a RESULT_OK return clears the list and
 * fetches it again. TipsLayout shows the loading and failure states, and its retry tap refetches.
 */
package com.selnorex.ui.activity.address;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.ScreenUtil;
import com.selnorex.data.enitity.AddressEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.adapter.AddressAdapter;
import com.selnorex.ui.widget.custom.IListView;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * @category 地址薄
 */
public class AddressListActivity extends BaseWorkerFragmentActivity implements IAdapterClickListener,
		AdapterView.OnItemLongClickListener {
	/** 请求列表失败 */
	private static final int MSG_UI_LIST_FAILED = 1;
	/** 请求列表成功 */
	private static final int MSG_UI_LIST_SUCCESS = 2;
	/** 请求删除失败 */
	private static final int MSG_UI_DELETE_FAILED = 3;
	/** 请求删除成功 */
	private static final int MSG_UI_DELETE_SUCCESS = 4;
	private ImageView iv_back;
	private TextView tv_title;
	private IListView lv_address;
	private ImageView iv_delete;
	private RelativeLayout rl_add;
	private TextView tv_add;
	private TipsLayout mTlLoading;

	/**
	 * The adapter is built on this same list, so changes made here show after
	 * notifyDataSetChanged.
	 */
	private List<AddressEnitity> mAddressList;
	private AddressAdapter mAdapter;
	/**
	 * Row index of the pending delete. The confirm button sets it just before deleteAddress reads
	 * it.
	 */
	private int mDelPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_back.setOnClickListener(this);

		iv_delete = (ImageView) findViewById(R.id.iv_add);
		iv_delete.setImageResource(R.drawable.ic_menu_delete);
		iv_delete.setOnClickListener(this);

		tv_add = (TextView) findViewById(R.id.tv_add);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		lv_address = (IListView) findViewById(R.id.lv_address);
		lv_address.setOnItemLongClickListener(this);

		rl_add.setOnClickListener(this);
		mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
		// A tap on the failure view switches back to the loading state and requests the list
		// again.
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

			@Override
			public void onTipLayoutClick(int btnId) {
				switch (btnId) {
				case R.id.layout_load_faile:
					mTlLoading.show(TipsLayout.STATE_LOADING);
					getList();
					break;
				}
			}
		});
	}

	private void initData() {
		tv_title.setText("地址薄");
		if (mAddressList == null) {
			mAddressList = new ArrayList<AddressEnitity>();
		}
		// setCompoundDrawables uses the drawable's current bounds, so the bounds are set first to
		// a 20dp square.
		Drawable shop = getResources().getDrawable(R.drawable.ic_add_white);
		shop.setBounds(0, 0, ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
		tv_add.setCompoundDrawables(shop, null, null, null);
		mTlLoading.show(TipsLayout.STATE_LOADING);
		getList();
	}

	private void setAdapter() {
		// The adapter is created only once; later calls just notify it of changes to mAddressList.
		if (mAdapter == null) {
			mAdapter = new AddressAdapter(this, mAddressList);
			mAdapter.setIAdapterClickListener(this);
			lv_address.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_add:
			Intent it = new Intent(this, AddressAddActivity.class);
			startActivityForResult(it, 1);
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		TipDialog tip = new TipDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the confirm button starts a delete.
				switch (v.getId()) {
				case R.id.dialog_btn_sure:
					// Each delete carries its own address to the success handler, so a second delete
					// started before the first returns removes its own row.
					mDelPos = position;
					deleteAddress(mAddressList.get(position));
					break;
				}
			}
		});
		tip.setTitle("温馨提示");
		tip.setMessage("您确认删除该地址吗？");
		tip.show();
		// Returns false, so the long press is not reported as consumed.
		return false;
	}

	@Override
	public void adapterClick(int id, int position) {
		switch (id) {
		case R.id.tv_copy:
			// Builds phone;name;region plus detail. For example, phone P, name N, province A, city
			// A, county C, detail D gives P;N;A市CD, while province A with city B gives P;N;A省B市CD.
			StringBuilder address = new StringBuilder();
			AddressEnitity file = mAddressList.get(position);
			address.append(file.getTelphone());
			address.append(";" + file.getConsignee());
			if (file.getProvince().equals(file.getCity())) {
				address.append(";" + file.getCity() + "市" + file.getCounty() + file.getAddress());
			} else {
				address.append(";" + file.getProvince() + "省" + file.getCity() + "市" + file.getCounty()
						+ file.getAddress());
			}
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(address);
			showToast("地址已复制，请跳转到微信时黏贴");
			break;
		case R.id.tv_edit:
			// The entity goes to AddressAddActivity as the "enitity" extra, which puts that screen
			// in edit mode. The request code 1 makes a saved edit reload this list.
			Intent it = new Intent(this, AddressAddActivity.class);
			it.putExtra("enitity", mAddressList.get(position));
			startActivityForResult(it, 1);
			break;
		}
	}

	/**
	 * 获取地址薄
	 */
	private void getList() {
		// Posts with no parameters; a successful body is parsed later in handleUiMessage.
		AsyncHttpTask.post("Consignee/addressList", new Hashtable<String, Object>(), new HttpHandler<String>("",
				String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_LIST_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(AddressListActivity.this, data, error);
					sendUiMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UI_LIST_SUCCESS;
					msg.obj = data;
					sendUiMessage(msg);
				}
			}
		}, false, false, true);
	}

	/**
	 * 请求删除地址
	 */
	private void deleteAddress(final AddressEnitity enitity) {
		// The id sent comes from the row at mDelPos, so mDelPos must be set before this call. The
		// success message carries the enitity argument instead.
		AsyncHttpTask.post("Consignee/delConsignee",
				HttpParamHelper.getInstance().getIdRequestParm(mAddressList.get(mDelPos).getId()),
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_DELETE_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(AddressListActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_DELETE_SUCCESS;
							msg.obj = enitity;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// The base class handles each message before the cases below.
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_UI_LIST_FAILED:
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_LIST_SUCCESS:
			mTlLoading.hide();
			// addAll appends the parsed rows, so a reload relies on onActivityResult having
			// cleared the list first.
			mAddressList.addAll(HttpParseHelper.getInstance().parseAddressList(msg.obj.toString()));
			setAdapter();
			break;
		case MSG_UI_DELETE_FAILED:
			showToast("删除失败，请重试");
			break;
		// msg.obj is typed Object, so remove resolves to List.remove(Object) and deletes by
		// element, not by index.
		case MSG_UI_DELETE_SUCCESS:
			showToast("删除成功");
			// Removes the address this delete was sent for.
			mAddressList.remove(msg.obj);
			setAdapter();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Both add and edit return here with request code 1. Clearing the list and
				// notifying the adapter first removes the stale rows while the fresh list loads.
				mAddressList.clear();
				setAdapter();
				mTlLoading.show(TipsLayout.STATE_LOADING);
				getList();
			}
		}

	}

}
