/*
 * Form screen that creates a new delivery address or edits one passed in the intent. initData
 * chooses the mode from the "enitity" extra, and the region comes back from SelectProvActivity
 * through onActivityResult. Saving validates the form into mAddressEnitity before posting an add
 * or an edit. Network results are passed as messages to handleUiMessage, which on success returns
 * RESULT_OK so that the calling list reloads.
 */
package com.selnorex.ui.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.SDCardUtil;
import com.framework.util.StringUtil;
import com.selnorex.data.enitity.AddressEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.ui.widget.custom.CountEditText;

/**
 * @category 地址添加或编辑
 */
public class AddressAddActivity extends BaseFragmentActivity {
	/** 请求添加地址失败 */
	private static final int MSG_UI_ADD_FAILED = 1;
	/** 请求添加地址成功 */
	private static final int MSG_UI_ADD_SUCCESS = 2;
	/** 请求编辑地址失败 */
	private static final int MSG_UI_EDIT_FAILED = 3;
	/** 请求编辑地址成功 */
	private static final int MSG_UI_EDIT_SUCCESS = 4;

	private ImageView iv_back;
	private TextView tv_title;
	/** 收货人姓名 */
	private CountEditText et_name;
	/** 联系电话 */
	private CountEditText et_phone;
	/** 所在地址 */
	private TextView tv_location;
	/** 详细地址 */
	private EditText et_address;
	/** 保存 */
	private Button btn_save;
	/**
	 * The address being built or edited. initData, checkInput and onActivityResult fill it field
	 * by field, and it is then sent as the request parameters.
	 */
	private AddressEnitity mAddressEnitity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		tv_location = (TextView) findViewById(R.id.tv_location);
		et_name = (CountEditText) findViewById(R.id.et_name);
		et_name.setMaxInputLength("联系人姓名", 10, 5);
		et_phone = (CountEditText) findViewById(R.id.et_phone);
		et_phone.setMaxInputLength("联系人电话", 16);
		et_address = (EditText) findViewById(R.id.et_address);
		btn_save = (Button) findViewById(R.id.btn_save);

