/*
 * Lets the user create a new product or edit an existing one, the mode chosen by whether a
 * "product" extra arrived in the intent. The form collects a name, a price, a description and up
 * to nine photos. Existing photos come from the product and are shown from their URLs, while new
 * ones are local paths picked in SelectPhotoActivity. On submit, checkInput validates the form;
 * then new photos are uploaded one at a time through a chain of callbacks that share the counter i
 * and the array of returned addresses, and the add or update request is sent only after the last
 * upload. Each response is posted as a message and handled in handleUiMessage.
 */
package com.selnorex.ui.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.BitmapUtil;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.BitmapCompressor;
import com.selnorex.data.enitity.GoodsImageEnitity;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

public class ProductAddActivity extends BaseWorkerFragmentActivity {
	private ImageView iv_back;
	private ImageView iv_add_pic;
	private TextView tv_title;
	private Button btn_submit;
	private TextView tv_select_product_type;
	private TextView tv_product_type;
	private CountEditText et_name ,et_intro;
	private EditText et_price;
	private LinearLayout ll_pic ,ll_old_pic;
	/**
	 * Local file paths of newly picked photos, in upload order; photos already on the product are
	 * kept separately in the image list of mProductEnitity.
	 */
	private ArrayList<String> mImagePaths;
	private LayoutInflater mLayoutInflater;
	private static final int REQUEST_CODE_SELECT_PIC = 3;
	private static final int MSG_UI_ADD_FAILED = 1;
	private static final int MSG_UI_ADD_SUCCESS = 2;
	private static final int MSG_UI_EDIT_FAILED = 5;
	private static final int MSG_UI_EDIT_SUCCESS = 6;
	private static final int MSG_UI_ADDImage_SUCCESS = 9;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOption;
	/**
	 * Shop and category ids are sent with the add or edit request and are read from the launching
	 * intent; the category name is only displayed.
	 */
	private String mShopId ,mCategoryId ,mCategoryName;
	/**
	 * Null in add mode; otherwise the product being edited, whose image list shrinks as its old
	 * photos are deleted.
	 */
	private ProductEnitity mProductEnitity;
	/**
	 * Ids of deleted existing photos, each followed by a comma, so deleting ids 12 and 15 gives
	 * "12,15,"; it is sent only with the edit request.
	 */
	private String mDeleteIds = "";
	/**
	 * Holds the "src" values returned for uploaded photos, in upload order; it outlives a failed
	 * submit, so photos sent before the failure are not sent again.
	 */
	JSONArray array = new JSONArray () ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_add);
		setStatusBarTint(this);
		
		initNavigation();
		initView();
		// initData writes the title, fields and old photos into views that initView looks up, so
		// this order is required.
		initData();
	}
	
	private void initView(){
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		tv_select_product_type = (TextView)findViewById(R.id.tv_select_product_type);
		tv_product_type = (TextView)findViewById(R.id.tv_product_type);
		
		et_intro = (CountEditText)findViewById(R.id.et_intro);
		et_intro.setMaxInputLength("商品描述", 1000, 500);
		
		et_name = (CountEditText)findViewById(R.id.et_name);
		et_name.setMaxInputLength("商品名称", 30, 15);
		
		et_price = (EditText)findViewById(R.id.et_price);
		ll_pic = (LinearLayout)findViewById(R.id.ll_pic);
		ll_old_pic = (LinearLayout)findViewById(R.id.ll_old_pic);
		
		iv_add_pic = (ImageView)findViewById(R.id.iv_add_pic);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		iv_add_pic.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_product_type.setOnClickListener(this);
		
		// Limits the price as it is typed to at most two decimals and eight digits before the
		// point, with a toast when the length cap is hit; setText here runs this watcher again on
		// the shortened text, which matches no branch, so the recursion stops after one step.
		et_price.addTextChangedListener(new TextWatcher(){
			 @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 String price = s.toString();
                 if(price.contains(".")){
                     int dotIndex = price.indexOf(".");

                     // More than two digits after the point are cut to two, e.g. "1.234" becomes
                     // "1.23".
                     if(dotIndex+3<price.length()){
                         price = price.substring(0,dotIndex+3);
                         et_price.setText(price);
                         et_price.setSelection(price.length());
                     }
                     // With a point the caps are 11 characters for two decimals and 10 for one,
                     // both leaving room for eight integer digits: "12345678.12" passes, but
                     // "123456789.12" is cut.
                     if(dotIndex+3==price.length()&&price.length()>11){
                         price = price.substring(0,11);
                         et_price.setText(price);
                         et_price.setSelection(price.length());
                         showToast("抱歉，最大金额为100000000");
                     }else if(dotIndex+2==price.length()&&price.length()>10){
                         price = price.substring(0,10);
                         et_price.setText(price);
                         et_price.setSelection(price.length());
                         showToast("抱歉，最大金额为100000000");
                     }
                 }else if(price.length()>8){
                     price = price.substring(0,8);
                     et_price.setText(price);
                     et_price.setSelection(price.length());
                     showToast("抱歉，最大金额为100000000");
                 }
             }
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,int after) {
         }
         @Override
         public void afterTextChanged(Editable s) {
              
         }
        });
	}
	
	private void initData(){
		mImageLoader = ImageLoader.getInstance();
		mOption = DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading);
		// The shop and category arrive as plain string extras; "product" is present only when
		// editing.
		mShopId = getIntent().getStringExtra("shop_id");
		mCategoryId = getIntent().getStringExtra("id");
		mCategoryName = getIntent().getStringExtra("name");
		
		mProductEnitity = (ProductEnitity)getIntent().getSerializableExtra("product");
		if(mProductEnitity ==null)
			tv_title.setText("添加商品");
		else tv_title.setText("编辑商品");
		mLayoutInflater = LayoutInflater.from(this);
		if(mImagePaths == null)
			mImagePaths = new ArrayList<String>();
		tv_select_product_type.setText("已选择店铺商品分类");
		tv_product_type.setText(mCategoryName);
		
		if(mProductEnitity != null){
			et_name.setText(mProductEnitity.getGoods_name());
			// The price goes through et_price, so the watcher above trims it like typed input.
			et_price.setText(""+mProductEnitity.getGoods_price());
			et_intro.setText(mProductEnitity.getIntroduction());
			if(mProductEnitity.getImages() != null && mProductEnitity.getImages().size() >0){
				initOldPicView(mProductEnitity.getImages());
			}
		}
	}
	
	/**
	 * Rebuilds the row of existing photos each time the list changes, so the position captured by
	 * each delete button matches the current list index.
	 */
	private void initOldPicView(List<GoodsImageEnitity> mGoodsImageEnitity){
		ll_old_pic.removeAllViews();
		for(int i=0 ;i<mGoodsImageEnitity.size() ;i++){
			final int position = i;
			View view = mLayoutInflater.inflate(R.layout.layout_choose_photo, null);
			ImageView ivPic = (ImageView)view.findViewById(R.id.iv_image);
			ImageView iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<GoodsImageEnitity> productList = mProductEnitity.getImages();
					// The id is recorded before removal so the edit request can tell the server
					// which stored images to drop.
					mDeleteIds += productList.get(position).getId()+",";
					productList.remove(position);
					mProductEnitity.setImages(productList);
					// Redrawing gives the remaining buttons fresh positions; a stale index would
					// remove the wrong photo.
					initOldPicView(mProductEnitity.getImages());
				}
			});
			String imagePath = mGoodsImageEnitity.get(i).getGoods_image();
			mImageLoader.displayImage(imagePath,ivPic, mOption);
			// Each thumbnail is 60dp square with a 10dp gap to its right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(60),ScreenUtil.dip2px(60));
			lp.rightMargin = ScreenUtil.dip2px(10);
			ll_old_pic.addView(view,lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add_pic:
			// The nine-photo limit counts kept old photos and new ones together: with 3 old and 2
			// new, the picker is told it may return 4 more.
			int oldSize = 0;
			if(mProductEnitity != null && mProductEnitity.getImages() != null)
				oldSize = mProductEnitity.getImages().size();
			if(mImagePaths.size()+oldSize>=9){
				showToast("最多只能选择9张图片");
			}else{
				Intent it = new Intent(ProductAddActivity.this, SelectPhotoActivity.class);
				it.putExtra("number", 9-mImagePaths.size()-oldSize);
				startActivityForResult(it, REQUEST_CODE_SELECT_PIC);
			}
			
			break;
		case R.id.btn_submit:
			// Add and edit both upload new photos first and differ only in the final request.
			if(checkInput()){
				if(mProductEnitity == null){
					if(mLoadingDialog == null)
						mLoadingDialog = new LoadingDialog(ProductAddActivity.this);
					mLoadingDialog.setMessage("添加中...");
					mLoadingDialog.show();
					// Both paths show the loading dialog before the uploads start, and addProduct or
					// editProduct shows it again.
					changeImages();
				}else{
					if(mLoadingDialog == null)
						mLoadingDialog = new LoadingDialog(ProductAddActivity.this);
					mLoadingDialog.setMessage("编辑中...");
					mLoadingDialog.show();
					editImages();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves mImagePaths unchanged; a returned list is appended to earlier
		// picks rather than replacing them.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case REQUEST_CODE_SELECT_PIC:
					mImagePaths.addAll( data.getStringArrayListExtra("paths"));
					initPicView();
					break;
			}
		}
	}
	
	/**
	 * Redraws every new photo. Each delete button's view id is set to its index, which the click
	 * reads back to remove that path, and the full rebuild reassigns ids 0 to n-1 after each
	 * removal.
	 */
	private void initPicView() {
		ll_pic.removeAllViews();
		for(int i=0 ;i<mImagePaths.size() ;i++){
			View view = mLayoutInflater.inflate(R.layout.layout_choose_photo, null);
			ImageView ivPic = (ImageView)view.findViewById(R.id.iv_image);
			ImageView iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
			iv_delete.setId(i);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = v.getId();
					mImagePaths.remove(position);
					initPicView();
				}
			});
			// Thumbnails are decoded with 120 by 120 limits, while uploads use 640 by 640.
			Bitmap bm =BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 120, 120);
			ivPic.setImageBitmap(bm);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(60),ScreenUtil.dip2px(60));
			lp.rightMargin = ScreenUtil.dip2px(10);
			ll_pic.addView(view,lp);
		}
	}
	
	/**
	 * Checks run in order and each later one is skipped once a check fails, so at most one toast
	 * is shown.
	 */
	private boolean checkInput(){
		boolean isOk = true;
		String name = et_name.getText().toString();
		if(isOk && StringUtil.isEmpty(name)){
			showToast("请先输入商品名称");
			isOk = false;
		}
		String price = et_price.getText().toString();
		if(isOk && StringUtil.isEmpty(price)){
			showToast("请先输入商品价格");
			isOk = false;
		}
		
		if(isOk){
			if(price.contains(".")){
				int dotIndex = price.indexOf(".");
				// Rejects a point at either end, such as ".5" or "5."; a lone "." has its point at
				// index 0 and is caught as well.
				if(dotIndex==0||price.length()==1||dotIndex == price.length()-1){
					isOk = false;
				}
			}
			if(!isOk){
				showToast("您输入的价格有误请重新输入");
			}
		}
		
		String intro = et_intro.getText().toString();
		if(isOk && StringUtil.isEmpty(intro)){
			showToast("请先输入商品简介");
			isOk = false;
		}
		// At least one photo, old or new, is required, so editing a product whose photos were all
		// deleted with none added stops here.
		if(isOk){
			int size = 0;
			if(mImagePaths != null)
				size += mImagePaths.size();
			if(mProductEnitity != null && mProductEnitity.getImages() != null)
				size += mProductEnitity.getImages().size();
			if(size == 0){
				showToast("请先添加图片");
				isOk = false;
			}
		}
		return isOk;
	}
	
	// index of the next image in mImagePaths to upload
	int i = 0;
	
	/**
	 * Uploads the photo at index i. The upload callback advances i and calls this method again
	 * until every picked path is sent, and then the product is created. When every photo is
	 * already sent, as on a retry after a failed add, only the product request is sent.
	 */
	private void changeImages() {
		if(mImagePaths.size() <= i){
			addProduct();
		}else{
			// The file is decoded with 640 by 640 limits and sent as a base64 JPEG data URI
			// string.
			Bitmap bmp = BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 640, 640);
			String imagestr = "data:image/jpg;base64,"+BitmapUtil.bitmapToBase64(bmp);
			addImage(imagestr);
		}
		
	 }
	
	/**
	 * Sends one photo to Shop/uploadImage. On success i advances and the returned src joins array
	 * before the chain continues or the product is sent; on error i stays, so the next submit
	 * resends the same photo.
	 */
	private void addImage( final String image){
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("images", image);
		AsyncHttpTask.post("Shop/uploadImage", params, new HttpHandler<String>("", String.class) {
			@Override
			public void onFinish(String resultStr, HttpError error) {
				if(HttpErrorHelper.isRequestError(resultStr, error)){
					Message msg = new Message();
					msg.what = MSG_UI_ADD_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ProductAddActivity.this, resultStr, error);
					sendUiMessage(msg);
				}else{
					i ++;
					String src =HttpParseHelper.getInstance().parseString(resultStr,"src");
					// i now counts the photos sent; when it equals the list size, this was the
					// last one.
					if(mImagePaths.size() == i){
						array.put(src);
						addProduct();
					}else{
						array.put(src);
						changeImages();
					}
				}
			}
		}, false, false, true);
		
	}
	
	/**
	 * Same sequence as changeImages, except that it ends with editProduct. With no new photos
	 * left to send, only the edit request is sent.
	 */
	private void editImages() {
		if(mImagePaths.size() <= i){
			editProduct();
		}else{
			Bitmap bmp = BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 640, 640);
			String imagestr = "data:image/jpg;base64,"+BitmapUtil.bitmapToBase64(bmp);
			editImage(imagestr);
		}
	 }
	
	/**
	 * Edit-mode twin of addImage, whose success path leads to editProduct instead of addProduct.
	 */
	private void editImage( final String image){
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("images", image);
		AsyncHttpTask.post("Shop/uploadImage", params, new HttpHandler<String>("", String.class) {
			@Override
			public void onFinish(String resultStr, HttpError error) {
				if(HttpErrorHelper.isRequestError(resultStr, error)){
					Message msg = new Message();
					msg.what = MSG_UI_ADD_FAILED;
					msg.obj = HttpErrorHelper.getRequestErrorReason(ProductAddActivity.this, resultStr, error);
					sendUiMessage(msg);
				}else{
					i ++;
					String src =HttpParseHelper.getInstance().parseString(resultStr,"src");
					if(mImagePaths.size() == i){
						array.put(src);
						editProduct();
					}else{
						array.put(src);
						editImages();
					}
				}
			}
		}, false, false, true);
		
	}
	
	/**
	 * Sends the new product with the form's current text and the uploaded addresses. images stays
	 * an empty string when array is empty; otherwise it is the JSON text, e.g. ["x","y"].
	 */
	private void addProduct(){
		
		if(mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(ProductAddActivity.this);
		mLoadingDialog.setMessage("添加中...");
		mLoadingDialog.show();
		String goods_name = et_name.getText().toString();
		String goods_price = et_price.getText().toString();
		String introduction = et_intro.getText().toString();
		String images = "";
		if(array.length()>0){
			images = array.toString();
		}
		AsyncHttpTask.post("Shop/newAddGoods",
				  HttpParamHelper.getInstance().getAddProductRequestParm(mShopId, goods_name, mCategoryId, introduction, goods_price,images), new HttpHandler<String>("", String.class) {
				@Override
				public void onFinish(String resultStr, HttpError error) {
					if(HttpErrorHelper.isRequestError(resultStr, error)){
						Message msg = new Message();
						msg.what = MSG_UI_ADD_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(ProductAddActivity.this, resultStr, error);
						sendUiMessage(msg);
					}else{
						// An empty body is passed on as "" so the handler never finds null in
						// msg.obj.
						String resultString = "";
						if(!StringUtil.isEmpty(resultStr))
							resultString = resultStr;
						Message msg = new Message();
						msg.obj = resultString;
						msg.what = MSG_UI_ADD_SUCCESS;
						sendUiMessage(msg);
					}
				}
			}, false, false, true);
	}
	
	/**
	 * Sends the update with the product id, the deleted-image ids and any new addresses; unlike
	 * addProduct, images is always the JSON text, "[]" when no photo was uploaded.
	 */
	private void editProduct(){
		
		if(mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(ProductAddActivity.this);
		mLoadingDialog.setMessage("编辑中...");
		mLoadingDialog.show();
		String goods_name = et_name.getText().toString();
		String goods_price = et_price.getText().toString();
		String introduction = et_intro.getText().toString();
		String images = array.toString();
		AsyncHttpTask.post("Shop/newUpdateGoods",
				  HttpParamHelper.getInstance().getEditProductRequestParm(mProductEnitity.getId(),goods_name, mCategoryId, introduction,mDeleteIds ,goods_price,images),new HttpHandler<String>("", String.class) {
				@Override
				public void onFinish(String resultStr, HttpError error) {
					if(HttpErrorHelper.isRequestError(resultStr, error)){
						Message msg = new Message();
						msg.what = MSG_UI_EDIT_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(ProductAddActivity.this, resultStr, error);
						sendUiMessage(msg);
					}else{
						String resultString = "";
						if(!StringUtil.isEmpty(resultStr))
							resultString = resultStr;
						Message msg = new Message();
						msg.obj = resultString;
						msg.what = MSG_UI_EDIT_SUCCESS;
						sendUiMessage(msg);
					}
				}
			}, false, false, true);
	}
	
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch(msg.what){
		case MSG_UI_ADD_FAILED:
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
			showToast("添加商品失败...");
			break;
		case MSG_UI_ADD_SUCCESS:
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
			showToast("添加商品成功...");
			Intent it = new Intent();
			setResult(RESULT_OK, it);
			finish();
			break;
		case MSG_UI_ADDImage_SUCCESS:
			array.put(msg.obj);
			break;
		case MSG_UI_EDIT_FAILED:
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
			showToast("编辑商品失败...");
			break;
		case MSG_UI_EDIT_SUCCESS:
			if(mLoadingDialog != null)
				mLoadingDialog.dismiss();
			showToast("编辑商品成功...");
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
