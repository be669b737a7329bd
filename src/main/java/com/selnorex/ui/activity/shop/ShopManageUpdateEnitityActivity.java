/*
 * Lets a user edit a shop application by entering a real name, ID number, shop name and licence
 * number, plus one licence picture and exactly two ID-card pictures. Pictures come back through
 * onActivityResult from the camera or from SelectPhotoActivity and are decoded into mBitmap or
 * into mImagePaths and mImageMap, which the preview row and checkInput then read. Submitting runs
 * checkInput first, because it fills mShopAddEnitity. Next, checkNameExist asks the server about
 * the shop name, and only a successful answer calls addShop. The edit result reaches
 * handleUiMessage as a message; on success the screen broadcasts, opens PersonalActivity and
 * finishes.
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
import com.selnorex.data.enitity.ShopAddEnitity;
import com.selnorex.data.enitity.ShopDetailEnitity;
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

public class ShopManageUpdateEnitityActivity extends BaseWorkerFragmentActivity {

    /**
     * Message codes that carry the outcome of the addShop request from its network callback to
     * handleUiMessage through sendUiMessage.
     */
    private static final int MSG_UI_ADD_FAILED = 0x01;
    private static final int MSG_UI_ADD_SUCCESS = 0x02;

    /**
     * Request codes let onActivityResult tell the returning screens apart: the album picker for
     * the licence picture, the camera for the licence picture, and the album picker for the
     * ID-card pictures.
     */
    private static final int REQUEST_CODE_PIC = 3;
    private static final int REQUEST_CODE_TAKE_PHOTO = 4;
    private static final int REQUEST_CODE_SELECT_PIC = 6;

    private ImageView iv_back, iv_add_pic1, iv_add_pic2, iv_image, iv_delete;
    private TextView tv_title;

    private CountEditText et_name, et_card, et_shop_name, et_number;
    private Button btn_submit;

    private LinearLayout ll_pic;

    /**
     * Holds the file the camera is told to write into. onActivityResult decodes the photo from
     * this path, and the field is kept across recreation through the saved state.
     */
    private File mTempFile;
    /**
     * Holds the decoded licence picture. Null means none is chosen, and checkInput then refuses to
     * submit.
     */
    private Bitmap mBitmap;
    /**
     * Filled by checkInput only after every check passes. Both checkNameExist and addShop read it,
     * so it must be filled before either request.
     */
    private ShopAddEnitity mShopAddEnitity;
    /**
     * The shop passed in through the "enitity" intent extra. It is sent alongside mShopAddEnitity
     * in the edit request.
     */
    private ShopDetailEnitity mShopDetailEnitity;

    /**
     * Ordered paths of the ID-card pictures, at most two. The first is sent as idcard1 and the
     * second as idcard2.
     */
    private ArrayList<String> mImagePaths;
    /**
     * Maps each path in mImagePaths to its decoded bitmap. Both collections must change together,
     * because the preview row and checkInput look bitmaps up by path.
     */
    private HashMap<String, Bitmap> mImageMap;

    private LayoutInflater mLayoutInflater;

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
        // Without this, a recreated activity would no longer know which file the camera wrote to
        // when REQUEST_CODE_TAKE_PHOTO comes back.
        outState.putSerializable("temp_file", mTempFile);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(this);

        iv_add_pic1 = (ImageView) findViewById(R.id.iv_add_pic1);
        iv_add_pic2 = (ImageView) findViewById(R.id.iv_add_pic2);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);

        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

        // The licence picture's delete button stays hidden until a picture is shown;
        // onActivityResult reveals it and hides the add button.
        iv_delete.setVisibility(View.GONE);
        iv_delete.setOnClickListener(this);

        et_name = (CountEditText) findViewById(R.id.et_name);
        et_name.setMaxInputLength("真实姓名", 10, 5);

        et_card = (CountEditText) findViewById(R.id.et_card);
        et_card.setMaxInputLength("身份证号码", 18);

        et_shop_name = (CountEditText) findViewById(R.id.et_shop_name);
        et_shop_name.setMaxInputLength("店铺名称", 40, 20);

        et_number = (CountEditText) findViewById(R.id.et_number);
        et_number.setMaxInputLength("营业执照号码", 20);

        iv_add_pic1.setOnClickListener(this);
        iv_add_pic2.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

    }

    private void initData() {
        tv_title.setText("申请开店");
        mShopAddEnitity = new ShopAddEnitity();
        mShopDetailEnitity = (ShopDetailEnitity) getIntent().getSerializableExtra("enitity");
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
        // 添加/删除照片
            case R.id.iv_add_pic1:

                SelectItemDialog item = new SelectItemDialog(this, new ISelectItemListener() {

                    @Override
                    public void onSelectItem(int position) {

                        // Position 0 is the first entry added to the list below, the camera
                        // option; any other position opens the album picker limited to one
                        // picture.
                        if (position == 0) {
                            // 拍照
                            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The photo goes to a new file in PHOTO_FOLDER, so the result is read
                            // from that file's path rather than from the returned intent.
                            mTempFile = new File(SdcardConfig.PHOTO_FOLDER, FileUtil.getPhotoFileName());
                            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                            startActivityForResult(cameraintent, REQUEST_CODE_TAKE_PHOTO);
                        }
                        else {
                            // 相册
                            Intent it = new Intent(ShopManageUpdateEnitityActivity.this, SelectPhotoActivity.class);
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
            // Clearing mBitmap blocks submission until another licence picture is chosen; the
            // transparent drawable blanks the preview.
            case R.id.iv_delete:
                // 删除照片
                iv_add_pic1.setVisibility(View.VISIBLE);
                iv_delete.setVisibility(View.GONE);
                mBitmap = null;
                iv_image.setImageResource(R.drawable.common_transparent);
                break;
            case R.id.iv_add_pic2:
                // The picker is asked only for the slots left. With one ID picture already chosen,
                // "number" is 2 - 1 = 1.
                if (mImagePaths.size() >= 2) {
                    showToast("最多只能选择2张图片");
                    return;
                }
                Intent it = new Intent(ShopManageUpdateEnitityActivity.this, SelectPhotoActivity.class);
                it.putExtra("number", 2 - mImagePaths.size());
                startActivityForResult(it, REQUEST_CODE_SELECT_PIC);
                break;
            case R.id.btn_submit:
                // 提交

                if (checkInput()) {
                    // 检查店铺名是否存在
                    checkNameExist();
                }
                break;
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first missing one with a single toast.
     * Only when everything passes does it copy the texts and the three encoded pictures into
     * mShopAddEnitity and return true.
     */
    private boolean checkInput() {

        String name = et_name.getText().toString();

        if (StringUtil.isEmpty(name)) {
            showToast("请先填写真实姓名");
            return false;
        }

        String shop_name = et_shop_name.getText().toString();

        if (StringUtil.isEmpty(shop_name)) {
            showToast("请先填写真实店铺名");
            return false;
        }

        String card = et_card.getText().toString();

        if (StringUtil.isEmpty(card)) {
            showToast("请先填写身份证号");
            return false;
        }

        String number = et_number.getText().toString();

        if (StringUtil.isEmpty(number)) {
            showToast("请先填写营业执照");
            return false;
        }

        if (mBitmap == null) {
            showToast("请先添加营业执照图片");
            return false;
        }

        // Exactly two ID pictures are required. One picture, or none, gives the same message.
        if (mImagePaths == null || mImagePaths.size() != 2) {
            showToast("请先添加2张身份证图片");
            return false;
        }

        mShopAddEnitity.setTruename(name);
        mShopAddEnitity.setIdcardnum(card);
        mShopAddEnitity.setTrueshopname(shop_name);
        mShopAddEnitity.setLicensenum(number);
        // Each picture is sent as a data URI with a PNG media type: the prefix is joined to
        // BitmapUtil.bitmapToBase64 of the bitmap.
        mShopAddEnitity.setLicense("data:image/png;base64," + BitmapUtil.bitmapToBase64(mBitmap));
        mShopAddEnitity.setIdcard1("data:image/png;base64," + BitmapUtil.bitmapToBase64(mImageMap.get(mImagePaths.get(0))));
        mShopAddEnitity.setIdcard2("data:image/png;base64," + BitmapUtil.bitmapToBase64(mImageMap.get(mImagePaths.get(1))));

        return true;
    }

    /** 检查店铺名是否存在 */
    private void checkNameExist() {

        // Reuses the loading dialog if one already exists. The same dialog instance is later
        // reopened by addShop with its own message.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mLoadingDialog.setMessage("请稍候...");
        mLoadingDialog.show();

        AsyncHttpTask.post("Shop/checkTrueShopName",
                HttpParamHelper.getInstance().getCheckTrueNameRequestParm(mShopAddEnitity.getTrueshopname()),
                new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String data, HttpError error) {
                // On failure the edit is not sent. The error reason doubles as a code: "400000"
                // gets a tip dialog with only a confirm button, and any other reason is shown as a
                // toast.
                if (HttpErrorHelper.isRequestError(data, error)) {// 检查店铺名是否存在请求失败

                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }

                    String reason = HttpErrorHelper.getRequestErrorReason(ShopManageUpdateEnitityActivity.this, data, error);//400000 店铺名已存在
                    if (reason.equals("400000")) {
                        TipDialog tip = new TipDialog(ShopManageUpdateEnitityActivity.this, null);
                        tip.setTitle("温馨提示");
                        tip.setMessage("您的店名已存在，请修改！");
                        tip.setBtnCancelVisible(View.GONE);// 隐藏取消按钮
                        tip.show();
                    }
                    else {
                        showToast(reason);
                    }
                }
                else {

                    // 关闭远程数据提交提示框
                    if (mLoadingDialog != null) {
                        // The dialog is closed here and shown again by addShop straight after,
                        // with the editing message.
                        mLoadingDialog.dismiss();
                    }

                    // 店铺名验证成功后提交，提交完成后会跳转到最终页面
                    addShop();
                }
            }
        }, false, false, true);
    }

    /** 提交 */
    private void addShop() {
        // 显示远程数据提交提示框
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mLoadingDialog.setMessage("修改店铺中...");
        mLoadingDialog.show();

        // Posts the original shop details together with the new values. The callback does not
        // touch the views; it forwards the outcome as a message to handleUiMessage.
        AsyncHttpTask.post("Shop/editShop",
                HttpParamHelper.getInstance().getShopEditRequestParm(mShopDetailEnitity, mShopAddEnitity),
                new HttpHandler<String>("", String.class) {
            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {// 开店失败

                    Message msg = new Message();
                    msg.what = MSG_UI_ADD_FAILED;
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ShopManageUpdateEnitityActivity.this, data, error);

                    sendUiMessage(msg);

                }
                else {// 开店成功
                    // Null or empty response data becomes "", so the success message always
                    // carries a non-null string.
                    String s = "";
                    if (!StringUtil.isEmpty(data)) {
                        s = data;
                    }
                    Message msg = new Message();
                    msg.obj = s;
                    msg.what = MSG_UI_ADD_SUCCESS;
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // msg.obj holds the error reason that addShop's callback put there, shown as a toast.
            case MSG_UI_ADD_FAILED:// 开店失败

                // 关闭远程数据提交提示框
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                showToast(msg.obj.toString());
                break;
            case MSG_UI_ADD_SUCCESS:// 开店成功

                // 关闭远程数据提交提示框
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                // On success, two broadcasts go out and a fresh PersonalActivity is started.
                // finish then removes this screen, so back does not return to the form.
                showToast("提交成功，请等待审核");
                sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));// 添加店铺信息成功的广播
                sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_PERSONAL));// 关闭个人中心页面的广播
                startActivity(new Intent(this, PersonalActivity.class));// 打开个人中心页面

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or camera returns leave every field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_PIC) {
                // 身份证选择
                mImagePaths.addAll(data.getStringArrayListExtra("paths"));
                for (int i = 0; i < mImagePaths.size(); i++) {
                    if (StringUtil.isEmpty(mImagePaths.get(i))) {
                        // Removing at i and stepping i back keeps the next path from being
                        // skipped. For [a, "", b], removing index 1 shifts b there, and i-- makes
                        // the loop visit index 1 again.
                        mImagePaths.remove(i);
                        i--;
                    }
                    else {
                        Bitmap bitmap;
                        try {
                            // Decoded with 640 by 640 bounds. If that runs out of memory, the path
                            // is dropped from the list without a message.
                            bitmap = BitmapCompressor.decodeResizeBitmapSd(mImagePaths.get(i), 640, 640);
                            mImageMap.put(mImagePaths.get(i), bitmap);
                        }
                        catch (OutOfMemoryError e) {
                            // 图片过大
                            mImagePaths.remove(i);
                            i--;

                        }
                    }
                }

                initPicView();

            }
            else if (requestCode == REQUEST_CODE_PIC) {

                List<String> tempList = new ArrayList<String>();
                tempList.addAll(data.getStringArrayListExtra("paths"));
                // Only a single returned path is used; any other count leaves the licence picture
                // as it was.
                if (tempList.size() == 1) {
                    String s = tempList.get(0);
                    try {
                        mBitmap = BitmapCompressor.decodeResizeBitmapSd(s, 640, 640);
                        iv_image.setImageBitmap(mBitmap);
                        iv_delete.setVisibility(View.VISIBLE);
                        iv_add_pic1.setVisibility(View.GONE);
                    }
                    catch (OutOfMemoryError e) {
                        showToast("图片过大，请重新选择");
                    }
                }

            }
            else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {

                // mTempFile was set when the camera was launched, or restored in onCreate after
                // recreation.
                String absolutePath = mTempFile.getAbsolutePath();
                try {
                    mBitmap = BitmapCompressor.decodeResizeBitmapSd(absolutePath, 640, 640);
                    iv_image.setImageBitmap(mBitmap);
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_add_pic1.setVisibility(View.GONE);
                }
                catch (OutOfMemoryError e) {
                    showToast("图片过大，请重新选择");
                }
            }
        }
    }

    /** 图片显示 */
    private void initPicView() {

        // The row is rebuilt from scratch on every change, so each row's position always matches
        // its index in mImagePaths.
        ll_pic.removeAllViews();

        // The add button disappears once two pictures exist, matching the limit checked in
        // onClick.
        if (mImagePaths.size() >= 2) {
            iv_add_pic2.setVisibility(View.GONE);
        }
        else {
            iv_add_pic2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < mImagePaths.size(); i++) {
            View view = mLayoutInflater.inflate(R.layout.layout_choose_photo, null);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_image);
            ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            // This local iv_delete is the row's own button, not the field. Its view id is set to
            // the list index, which the click handler reads back to remove the path and its
            // bitmap. The handler then rebuilds the row, renumbering the remaining ids: deleting
            // index 0 of two moves the other picture to id 0.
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
            // Each thumbnail is 60dp square with a 10dp gap on its right, converted to pixels
            // through ScreenUtil.dip2px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(60), ScreenUtil.dip2px(60));
            lp.rightMargin = ScreenUtil.dip2px(10);
            ll_pic.addView(view, lp);

        }
    }

}
