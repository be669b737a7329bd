/*
 * Collects the last step of a shop application: real name, ID number, shop name, licence number,
 * one licence photo and exactly two ID-card photos. Photos come back through onActivityResult,
 * either from the camera or from SelectPhotoActivity, and are decoded into bitmaps bounded by
 * 640x640. The licence photo is held in mBitmap; the ID photos are held as paths in mImagePaths,
 * each keyed to its bitmap in mImageMap. Submitting runs checkInput, which writes every field and
 * base64 data URI into the shared ShopAdd1Activity.sShopAddEnitity. checkNameExist then posts the
 * shop name and calls addShop only when that request succeeds. addShop's outcome is routed through
 * handleUiMessage, which on success broadcasts an update, sets RESULT_OK and finishes.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.BitmapUtil;
import com.framework.util.FileUtil;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.selnorex.BitmapCompressor;
import com.selnorex.app.SdcardConfig;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.listener.ISelectItemListener;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.SelectItemDialog;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopAdd4Activity extends BaseWorkerFragmentActivity {

	private ImageView iv_back;
	private TextView tv_title;
	private CountEditText et_number;
	private Button btn_submit;
	private CountEditText et_name;
	private CountEditText et_card;
	private CountEditText et_shop_name;
	private ImageView iv_add_pic1, iv_add_pic2, iv_delete, iv_image;
	private LinearLayout ll_pic;

	/**
	 * Decoded licence photo; null means none is chosen, and checkInput refuses to submit in that
	 * state.
	 */
	private Bitmap mBitmap;
	/**
	 * Ordered paths of the ID photos, kept to at most two; index 0 becomes idcard1 and index 1
	 * becomes idcard2 on submit.
	 */
	private ArrayList<String> mImagePaths;
	/**
	 * Bitmap per path in mImagePaths; an entry is removed together with its path when the user
	 * deletes that photo.
	 */
	private HashMap<String, Bitmap> mImageMap;
	private LayoutInflater mLayoutInflater;

	/**
	 * Output file for the camera shot, saved in onSaveInstanceState so the REQUEST_CODE_TAKE_PHOTO
	 * result can still find it after the activity is recreated.
	 */
	private File mTempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system may recreate the activity while the camera is open; the photo's file comes
		// back from the saved state.
		if (savedInstanceState != null) {
			mTempFile = (File) savedInstanceState.getSerializable("temp_file");
		}
		setContentView(R.layout.activity_shop_add_4);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("temp_file", mTempFile);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		iv_add_pic1 = (ImageView) findViewById(R.id.iv_add_pic1);
		iv_add_pic2 = (ImageView) findViewById(R.id.iv_add_pic2);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		et_name = (CountEditText) findViewById(R.id.et_name);
		et_name.setMaxInputLength("真实姓名", 10, 5);
		et_card = (CountEditText) findViewById(R.id.et_card);
		et_card.setMaxInputLength("身份证号码", 18);
		et_shop_name = (CountEditText) findViewById(R.id.et_shop_name);
		et_shop_name.setMaxInputLength("店铺名称", 40, 20);
		et_number = (CountEditText) findViewById(R.id.et_number);
		et_number.setMaxInputLength("营业执照号码", 20);
		// The delete icon only appears once a licence photo is shown, and it replaces the add
		// icon.
		iv_delete.setVisibility(View.GONE);
		iv_delete.setOnClickListener(this);
		iv_add_pic1.setOnClickListener(this);
		iv_add_pic2.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		tv_title.setText("申请开店");
		mLayoutInflater = LayoutInflater.from(this);
		if (mImagePaths == null) {
			mImagePaths = new ArrayList<String>();
		}
		if (mImageMap == null) {
			mImageMap = new HashMap<String, Bitmap>(3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (checkInput()) {
				checkNameExist();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add_pic1:
			// Item 0 of the dialog opens the camera; any other item opens the gallery picker
			// limited to one image.
			SelectItemDialog item = new SelectItemDialog(this, new ISelectItemListener() {

				@Override
				public void onSelectItem(int position) {
					if (position == 0) {
						Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
						// 指定开启系统相机的Action
						mTempFile = new File(SdcardConfig.PHOTO_FOLDER, FileUtil.getPhotoFileName());
						// With EXTRA_OUTPUT the camera writes the full image into mTempFile, which
						// onActivityResult later decodes from disk.
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
						startActivityForResult(cameraintent, REQUEST_CODE_TAKE_PHOTO);
					} else {
						Intent it = new Intent(ShopAdd4Activity.this, SelectPhotoActivity.class);
						it.putExtra("number", 1);
						startActivityForResult(it, REQUEST_CODE_PIC);
					}
				}
			});
			List<String> list = new ArrayList<String>();
			list.add("拍照");
			list.add("从相册中选择");
			item.setListItem(list);
			item.show();

			break;
		case R.id.iv_delete:
			// Clears the licence photo and restores the add icon, so checkInput will again ask for
			// a licence image.
			iv_add_pic1.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.GONE);
			mBitmap = null;
			iv_image.setImageResource(R.drawable.common_transparent);
			break;
		case R.id.iv_add_pic2:
			// The picker is asked only for the remaining slots; with one photo already held, it
			// receives 2 - 1 = 1.
			if (mImagePaths.size() >= 2) {
				showToast("最多只能选择2张图片");
				return;
			}
			Intent it = new Intent(this, SelectPhotoActivity.class);
			it.putExtra("number", 2 - mImagePaths.size());
			startActivityForResult(it, REQUEST_CODE_SELECT_PIC);
			break;
		}
	}

	private boolean checkInput() {
		// Checks run in this order: name, shop name, ID number, licence number, licence photo, two
		// ID photos. The first missing item shows its toast and returns false. The shared entity
		// is written only when every check passes.
		boolean result = false;
		String name = et_name.getText().toString();// 真实姓名
		if (StringUtil.isEmpty(name)) {
			showToast("请先填写真实姓名");
		} else {

			String shop_name = et_shop_name.getText().toString();// 店铺名程
			if (StringUtil.isEmpty(shop_name)) {
				showToast("请先填写真实店铺名");
			} else {

				String card = et_card.getText().toString();// 身份证号
				if (StringUtil.isEmpty(card)) {
					showToast("请先填写身份证号");
				} else {
					String number = et_number.getText().toString();// 营业执照
					if (StringUtil.isEmpty(number)) {
						showToast("请先填写营业执照");
					} else {

						if (mBitmap == null) {
							showToast("请先添加营业执照图片");
						} else if (mImagePaths != null && mImagePaths.size() == 2) {

							ShopAdd1Activity.sShopAddEnitity.setTruename(name);
							ShopAdd1Activity.sShopAddEnitity.setIdcardnum(card);

							ShopAdd1Activity.sShopAddEnitity.setTrueshopname(shop_name);
							ShopAdd1Activity.sShopAddEnitity.setLicensenum(number);

							// Each image is sent as a PNG data URI string built from BitmapUtil's
							// base64 output.
							ShopAdd1Activity.sShopAddEnitity.setLicense("data:image/png;base64," + BitmapUtil.bitmapToBase64(mBitmap));
							ShopAdd1Activity.sShopAddEnitity.setIdcard1("data:image/png;base64," + BitmapUtil.bitmapToBase64(mImageMap.get(mImagePaths.get(0))));
							ShopAdd1Activity.sShopAddEnitity.setIdcard2("data:image/png;base64," + BitmapUtil.bitmapToBase64(mImageMap.get(mImagePaths.get(1))));
							result = true;
						} else {
							showToast("请先添加2张身份证图片");
						}
					}
				}
			}

		}
		return result;
	}

	/**
	 * 
	 * 检查店名是否存在
	 */
	private void checkNameExist() {
		// One loading dialog is created lazily and reused by both requests, each of which sets its
		// own message.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.setMessage("请稍候...");
		mLoadingDialog.show();
		AsyncHttpTask.post("Shop/checkTrueShopName", HttpParamHelper.getInstance().getCheckTrueNameRequestParm(ShopAdd1Activity.sShopAddEnitity.getTrueshopname()),
				new HttpHandler<String>("", String.class) {

					@Override
					public void onFinish(String data, HttpError error) {
						// On error the dialog is dismissed; a reason of "400000" shows a
						// single-button tip dialog, and any other reason is shown as a toast.
						if (HttpErrorHelper.isRequestError(data, error)) {
							if (mLoadingDialog != null) {
								mLoadingDialog.dismiss();
							}
							String reason = HttpErrorHelper.getRequestErrorReason(ShopAdd4Activity.this, data, error);
							if (reason.equals("400000")) {// 店铺名称存在

								TipDialog tip = new TipDialog(ShopAdd4Activity.this, null);
								tip.setTitle("温馨提示");
								tip.setMessage("您的店名已存在，请修改！");
								tip.setBtnCancelVisible(View.GONE);
								tip.show();

							} else {
								showToast(reason);
							}
						} else {
							// On success this dialog is dismissed before addShop shows it again
							// with the submission message.
							if (mLoadingDialog != null) {
								mLoadingDialog.dismiss();
							}
							// 如果店铺名称没有存在，就提交数据
							addShop();
						}
					}
				}, false, false, true);
	}

	/**
	 * 申请开店
	 */
	private void addShop() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.setMessage("申请开店中...");
		mLoadingDialog.show();
		AsyncHttpTask.post("Shop/newApply", HttpParamHelper.getInstance().getAddShopRequestParm(ShopAdd1Activity.sShopAddEnitity), new HttpHandler<String>("", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				// The callback does not touch views itself; it hands the outcome to
				// handleUiMessage through sendUiMessage.
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					msg.what = MSG_UI_ADD_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ShopAdd4Activity.this, data, error);
					sendUiMessage(msg);
				} else {
					// An empty response body is normalised to "" before being carried in msg.obj.
					if (StringUtil.isEmpty(data)) {
						data = "";
					}
					Message msg = new Message();
					msg.obj = data;
					msg.what = MSG_UI_ADD_SUCCESS;
					sendUiMessage(msg);
					// Sets the static flag on PersonalActivity as soon as the submission succeeds.
					PersonalActivity.update = true;
				}
			}
		}, false, false, true);
	}

	private static final int MSG_UI_ADD_FAILED = 1;
	private static final int MSG_UI_ADD_SUCCESS = 2;

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_UI_ADD_FAILED:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast("申请开店失败...");
			break;
		case MSG_UI_ADD_SUCCESS:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast("提交申请成功，请耐心等候1-3工作日");
			// After a successful submission the activity broadcasts ACTION_UPDATE_INFO_SUCCESS,
			// returns RESULT_OK to its caller and closes.
			sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
			Intent it = new Intent();
			setResult(RESULT_OK, it);
			finish();
			break;
		}

	}

	/*
	 * 选图与拍照的请求码
	 */
	private static final int REQUEST_CODE_PIC = 3;
	/**
	 * Three request codes tell apart the gallery licence pick, the camera shot and the ID-photo
	 * pick.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 4;
	private static final int REQUEST_CODE_SELECT_PIC = 6;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the previous photos stay as they were.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CODE_SELECT_PIC) {
				// New paths are appended, and then the whole list is walked again. Empty paths,
				// and paths whose decode throws OutOfMemoryError, are removed; i-- keeps the loop
				// on the element that moved into the freed index. Paths that were already in the
				// list are decoded again and their map entries replaced. For example, [a] plus [b]
				// decodes both a and b.
				mImagePaths.addAll(data.getStringArrayListExtra("paths"));
				for (int i = 0; i < mImagePaths.size(); i++) {
					if (StringUtil.isEmpty(mImagePaths.get(i))) {
						mImagePaths.remove(i);
						i--;
						continue;
					} else {
						try {
							Bitmap bitmap = BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 640, 640);
							mImageMap.put(mImagePaths.get(i), bitmap);
						} catch (OutOfMemoryError e) {
							mImagePaths.remove(i);
							i--;
							continue;
						}
					}
				}
				initPicView();
			} else if (requestCode == REQUEST_CODE_PIC) {
				List<String> tempList = new ArrayList<String>();
				tempList.addAll(data.getStringArrayListExtra("paths"));
				// Only a result with exactly one path is used; any other count leaves mBitmap
				// unchanged.
				if (tempList.size() == 1) { // 只能选择一张
					String s = tempList.get(0);
					try {
						mBitmap = BitmapCompressor.decodeResizeBitmapSd(s, 640, 640);
						iv_image.setImageBitmap(mBitmap);
						iv_delete.setVisibility(View.VISIBLE);
						iv_add_pic1.setVisibility(View.GONE);
					} catch (OutOfMemoryError e) {
						showToast("图片过大，请重新选择");
					}
				}
			}

			else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
				// Depends on mTempFile having been set when the camera was launched, or restored
				// from the saved state.
				String absolutePath = mTempFile.getAbsolutePath();
				try {
					mBitmap = BitmapCompressor.decodeResizeBitmapSd(absolutePath, 640, 640);
					iv_image.setImageBitmap(mBitmap);
					iv_delete.setVisibility(View.VISIBLE);
					iv_add_pic1.setVisibility(View.GONE);
				} catch (OutOfMemoryError e) {
					showToast("图片过大，请重新选择");
				}
			}
		}
	}

	/**
	 * 初始化已选的身份证图片
	 */

	private void initPicView() {

		// The thumbnail row is rebuilt from scratch each time, and the add button is hidden once
		// two photos are held.
		ll_pic.removeAllViews();
		if (mImagePaths.size() >= 2) {
			iv_add_pic2.setVisibility(View.GONE);
		} else {
			iv_add_pic2.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mImagePaths.size(); i++) {

			View view = mLayoutInflater.inflate(R.layout.layout_choose_photo, null);
			ImageView ivPic = (ImageView) view.findViewById(R.id.iv_image);
			ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			// The delete icon's view id is set to its list index so the click handler knows which
			// photo to remove. Rebuilding after a removal renumbers the icons: removing index 0 of
			// [a, b] leaves [b], which is redrawn with id 0.
			iv_delete.setId(i);
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = v.getId();
					String imageId = mImagePaths.get(position);
					mImageMap.remove(imageId);
					mImagePaths.remove(position);
					initPicView();
				}
			});

			ivPic.setImageBitmap(mImageMap.get(mImagePaths.get(i)));
			// Each thumbnail is a 60dp square with a 10dp right margin, converted to pixels
			// through ScreenUtil.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(60.0F), ScreenUtil.dip2px(60.0F));
			lp.rightMargin = ScreenUtil.dip2px(10.0F);
			ll_pic.addView(view, lp);
		}
	}

}
