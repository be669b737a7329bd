/*
 * Drives a screen that lists a shop's product categories and lets the user add, rename and delete
 * a category or replace its cover image through HTTP calls. Each action shows the shared loading
 * dialog and sends an async request. Its callback turns the outcome into a UI message id.
 * handleUiMessage then dismisses the dialog, shows a toast and updates mDataList and the adapter.
 * mOperatorPos and mOperatorName carry the chosen row and the new name from the dialogs to the
 * replies. A new cover image takes this path: onActivityResult, then MSG_BACK_UPDATE, then
 * handleBackgroundMessage, then updateShopBannerImage, then a list reload.
 */
package com.selnorex.ui.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.ixnetix.zs.R;

import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.BitmapUtil;
import com.framework.util.StringUtil;
import com.selnorex.BitmapCompressor;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.logic.listener.ISelectItemListener;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.adapter.ProductManageAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.dialog.InputDialog;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.SelectItemDialog;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fills in the BaseListActivity contract (data list, request URL, request params, parse methods
 * and getList) so that the base class can load and refresh the category list.
 */
public class ProductManageActivity extends BaseListActivity<ProductEnitity>{
	/**
	 * REFRESH_MANAGER是否在页面恢复时刷新商品分类列表数据
	 */
    public static boolean REFRESH_MANAGER = false;
	
	/**
	 * Request code passed to SelectPhotoActivity and matched in onActivityResult, so only that
	 * picker's result starts an image upload.
	 */
	private static final int REQUEST_CODE_PIC = 0X01;
	/**
	 * The UI ids come in failed/success pairs. Each request callback posts one of them and
	 * handleUiMessage handles it.
	 */
	private static final int MSG_UI_ADD_FAILED = 0X321;
	private static final int MSG_UI_ADD_SUCCESS = 0X322;
	/**
	 * Posted to the background handler rather than the UI handler, so the bitmap encoding and
	 * upload start from handleBackgroundMessage.
	 */
	private static final int MSG_BACK_UPDATE = 0X1F41;
	
	private static final int MSG_UI_DELETE_FAILED = 0X325;
	private static final int MSG_UI_DELETE_SUCCESS = 0X326;
	
	private static final int MSG_UI_EDIT_FAILED = 0X327;
	private static final int MSG_UI_EDIT_SUCCESS = 0X328;

	private static final int MSG_UI_UPDATE_FAILED = 0X329;
	private static final int MSG_UI_UPDATE_SUCCESS = 0X32A;
	
	/**
	 * Backs the adapter, and row positions index into it. It is created only once, so later calls
	 * to initViewData keep the loaded rows.
	 */
	private List<ProductEnitity> mDataList;
	
	private ProductManageAdapter mAdapter;
	
	private CategoryEnitity mCategoryEnitity;
	/**
	 * Held as a field because the confirm listener reads the typed text back from the dialog. The
	 * add flow and the rename flow each replace it.
	 */
	private InputDialog mInputDialog;
	private ImageView iv_add;
	
	/**
	 * Row picked in the option dialog, read again by the edit, delete and cover-image requests and
	 * by their success handlers. It stays correct only while mDataList is not changed between the
	 * choice and the server reply.
	 */
	private int mOperatorPos = 0;
	/**
	 * Stored before the rename request so that MSG_UI_EDIT_SUCCESS can write the new name into the
	 * row.
	 */
	private String mOperatorName = "";
	/**
	 * Downscaled picked image, set in onActivityResult and encoded later in updateShopBannerImage.
	 */
	private Bitmap mUpdateBitmap;
	
