/*
 * Edits the shop record passed in through the "shop" intent extra and posts the edited values to
 * "Shop/editShop". onCreate builds the views, then initData fills them from the record and
 * rebuilds the selected categories from its names and ids. On save or on the entity row,
 * checkInput copies the form into the same record before it is sent or handed on. The category
 * picker and photo picker return through onActivityResult, which replaces mCategoryList or
 * mBitmap. The network callback turns its outcome into a UI message, and handleUiMessage finishes
 * the flow.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.BitmapUtil;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.ShopDetailEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ShopManageUpdateActivity extends BaseWorkerFragmentActivity {
    /**
     * What codes for messages sent with sendUiMessage and read back in handleUiMessage.
     */
    private static final int MSG_UI_UPDATE_FAILED = 3;
    private static final int MSG_UI_UPDATE_SUCCESS = 4;
    /**
     * Request codes told apart in onActivityResult; REQUEST_CODE_PIC shares the value 4 with
     * MSG_UI_UPDATE_SUCCESS without clashing, because the two go through separate dispatch paths.
     */
    private static final int REQUEST_CODE_PIC = 4;
    private static final int REQUEST_CODE_SELECT_CATEGORY = 5;

    private ImageView iv_back, iv_shop;
    private TextView tv_title;
    private String mShopId = "";
    private CountEditText et_introduce, et_info, et_phone;
    private EditText et_weixin;
    private TextView tv_category;
    private Button btn_save;
    /**
     * Record received from the intent; checkInput writes the form values into it, and that
     * instance is both sent in the request and passed to the entity screen.
     */
    private ShopDetailEnitity mShopDetailEnitity;
    /**
     * Selected categories, paired name and id; built in initData, replaced as a whole after a
     * category pick, and joined into ids by getCategoryIds.
     */
    private List<CategoryEnitity> mCategoryList;
    private RelativeLayout selectimg;
    /**
     * Stays null until a photo is decoded; while null, update sends an empty image string.
     */
    private Bitmap mBitmap;
    private RelativeLayout rl_enitity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manage_update);
        setStatusBarTint(this);
        // initView must run before initData, because initData writes into the views found there.
        initNavigation();
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(this);
        rl_enitity = (RelativeLayout) findViewById(R.id.rl_enitity);
        et_introduce = (CountEditText) findViewById(R.id.et_introduce);
        et_introduce.setMaxInputLength("店铺简介", 1000, 500);
        et_info = (CountEditText) findViewById(R.id.et_info);
        et_info.setMaxInputLength("店铺促销语", 78, 39);
        et_weixin = (EditText) findViewById(R.id.et_weixin);
        et_phone = (CountEditText) findViewById(R.id.et_phone);
        et_phone.setMaxInputLength("电话号码", 16);
        tv_category = (TextView) findViewById(R.id.tv_category);
        selectimg = (RelativeLayout) findViewById(R.id.selectimg);
        btn_save = (Button) findViewById(R.id.btn_save);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        btn_save.setOnClickListener(this);
        rl_enitity.setOnClickListener(this);
        tv_category.setOnClickListener(this);
        selectimg.setOnClickListener(this);
    }

    private void initData() {
        // The list exists before the rebuild loop and getCategoryIds use it, so an empty category
        // field still yields an empty list, not null.
        if (mCategoryList == null) {
            mCategoryList = new ArrayList<CategoryEnitity>();
        }
        tv_title.setText("编辑店铺信息");
        mShopId = AppDataCache.getInstance().getUserEnitity().getShop_id();
        // The caller must supply this extra; every following line reads from the record.
        mShopDetailEnitity = (ShopDetailEnitity) getIntent().getSerializableExtra("shop");
        et_introduce.setText(mShopDetailEnitity.getShop_description());
        et_info.setText(mShopDetailEnitity.getPromotion());
        et_weixin.setText(mShopDetailEnitity.getWeixin());
        et_phone.setText(mShopDetailEnitity.getPhone());
        tv_category.setText(mShopDetailEnitity.getCategory_name());
        // Shows the record's current image in iv_shop until a new photo is picked.
        ImageLoader.getInstance().displayImage(mShopDetailEnitity.getImage(), iv_shop, DisplayImageOptionsFactory.getInstance());
        // When getEnitity() returns 1 the entity row is disabled. Either way the selected
        // categories are rebuilt, so a save without a new pick keeps them.
        if (1 == AppDataCache.getInstance().getEnitity()) {
            rl_enitity.setEnabled(false);
        }
        // The literal text "null" is handled like an empty name, so no category is built from it.
        if (!StringUtil.isEmpty(mShopDetailEnitity.getCategory_name()) && !mShopDetailEnitity.getCategory_name().equals("null")) {
            // Rebuild the selected categories from the comma-separated names and ids
            String[] temp = mShopDetailEnitity.getCategory_name().split(",");
            // Names and ids are paired by index, so the id string needs at least as many entries
            // as the names; for example names "A,B" with ids "3,7" give A with 3 and B with 7.
            String[] id = mShopDetailEnitity.getCategory_id().split(",");
            for (int i = 0; i < temp.length; i++) {
                CategoryEnitity entity = new CategoryEnitity();
                entity.setCategory_name(temp[i]);
                entity.setId(id[i]);
                mCategoryList.add(entity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both save and the entity row run checkInput first, so the record holds the current form
        // values before it is sent or passed on.
        switch (v.getId()) {
            case R.id.btn_save:
                if (checkInput()) {
                    update();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_category:
                Intent intent = new Intent(this, ShopAddSelectCategoryActivity.class);
                // The picked categories come back in onActivityResult under
                // REQUEST_CODE_SELECT_CATEGORY.
                intent.putExtra("multi", true);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
                break;
            case R.id.selectimg:
                Intent it = new Intent(this, SelectPhotoActivity.class);
                // onActivityResult uses the result only when exactly one path comes back.
                it.putExtra("number", 1);
                startActivityForResult(it, REQUEST_CODE_PIC);
                break;
            case R.id.rl_enitity:
                if (checkInput()) {
                    Intent it1 = new Intent(this, ShopManageUpdateEnitityActivity.class);
                    // Started without a request code, so nothing returns to onActivityResult from
                    // this screen.
                    it1.putExtra("enitity", mShopDetailEnitity);
                    startActivity(it1);
                }
                break;
        }
    }


    /**
     * Checks introduction, promotion, weixin and phone in that order; the first empty one shows a
     * toast and returns false. Each field that passes is already written into the record, so a
     * failure can leave earlier fields updated. Category ids are set only when all four are
     * filled.
     */
    private boolean checkInput() {

        String intro = et_introduce.getText().toString();

        if (StringUtil.isEmpty(intro)) {
            showToast("请先填写简介");
        } else {
            mShopDetailEnitity.setShop_description(intro);
            String pro = et_info.getText().toString();
            if (StringUtil.isEmpty(pro)) {
                showToast("请先填写促销语");
            } else {
                mShopDetailEnitity.setPromotion(pro);
                String weixin = et_weixin.getText().toString();
                if (StringUtil.isEmpty(weixin)) {
                    showToast("请先填写微信");
                } else {
                    mShopDetailEnitity.setWeixin(weixin);
                    String phone = et_phone.getText().toString();
                    if (StringUtil.isEmpty(phone)) {
                        showToast("请先填写电话号码");
                    } else {
                        mShopDetailEnitity.setPhone(phone);
                        mShopDetailEnitity.setCategory_id(getCategoryIds());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Joins ids with commas and no trailing comma; ids 3, 7 and 9 give "3,7,9", and an empty list
     * gives "".
     */
    private String getCategoryIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mCategoryList.size(); i++) {
            if (i == mCategoryList.size() - 1) {
                ids.append(mCategoryList.get(i).getId());
            } else {
                ids.append(mCategoryList.get(i).getId() + ",");
            }
        }
        return ids.toString();
    }

    private void update() {
        // The dialog is created once and reused on later saves.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }

        mLoadingDialog.setMessage("修改店铺中...");
        mLoadingDialog.show();

        String image = "";
        if (mBitmap != null) {
            // The picked bitmap is sent as a PNG data URI built from its base64 text.
            image = "data:image/png;base64," + BitmapUtil.bitmapToBase64(mBitmap);
        }

        AsyncHttpTask.post("Shop/editShop", HttpParamHelper.getInstance().getShopEditRequestParm(mShopDetailEnitity, image), new HttpHandler<String>("", String.class) {

                    @Override
                    public void onFinish(String data, HttpError error) {
                        if (HttpErrorHelper.isRequestError(data, error)) {
                            Message msg = new Message();
                            msg.what = MSG_UI_UPDATE_FAILED;
                            // The reason text travels in obj, but the failure branch shows a fixed
                            // toast.
                            msg.obj = HttpErrorHelper.getRequestErrorReason(ShopManageUpdateActivity.this, data, error);
                            sendUiMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_UI_UPDATE_SUCCESS;
                            msg.obj = data;
                            sendUiMessage(msg);
                        }
                    }
                }
                , false, false, true);
    }

    @Override
    public void handleUiMessage(Message msg) {
        // Both branches dismiss the loading dialog that update showed.
        switch (msg.what) {
            case MSG_UI_UPDATE_SUCCESS:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("提交成功，请等待审核");
                // Both broadcasts are sent before a new PersonalActivity is started and this
                // screen closes.
                sendBroadcast(new Intent(
                        BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
                sendBroadcast(new Intent(
                        BroadcastAction.ACTION_CLOSE_PERSONAL));
                setResult(RESULT_OK);
                startActivity(new Intent(this, PersonalActivity.class));
                finish();
                break;

            case MSG_UI_UPDATE_FAILED:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // A fixed message is shown; msg.obj is not read.
                showToast("修改失败");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, so the earlier categories and bitmap stay as they were.
        if (resultCode == RESULT_OK) {
            StringBuilder name = new StringBuilder();
            if (requestCode == REQUEST_CODE_SELECT_CATEGORY) {
                // The returned list replaces the old one, and its names are joined like the ids;
                // for example "A" and "B" show as "A,B".
                mCategoryList = (List<CategoryEnitity>) data.getSerializableExtra("category");
                for (int i = 0; i < mCategoryList.size(); i++) {
                    if (i == mCategoryList.size() - 1) {
                        name.append(mCategoryList.get(i).getCategory_name());
                    } else {
                        name.append(mCategoryList.get(i).getCategory_name() + ",");
                    }
                }
                tv_category.setText(name);
            } else if (requestCode == REQUEST_CODE_PIC) {
                List<String> tempList = new ArrayList<String>();
                tempList.addAll(data.getStringArrayListExtra("paths"));
                // Any other count leaves mBitmap unchanged.
                if (tempList.size() == 1) {
                    String path = tempList.get(0);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // First pass only reads the image bounds to pick a sample size
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    // The sample size is worked out from the bounds just read, then bounds-only
                    // mode is switched off so the second decode returns pixels.
                    opts.inSampleSize = BitmapUtil.computeSampleSize(opts, -1);
                    opts.inJustDecodeBounds = false;
                    try {
                        // If decoding throws, the assignment does not happen and mBitmap keeps its
                        // previous value.
                        mBitmap = BitmapFactory.decodeFile(path, opts);
                    } catch (OutOfMemoryError err) {
                        showToast("图片过大，请重新选择");
                    }
                }
            }
        }
    }
}
