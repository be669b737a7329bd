/*
 * Second step of the shop application: it collects one or more categories, one profile image from
 * the camera or the photo picker, and up to nine environment images. On submit the environment
 * images are uploaded one at a time. changeImages encodes the image at index i, addImage posts it,
 * and the HTTP callback either calls changeImages again for the next index or, after the last one,
 * posts a success message carrying the JSON array of returned "src" values. handleUiMessage then
 * writes the categories, profile image and image JSON into the shared
 * ShopAdd1Activity.sShopAddEnitity and opens ShopAdd3Activity. When that step returns RESULT_OK,
 * this activity also finishes with RESULT_OK. mTempFile is kept in the saved instance state so a
 * camera photo can still be read after the activity is recreated.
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

import com.framework.base.BaseFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.BitmapUtil;
import com.framework.util.FileUtil;
import com.framework.util.ScreenUtil;
import com.selnorex.BitmapCompressor;
import com.selnorex.app.SdcardConfig;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.ISelectItemListener;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.dialog.SelectItemDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShopAdd2Activity extends BaseFragmentActivity {
    private static final int MSG_UI_ADD_FAILED = 1;
    private static final int MSG_UI_ADD_SUCCESS = 2;
    /**
     * Request codes for startActivityForResult; they share no space with the MSG_UI_ values, which
     * are only used as Message.what in handleUiMessage.
     */
    private static final int REQUEST_CODE_PIC = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_SELECT_PIC = 4;
    private static final int REQUEST_CODE_SELECT_CATEGORY = 5;
    private ImageView iv_back;
    /**
     * Profile image decoded with BitmapCompressor; null until a photo is chosen and reset to null
     * by iv_delete, and checkInput refuses to submit while it is null.
     */
    private Bitmap mBitmap;
    /* 抬头 */
    private TextView tv_title;
    private ImageView iv_add_pic1;
    private ImageView iv_add_pic2;
    private ImageView iv_delete;
    private ImageView iv_image;
    private LinearLayout ll_pic;
    /**
     * Replaced wholesale by the list returned from ShopAddSelectCategoryActivity; an empty list
     * blocks submission.
     */
    private List<CategoryEnitity> mCategoryList;
    private TextView tv_shop_type;
    private Button btn_submit;
    /**
     * Local file paths of the environment images; onClick and initPicView together keep the count
     * at nine or fewer, and the upload walks this list in order.
     */
    private ArrayList<String> mImagePaths;
    /**
     * File the camera app is told to write to; it must survive until onActivityResult reads its
     * path.
     */
    private java.io.File mTempFile;
    private LayoutInflater mLayoutInflater;
    protected LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system may recreate the activity while the camera is open; the photo's file comes
        // back from the saved state.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            mTempFile = (java.io.File) savedInstanceState.getSerializable("temp_file");
        }
        setContentView(R.layout.activity_shop_add_2);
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
        tv_shop_type = (TextView) findViewById(R.id.tv_shop_type);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        iv_delete.setVisibility(View.GONE);
        iv_delete.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_shop_type.setOnClickListener(this);
        iv_add_pic1.setOnClickListener(this);
        iv_add_pic2.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText("申请开店");
        mLayoutInflater = LayoutInflater.from(this);
        // The null checks keep any list that already exists instead of replacing it.
        if (mImagePaths == null) {
            mImagePaths = new ArrayList<String>();
        }
        if (mCategoryList == null) {
            mCategoryList = new ArrayList<CategoryEnitity>();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit: {
                if (checkInput()) {
                    // Resetting the array and the index lets a retry after a failed upload start
                    // again from the first image instead of appending to partial results.
                    array = new JSONArray();
                    i = 0;
                    changeImages();
                }
            }
            break;
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.iv_add_pic1: {
                SelectItemDialog item = new SelectItemDialog(this, new ISelectItemListener() {
                    @Override
                    public void onSelectItem(int position) {
                        // Position 0 is the first entry, "拍照" (camera), added below; any other
                        // position opens SelectPhotoActivity limited to one photo.
                        if (position == 0) {/* 相机 */
                            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            mTempFile = new java.io.File(SdcardConfig.PHOTO_FOLDER, FileUtil.getPhotoFileName());
                            // The camera app writes the full photo into mTempFile, which is why
                            // onActivityResult reads the file rather than the returned intent.
                            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                            startActivityForResult(cameraintent, REQUEST_CODE_TAKE_PHOTO);
                        } else {/* 图片库 */

                            Intent it = new Intent(ShopAdd2Activity.this, SelectPhotoActivity.class);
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
            }
            break;
            case R.id.iv_delete: {
                iv_delete.setVisibility(View.GONE);
                iv_add_pic1.setVisibility(View.VISIBLE);
                mBitmap = null;
                iv_image.setImageResource(R.drawable.common_transparent);
            }
            break;
            case R.id.iv_add_pic2: {
                // This keeps the total at nine: with 3 paths already chosen, the picker is asked
                // for at most 9 - 3 = 6 more.
                if (mImagePaths.size() >= 9) {
                    showToast("最多只能选择9张图片");
                    return;
                }
                Intent it = new Intent(this, SelectPhotoActivity.class);
                it.putExtra("number", 9 - mImagePaths.size());
                startActivityForResult(it, REQUEST_CODE_SELECT_PIC);
            }
            break;
            case R.id.tv_shop_type: {
                Intent intent = new Intent(this, ShopAddSelectCategoryActivity.class);
                // The "multi" flag lets the category screen return several categories, which come
                // back under "category".
                intent.putExtra("multi", true);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
            }
            break;
            default: {
            }
            break;
        }
    }

    private boolean checkInput() {
        boolean isOk = false;
        // The checks run in the order categories, profile image, environment images, and only the
        // first missing item is reported.
        if (mCategoryList == null || mCategoryList.size() == 0) {
            showToast("请先选择分类");
        } else if (mBitmap == null) {
            showToast("请先添加形象图片");
        } else if (mImagePaths == null || mImagePaths.size() == 0) {
            showToast("请先添加环境图片");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /* 编码环境图片 */
    JSONArray array = new JSONArray();
    /**
     * Index of the next path in mImagePaths to upload, and also the number of uploads finished; it
     * is shared by changeImages and the upload callback.
     */
    int i = 0;

    private void changeImages() {
        Bitmap bmp = null;
        String s = mImagePaths.get(i);
        // Each image is re-decoded from disk at 640 by 640 and sent as a JPEG data URI string.
        bmp = BitmapCompressor.decodeResizeBitmapSd(s, 640, 640);
        String base64 = "data:image/jpg;base64," + BitmapUtil.bitmapToBase64(bmp);
        addImage(base64);
    }

    private void addImage(String s) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("请稍候...");
        // The dialog stays open across the whole upload chain and is only dismissed in
        // handleUiMessage.
        mLoadingDialog.show();
        AsyncHttpTask.post("Shop/uploadImage", HttpParamHelper.getInstance().UpLoadImage(s), new HttpHandler<String>("",
                String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_ADD_FAILED;
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ShopAdd2Activity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    // i is raised before the comparison below, so with 3 paths the third
                    // successful upload makes i equal 3, which sends the success message; with
                    // fewer uploads done, the src is appended and the next image starts.
                    i++;
                    if (HttpErrorHelper.isRequestError(data, error)) {
                        Message msg = new Message();
                        msg.what = MSG_UI_ADD_FAILED;
                        msg.obj = HttpErrorHelper.getRequestErrorReason(ShopAdd2Activity.this, data, error);
                        sendUiMessage(msg);
                    } else {
                        String src = HttpParseHelper.getInstance().parseString(data, "src");
                        if (mImagePaths.size() == i) {
                            array.put(src);
                            Message msg = new Message();
                            msg.what = MSG_UI_ADD_SUCCESS;
                            msg.obj = array.toString();
                            // msg.obj carries the serialized array, for example ["a","b"], which
                            // handleUiMessage stores as the image JSON.
                            ShopAdd2Activity.this.sendUiMessage(msg);
                        } else {
                            array.put(src);
                            changeImages();
                        }
                    }
                }
            }
        }, false, false,true);
    }




    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_ADD_FAILED: {
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                // msg.obj holds the reason text from HttpErrorHelper.getRequestErrorReason.
                showToast(msg.obj.toString());
            }
            break;
            case MSG_UI_ADD_SUCCESS: {
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                StringBuilder sb = new StringBuilder();
                // Category ids are joined with a trailing comma, for example ids 3 and 7 give
                // "3,7,".
                for (int i = 0; i < mCategoryList.size(); i++) {
                    sb.append(mCategoryList.get(i).getId()+",");
                }
                ShopAdd1Activity.sShopAddEnitity.setCategory_ids(sb.toString());
                // The profile image goes as a PNG data URI, while environment images were uploaded
                // as JPEG data URIs.
                ShopAdd1Activity.sShopAddEnitity.setImage("data:image/png;base64," + BitmapUtil.bitmapToBase64(mBitmap));
                ShopAdd1Activity.sShopAddEnitity.setImageJson((String) msg.obj);
                Intent it = new Intent(this, ShopAdd3Activity.class);
                // Request code 1000 is matched in onActivityResult, so a successful later step
                // also closes this screen.
                startActivityForResult(it, 1000);
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so earlier selections stay as they were.
        if (RESULT_OK == resultCode) {
            /* 选择分类，返回 */
            if (requestCode == REQUEST_CODE_SELECT_CATEGORY) {
                // Names are joined without a trailing comma, for example "A,B", for display only,
                // while the ids are joined in handleUiMessage.
                mCategoryList = (ArrayList<CategoryEnitity>) data.getSerializableExtra("category");
                StringBuilder name = new StringBuilder();
                for (int i = 0; i < mCategoryList.size(); i++) {
                    if (i == mCategoryList.size() - 1) {
                        name.append(mCategoryList.get(i).getCategory_name());
                    } else {
                        name.append(mCategoryList.get(i).getCategory_name() + ",");
                    }
                }
                tv_shop_type.setText(name);
            } else if (requestCode == REQUEST_CODE_SELECT_PIC) {
                // New paths are appended to any already chosen, and the thumbnail row is rebuilt
                // from the whole list.
                mImagePaths.addAll(data.getStringArrayListExtra("paths"));
                initPicView();
            } else if (requestCode == REQUEST_CODE_PIC) {
                List<String> tempList = new ArrayList<String>();
                tempList.addAll(data.getStringArrayListExtra("paths"));
                // Only a result with exactly one path is used, matching the "number" of 1 sent to
                // the picker.
                if (tempList.size() == 1) {
                    String s = tempList.get(0);
                    try {
                        mBitmap = BitmapCompressor.decodeResizeBitmapSd(s, 640, 640);
                        iv_image.setImageBitmap(mBitmap);
                        iv_delete.setVisibility(View.VISIBLE);
                        iv_add_pic1.setVisibility(View.GONE);
                    } catch (OutOfMemoryError error) {
                        showToast("图片过大，请重新选择");
                    }
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {

                // Depends on mTempFile having been set before the camera started, or restored in
                // onCreate after recreation.
                String absolutePath = mTempFile.getAbsolutePath();
                try {
                    mBitmap = BitmapCompressor.decodeResizeBitmapSd(absolutePath, 640, 640);
                    iv_image.setImageBitmap(mBitmap);
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_add_pic1.setVisibility(View.GONE);
                } catch (OutOfMemoryError error) {
                    showToast("图片过大，请重新选择");
                }
            } else if (requestCode == 1000) {
                Intent it = new Intent();
                setResult(RESULT_OK, it);
                finish();
            }
        }
    }

    private void initPicView() {
        // The row is rebuilt from scratch on every change, so each delete button's id always
        // equals its current index.
        ll_pic.removeAllViews();
        if (mImagePaths.size() >= 9) {
            iv_add_pic2.setVisibility(View.GONE);
        } else {
            iv_add_pic2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < mImagePaths.size(); i++) {
            View view = mLayoutInflater.inflate(R.layout.layout_choose_photo, null);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_image);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            /* 用id记录图片位置 */
            iv_delete.setId(i);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = v.getId();
                    String s = mImagePaths.get(position);
                    mImagePaths.remove(position);
                    initPicView();
                }
            });
            // Thumbnails are decoded small, at 120 by 120, and shown in 60dp squares with a 10dp
            // gap to the right.
            ivPic.setImageBitmap(BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 120, 120));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(60), ScreenUtil.dip2px(60));
            lp.rightMargin = ScreenUtil.dip2px(10);
            ll_pic.addView(view, lp);
        }
    }
}