		tv_location.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	private void initData() {
		// With no extra the screen is in add mode and holds an empty entity. With an extra it
		// prefills the form from that entity.
		mAddressEnitity = (AddressEnitity) getIntent().getSerializableExtra("enitity");
		if (mAddressEnitity == null) {
			mAddressEnitity = new AddressEnitity();
			tv_title.setText("添加地址");
		} else {
			tv_title.setText("编辑地址");
			et_name.setText(mAddressEnitity.getConsignee());
			et_address.setText(mAddressEnitity.getAddress());
			et_phone.setText(mAddressEnitity.getTelphone());
			String address = "";
			// When province equals city, the province is left out: province A, city A, county C
			// shows as A市C, while A, B, C shows as A省B市C.
			if (mAddressEnitity.getProvince().equals(mAddressEnitity.getCity())) {
				address = mAddressEnitity.getCity() + "市" + mAddressEnitity.getCounty();
			} else {
				address = mAddressEnitity.getProvince() + "省" + mAddressEnitity.getCity() + "市"
						+ mAddressEnitity.getCounty();
			}
			tv_location.setText(address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_location:
			// The region picker opens only when SDCardUtil.hasSDCard() is true; otherwise just a
			// toast appears.
			if (!SDCardUtil.hasSDCard()) {
				showToast("您手机没有sd卡，请检查");
			} else {
				Intent it = new Intent(this, SelectProvActivity.class);
				// Uses request code 1. onActivityResult does not check the code and treats any
				// RESULT_OK as a region result.
				startActivityForResult(it, 1);
			}
			break;
		case R.id.btn_save:
			if (checkInput()) {
				// An entity with an empty id is posted as new; otherwise it is posted as an edit
				// of that id.
				if (StringUtil.isEmpty(mAddressEnitity.getId())) {
					addAddress();
				} else {
					editAddress();
				}
			}
			break;
		}
	}

	/**
	 * 检查表单数据
	 * 
	 * @return 表单数据是否合法
	 */
	private boolean checkInput() {
		// Checks run in the order name, phone, detail address, region, and stop at the first empty
		// one with a toast. Fields that pass are already written into mAddressEnitity, even when a
		// later check fails.
		boolean bRet = false;
		String name = et_name.getText().toString();
		if (StringUtil.isEmpty(name)) {
			showToast("请先输入收货人");
		} else {
			mAddressEnitity.setConsignee(name);
			String phone = et_phone.getText().toString();
			if (StringUtil.isEmpty(phone)) {
				showToast("请先输入联系电话");
			} else {
				mAddressEnitity.setTelphone(phone);
				String address = et_address.getText().toString();
				if (StringUtil.isEmpty(address)) {
					showToast("请先输入详情地址");
				} else {
					mAddressEnitity.setAddress(address);
					// The region is checked only by province, which onActivityResult sets whenever
					// a region is chosen.
					if (StringUtil.isEmpty(mAddressEnitity.getProvince())) {
						showToast("请先选择省市区");
					} else {
						bRet = true;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * 新增地址
	 */
	private void addAddress() {
		// The callback does not touch views; it forwards the outcome to handleUiMessage through
		// sendUiMessage.
		AsyncHttpTask.post("Consignee/addConsignee",
				HttpParamHelper.getInstance().getAddEditAddressRequestParm(mAddressEnitity),
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_ADD_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(AddressAddActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_ADD_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	/**
	 * 编辑地址
	 */
	private void editAddress() {
		// Same body as the add request; only the endpoint and the message codes differ.
		AsyncHttpTask.post("Consignee/editConsignee",
				HttpParamHelper.getInstance().getAddEditAddressRequestParm(mAddressEnitity),
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						if (HttpErrorHelper.isRequestError(data, error)) {
							Message msg = new Message();
							msg.what = MSG_UI_EDIT_FAILED;
							msg.obj = HttpErrorHelper.getRequestErrorReason(AddressAddActivity.this, data, error);
							sendUiMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = MSG_UI_EDIT_SUCCESS;
							msg.obj = data;
							sendUiMessage(msg);
						}
					}
				}, false, false, true);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Failure cases show fixed toasts and ignore the error reason in msg.obj. Success sets
		// RESULT_OK before finishing, and AddressListActivity uses that result to reload its list.
		switch (msg.what) {
		case MSG_UI_ADD_FAILED:
			showToast("新增失败，请重试");
			break;
		case MSG_UI_ADD_SUCCESS:
			showToast("新增成功");
			setResult(RESULT_OK);
			finish();
			break;
		case MSG_UI_EDIT_FAILED:
			showToast("编辑失败，请重试");
			break;
		case MSG_UI_EDIT_SUCCESS:
			showToast("编辑成功");
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String address = data.getStringExtra("address");
			Log.e("cjlcjl", address);
			// The picker returns parts joined by ==, so P==C==D gives province P, city C, county
			// D. String.split drops trailing empty parts, so P==C== gives only two.
			String[] area = address.split("==");
			if (mAddressEnitity == null) {
				mAddressEnitity = new AddressEnitity();
			}
			if (area.length == 3) {
				mAddressEnitity.setProvince(area[0]);
				mAddressEnitity.setCity(area[1]);
				mAddressEnitity.setCounty(area[2]);
			} else if (area.length == 2) {
				mAddressEnitity.setProvince(area[0]);
				mAddressEnitity.setCity(area[1]);
				mAddressEnitity.setCounty("");
			} else {
				// A single part fills only the province and blanks city and county.
				mAddressEnitity.setProvince(area[0]);
				mAddressEnitity.setCity("");
				mAddressEnitity.setCounty("");
			}
			// The display mirrors initData but also omits 市 when the county is empty: X==Y shows
			// X省Y, and X==X==Z shows X市Z.
			if (mAddressEnitity.getProvince().equals(mAddressEnitity.getCity())) {
				tv_location.setText(mAddressEnitity.getCity() + "市" + mAddressEnitity.getCounty());
			} else {
				if (StringUtil.isEmpty(mAddressEnitity.getCounty())) {
					tv_location.setText(mAddressEnitity.getProvince() + "省" + mAddressEnitity.getCity());
				} else {
					tv_location.setText(mAddressEnitity.getProvince() + "省" + mAddressEnitity.getCity() + "市"
							+ mAddressEnitity.getCounty());
				}
			}
		}

	}
}
