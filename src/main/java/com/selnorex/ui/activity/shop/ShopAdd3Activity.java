/*
 * Third step of the shop application: it reads the shop description and promotion text and stores
 * both in the shared ShopAdd1Activity.sShopAddEnitity. Submitting sets is_entity to "0" and posts
 * the application to "Shop/newApply". The answer comes back through handleUiMessage, which on
 * success sends ACTION_UPDATE_INFO_SUCCESS and finishes with RESULT_OK. The tv_auth path sets
 * is_entity to "1" and opens ShopAdd4Activity instead. When that activity returns RESULT_OK for
 * request 1000, this one finishes with RESULT_OK as well, passing the result back to
 * ShopAdd2Activity.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;

public class ShopAdd3Activity extends BaseFragmentActivity {
    private static final int MSG_UI_ADD_FAILED = 1;
    private static final int MSG_UI_ADD_SUCCESS = 2;
    private ImageView iv_back;
    /* 抬头 */
    private TextView tv_title;
    private LoadingDialog mLoadingDialog;
    private TextView tv_auth;
    private Button btn_submit;
    private CountEditText et_introduce;
    private CountEditText et_info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_add_3);
        setStatusBarTint(this);
        initNavigation();
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(this);
        tv_auth = (TextView) findViewById(R.id.tv_auth);

        et_introduce = (CountEditText) findViewById(R.id.et_introduce);
        et_introduce.setMaxInputLength("店铺简介",1000,500);

        et_info = (CountEditText) findViewById(R.id.et_info);
        et_info.setMaxInputLength("店铺促销",78,39);


        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_auth.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText("申请开店");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit: {
                if (checkInput()) {/* 提交申请 */
                    // checkInput also copies both texts into the shared entity, so the flag and
                    // the request below always see the latest input.
                    ShopAdd1Activity.sShopAddEnitity.setIs_entity("0");
                    addShop();
                }
            }
            break;
            case R.id.iv_back: {/* 返回 */
                finish();
            }
            break;
            case R.id.tv_auth: {
                // The same validation guards the route to ShopAdd4Activity, so both texts are
                // already stored before that step opens.
                if(checkInput()){
                    ShopAdd1Activity.sShopAddEnitity.setIs_entity("1");
                    Intent it = new Intent(this, ShopAdd4Activity.class);
                    startActivityForResult(it, 1000);
                }

            }
            break;
            default: {
            }
            break;
        }
    }

    /* 检测输入 */
    private boolean checkInput() {
        // The description is checked before the promotion text, and only the first empty field is
        // reported.
        String introduce = et_introduce.getText().toString();
        if (StringUtil.isEmpty(introduce)) {
            showToast("请先输入简介");
            return false;
        }
        String promotion = et_info.getText().toString();
        if (StringUtil.isEmpty(promotion)) {
            showToast("请先输入促销语");
            return false;
        }
        // The entity is changed only after both fields pass, so a failed check leaves the earlier
        // values in place.
        ShopAdd1Activity.sShopAddEnitity.setShop_description(introduce);
        ShopAdd1Activity.sShopAddEnitity.setPromotion(promotion);
        return true;
    }



    private void addShop() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage("申请开店中...");
        mLoadingDialog.show();
        // The request parameters are built from the entity as it stands when submit is pressed,
        // including the fields set by earlier steps.
        AsyncHttpTask.post("Shop/newApply", HttpParamHelper.getInstance().getAddShopNoEnitityRequestParm(ShopAdd1Activity.sShopAddEnitity), new HttpHandler<String>("", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_ADD_FAILED;
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ShopAdd3Activity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    // When StringUtil.isEmpty reports the body empty, it is replaced with an empty
                    // string before being sent as msg.obj.
                    if (StringUtil.isEmpty(data)) {
                        data = "";
                    }
                    Message msg = new Message();
                    msg.obj = data;
                    msg.what = MSG_UI_ADD_SUCCESS;
                    sendUiMessage(msg);
                }
            }
        }, false, false,true);
    }


    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_ADD_FAILED: {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // A fixed failure text is shown; the reason placed in msg.obj is not displayed.
                showToast("申请开店失败...");
            }
            break;
            case MSG_UI_ADD_SUCCESS: {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("提交申请成功，请耐心等候1-3工作日");
                // The broadcast is sent before finishing so that listeners for
                // ACTION_UPDATE_INFO_SUCCESS learn of the new application.
                sendBroadcast(new Intent(BroadcastAction.ACTION_UPDATE_INFO_SUCCESS));
                Intent it = new Intent();
                setResult(RESULT_OK, it);
                finish();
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
        if (RESULT_OK == resultCode) {
            // Code 1000 is the request used to open ShopAdd4Activity; its success closes this step
            // too.
            if(requestCode == 1000){
                Intent it = new Intent();
                setResult(RESULT_OK, it);
                finish();
            }
        }
    }



}