	/**
	 * True when the "isapply" intent extra is set. Adding then shows a toast instead of the input
	 * dialog, and every row callback is ignored.
	 */
	private boolean mIsApply = false;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Returning false leaves the long press unconsumed. Row actions come through the adapter
		// listener instead.
		return false;
	}

	@Override
	protected void initViewData() {
		if(mDataList == null){
			mDataList = new ArrayList<ProductEnitity>();
		}
		
		super.initViewData();
		iv_add = (ImageView)findViewById(R.id.iv_add);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setImageResource(R.drawable.ic_menu_add);
		iv_add.setOnClickListener(this);
		mListView.setBackgroundResource(R.drawable.bg_common);
		// Replaces the base list backgrounds with the common page background.
		bg_layout.setBackgroundResource(R.drawable.bg_common);
		
		mIsApply = getIntent().getBooleanExtra("isapply", false);
	}

	@Override
	protected String getListTitle() {
		return "商品分类";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen sets this static flag to ask for a reload. It is cleared after one
		// refresh, so each request causes only one reload.
		if(REFRESH_MANAGER){
			getList(MSG_BACK_REFERSH_LIST);
			REFRESH_MANAGER = false;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			super.finishAnimationActivity();
			break;
		case R.id.iv_add:
			
       // First-run tip. The first tap only sets the "productmanage" flag and shows the tip, so the
       // add dialog opens from the second tap onward.
       boolean first = AppDataCache.getInstance().getBoolean("productmanage");
			
			if(!first){
				AppDataCache.getInstance().putBoolean("productmanage", true);
				TipDialog dialog = new TipDialog(this, null);
				dialog.setTitle("温馨提示");
				dialog.setMessage("长按相册，可编辑相册封面图片！");
				dialog.setBtnCancelVisible(View.GONE);
				dialog.show();
				break;
			}
			
			if(mIsApply){
				showToast("店铺正在审核中，无法添加分类");
				break;
			}
			// Confirm with a non-empty name sends the add request and closes the dialog. An empty
			// name only shows a toast, and the dialog stays open.
			mInputDialog = new InputDialog(this, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_btn_sure:
							String content = mInputDialog.getContent();
							if(!StringUtil.isEmpty(content)){
								addProductCategory(content);
								mInputDialog.dismiss();
							}else{
								showToast("请先填写分类名称");
							}
						break;

					default:
						break;
					}
				}
			});
			mInputDialog.setTitle("请输入商品分类");
			mInputDialog.show();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void setAdapter() {
		// The adapter is built and attached once. Later calls only notify it, so it keeps pointing
		// at the same mDataList.
		if(mAdapter == null){
			mAdapter = new ProductManageAdapter(mDataList, new IAdapterClickListener() {
				
				@Override
				public void adapterClick(int id, int groupPos) {
					if(!mIsApply){
					switch (id) {
					// Tapping the row container opens ProductPublishActivity with that row's
					// entity, after the same one-time tip as the add button.
					case R.id.rl_container:
						
						boolean first = AppDataCache.getInstance().getBoolean("productmanage");
							
							if(!first){
								AppDataCache.getInstance().putBoolean("productmanage", true);
								TipDialog dialog = new TipDialog(ProductManageActivity.this, null);
								dialog.setTitle("温馨提示");
								dialog.setMessage("长按相册，可编辑相册封面图片！");
								dialog.setBtnCancelVisible(View.GONE);
								dialog.show();
								break;
							}
						
						Intent intent = new Intent(ProductManageActivity.this, ProductPublishActivity.class);
						intent.putExtra("product", (Serializable)mDataList.get(groupPos));
						startActivity(intent);
						
						break;
					// Any other clicked id opens a three-choice menu for the row. Choice 0
					// renames, 1 deletes after confirmation, and anything else picks a new cover
					// photo.
					default:
						mOperatorPos = groupPos;
						SelectItemDialog item = new SelectItemDialog(ProductManageActivity.this, new ISelectItemListener() {

							@Override
							public void onSelectItem(int item) {
								if(item == 0){
									mInputDialog = new InputDialog(ProductManageActivity.this, new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.dialog_btn_sure:
													String content = mInputDialog.getContent();
													if(!StringUtil.isEmpty(content)){
														editProductCategory(content);
														mInputDialog.dismiss();
													}else{
														showToast("请先填写分类名称");
													}
												break;

											default:
												break;
											}
										}
									});
									mInputDialog.setTitle("请编辑商品分类");
									// Prefills the rename box with the row's current name.
									mInputDialog.setContent(mDataList.get(mOperatorPos).getCategory_name());
									mInputDialog.show();
								}else if(item ==1 ){
									TipDialog tip = new TipDialog(ProductManageActivity.this, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.dialog_btn_sure:
												// The delete request is sent only from the
												// confirmation dialog's sure button.
												deleteCategory();
												break;
											default:
												break;
											}
										}
									});
									tip.setMessage("删除分类会删除当前分类下的所有商品，是否确认?");
									tip.show();
								}else{
									Intent intent = new Intent(ProductManageActivity.this, SelectPhotoActivity.class);
									// Asks the picker for a single photo. onActivityResult goes on
									// only when exactly one path comes back.
									intent.putExtra("number", 1);
									startActivityForResult(intent, REQUEST_CODE_PIC);
								}
							}
						});
						List<String> list = new ArrayList<String>();
						list.add("编辑分类");
						list.add("删除分类");
						list.add("编辑分类封面");
						
						item.setListItem(list);
						item.show();
						
						break;
					}
					}
				}
			});
			mListView.setAdapter(mAdapter);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Shop/shopCategoryList";
	}

	@Override
	protected Hashtable getRequestParam() {
		return HttpParamHelper.getInstance().getIdRequestParm(AppDataCache.getInstance().getUserEnitity().getShop_id());
	}
	
	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getIdRequestParm(AppDataCache.getInstance().getUserEnitity().getShop_id());
	}
	
	/**按请求类型(MSG_BACK_GET_LIST/MSG_BACK_LOAD_MORE_LIST/MSG_BACK_REFERSH_LIST)拉取分类列表，并把结果转为对应的界面消息*/
	@Override
	protected void getList(final int type) {
		Hashtable<String, Object> request;
		// A refresh uses getRefreshRequestParam and other types use getRequestParam. Both
		// currently build the same shop-id parameters.
		if(type == MSG_BACK_REFERSH_LIST){
			request = getRefreshRequestParam();
		}else{
			request = getRequestParam();
		}
		
		AsyncHttpTask.get(getRequestUrl(), request, new HttpHandler<String>("", String.class) {
			
			@Override
			public void onFinish(String result, HttpError error) {
				// The failure message carries the reason text and the success message carries the
				// body. The base class handles the resulting ids.
				if(HttpErrorHelper.isRequestError(result, error)){
					Message msg = new Message();
					if(type == MSG_BACK_GET_LIST){
						msg.what = MSG_UI_GET_LIST_FAILED;
					}else if(type == MSG_BACK_LOAD_MORE_LIST){
						msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
					}else if(type == MSG_BACK_REFERSH_LIST){
						msg.what = MSG_UI_REFERSH_LIST_FAILED;
					}
					msg.obj = HttpErrorHelper.getRequestErrorReason(
							ProductManageActivity.this, result, error);
					sendUiMessage(msg);
				}else{
					// A null or empty body is passed on as "", so the parsers always get a string.
					String data = StringUtil.isEmpty(result) ? "" : result;
					Message msg = new Message();
					msg.obj = data;
					if(type == MSG_BACK_GET_LIST){
						msg.what = MSG_UI_GET_LIST_SUCCESS;
					}else if(type == MSG_BACK_LOAD_MORE_LIST){
						msg.what = MSG_UI_LOAD_MORE_LIST_SUCCESS;
					}else if(type == MSG_BACK_REFERSH_LIST){
						msg.what = MSG_UI_REFERSH_LIST_SUCCESS;
					}
					sendUiMessage(msg);
				}
			}
		}, false, false, true);
	}
	
	@Override
	protected void parseRequestListResult(String data) {
		// Appends the parsed rows, while a refresh clears the list first. Both read the
		// "categoryList" key.
		mDataList.addAll(HttpParseHelper.getInstance().parseProductList("categoryList", data));
	}
	
	@Override
	protected void parseRefreshRequestListResult(String data) {
		mDataList.clear();
		mDataList.addAll(HttpParseHelper.getInstance().parseProductList("categoryList", data));
	}
	
	@Override
    public void handleBackgroundMessage(Message msg) {
    	super.handleBackgroundMessage(msg);
    	switch (msg.what) {
		case MSG_BACK_UPDATE:
			updateShopBannerImage();
			break;

		default:
			break;
		}
    }
	
	@Override
    public void handleUiMessage(Message msg) {
    	super.handleUiMessage(msg);
    	switch (msg.what) {
		case MSG_UI_ADD_FAILED:
			// Each failure case only dismisses the loading dialog and shows a toast, and leaves
			// mDataList unchanged.
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("添加分类失败...");
			break;
			
		case MSG_UI_ADD_SUCCESS:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("添加分类成功");
			// Adding does not insert a row locally. The new category appears only when the list is
			// reloaded.
			mPullRefreshListView.setRefreshing(false);
			break;
			
		case MSG_UI_DELETE_FAILED:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("删除分类失败");
			break;
			
		case MSG_UI_DELETE_SUCCESS:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("删除分类成功");
			// Removes the row at the remembered position and rebinds. For example, deleting the
			// third row removes index 2.
			mDataList.remove(mOperatorPos);
			setAdapter();
			break;
			
		case MSG_UI_EDIT_FAILED:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("编辑分类失败...");
			break;
			
		case MSG_UI_EDIT_SUCCESS:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("编辑分类成功");
			// Puts the saved name into the existing entity at mOperatorPos. The set call writes
			// that same object back before the adapter is notified.
			ProductEnitity enitity = mDataList.get(mOperatorPos);
			enitity.setCategory_name(mOperatorName);
			mDataList.set(mOperatorPos, enitity);
			setAdapter();
			break;
			
		case MSG_UI_UPDATE_FAILED:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("更新分类图片失败");
			break;
			
		case MSG_UI_UPDATE_SUCCESS:
			if(null != mLoadingDialog){
				mLoadingDialog.dismiss();
			}
			showToast("更新分类图片成功");
			mPullRefreshListView.setRefreshing(false);
			// After a new cover image is accepted, the list is refreshed on the background handler.
			sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);
			break;
			
		default:
			break;
		}
    }
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// Handles only a successful return from the photo picker. Any other request or a
	    	// cancel is ignored.
	    	if(Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_PIC){
	        	List<String> tempList = new ArrayList<String>();
				tempList.addAll(data.getStringArrayListExtra("paths"));
				if(tempList.size() == 1){
					String path = tempList.get(0);
					// Decodes the picked file at a size bounded by 640 by 640 and keeps it for the
					// background upload.
					mUpdateBitmap = BitmapCompressor.decodeResizeBitmapSd(path, 640, 640);
					if(mLoadingDialog == null){
						mLoadingDialog = new LoadingDialog(this);
					}
					mLoadingDialog.setMessage("修改中...");
					mLoadingDialog.show();
					// The upload itself runs when the background handler receives MSG_BACK_UPDATE.
					sendEmptyBackgroundMessage(MSG_BACK_UPDATE);
				}
	        }
	    }
	 
	 
	 /**删除分类*/
		private void deleteCategory(){
			// The loading dialog is created on first use and shared by every action, and each
			// reply dismisses it.
			if(mLoadingDialog == null){
				mLoadingDialog = new LoadingDialog(this);
			}
			mLoadingDialog.setMessage("删除中...");
			mLoadingDialog.show();
			// Sends the id of the row chosen in the option menu. On success the UI handler removes
			// that row.
			Hashtable<String, Object> request = HttpParamHelper.getInstance().getIdRequestParm(mDataList.get(mOperatorPos).getId());
			
			AsyncHttpTask.post("Shop/delGoodsCategory", request, new HttpHandler<String>("", String.class) {
				
				@Override
				public void onFinish(String result, HttpError error) {
					if(HttpErrorHelper.isRequestError(result, error)){
						Message msg = new Message();
						msg.what = MSG_UI_DELETE_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(
								ProductManageActivity.this, result, error);
						sendUiMessage(msg);
					}else{
						String data = StringUtil.isEmpty(result) ? "" : result;
						Message msg = new Message();
						msg.obj = data;
						msg.what = MSG_UI_DELETE_SUCCESS;
						sendUiMessage(msg);
					}
				}
			}, false, false, true);
		
		}
		
	 
	 /**
	  * Saves the new name first, because the success reply carries no name and MSG_UI_EDIT_SUCCESS
	  * reads it from mOperatorName.
	  */
	 private void editProductCategory(String category){
		mOperatorName = category;
		 
		 if(mLoadingDialog == null){
				mLoadingDialog = new LoadingDialog(this);
			}
		 mLoadingDialog.setMessage("编辑中...");
		 mLoadingDialog.show(); 
		 
		 Hashtable<String, Object> request = HttpParamHelper.getInstance().getEditCategoryRequestParm(mDataList.get(mOperatorPos).getId(), mOperatorName);
			AsyncHttpTask.post("Shop/updateGoodsCategory", request, new HttpHandler<String>("", String.class) {
				
				@Override
				public void onFinish(String result, HttpError error) {
					if(HttpErrorHelper.isRequestError(result, error)){
						Message msg = new Message();
						msg.what = MSG_UI_EDIT_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(
								ProductManageActivity.this, result, error);
						sendUiMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = MSG_UI_EDIT_SUCCESS;
						msg.obj = result;
						sendUiMessage(msg);
					}
				}
			}, false, false, true);
			
	 }
	 
	 
	 private void addProductCategory(String category){
			// The new category is built with only a name and is sent with the shop id of the
			// cached user.
			String shop_id = AppDataCache.getInstance().getUserEnitity().getShop_id();
			mCategoryEnitity = new CategoryEnitity();
			mCategoryEnitity.setCategory_name(category);
			
			if(mLoadingDialog == null){
				mLoadingDialog = new LoadingDialog(this);
			}
			mLoadingDialog.setMessage("添加中...");
			mLoadingDialog.show();
			
			Hashtable<String, Object> request = HttpParamHelper.getInstance().getAddCategoryRequestParm(shop_id, mCategoryEnitity);
			
			AsyncHttpTask.post("Shop/addGoodsCategory", request, new HttpHandler<String>("", String.class) {
				
				@Override
				public void onFinish(String result, HttpError error) {
					if(HttpErrorHelper.isRequestError(result, error)){
						Message msg = new Message();
						msg.what = MSG_UI_ADD_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(
								ProductManageActivity.this, result, error);
						sendUiMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = MSG_UI_ADD_SUCCESS;
						msg.obj = result;
						sendUiMessage(msg);
					}
				}
			}, false, false, true);
			
		}
	 
	 private void updateShopBannerImage(){
			// Encodes the picked bitmap as a data URI, in the form "data:image/png;base64,"
			// followed by the Base64 text.
			String image = "data:image/png;base64," + BitmapUtil.bitmapToBase64(mUpdateBitmap);
			
			// Targets the row chosen in the option menu. On success the UI handler triggers a list
			// reload, so the new cover comes from the server.
			String category_id = mDataList.get(mOperatorPos).getId();
			
			Hashtable<String, Object> request = HttpParamHelper.getInstance().getUpdateCategoryImageRequestParm(category_id, image);
			
			AsyncHttpTask.post("Shop/uploadCategoryImage", request, new HttpHandler<String>("", String.class) {
				
				@Override
				public void onFinish(String result, HttpError error) {
					if(HttpErrorHelper.isRequestError(result, error)){
						Message msg = new Message();
						msg.what = MSG_UI_UPDATE_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(
								ProductManageActivity.this, result, error);
						sendUiMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = MSG_UI_UPDATE_SUCCESS;
						msg.obj = result;
						sendUiMessage(msg);
					}
				}
			}, false, false, true);
			
		}
	
}
