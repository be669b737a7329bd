/*
 * Drives the phone-and-password login screen: initViewData wires the clicks, onClick either
 * toggles password masking, opens password recovery or starts login, and login() validates the
 * input before it posts the request. The HTTP callback does not touch the views; it wraps the
 * response in a Message whose what is MSG_UI_LOGIN_SUCCESS or MSG_UI_LOGIN_FAILED and passes it to
 * sendUiMessage, and handleUiMessage reacts to that code. On success the user data is cached, a
 * login broadcast is sent and the hosting activity is finished.
 */
package com.selnorex.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragment;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.UserEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;

/**
 * 登陆
 */
public class LoginFragment extends BaseWorkerFragment implements View.OnClickListener {

    private CountEditText et_password;
    private CountEditText et_account;
    private Button btn_login;
    private TextView tv_forget;
    private ImageView iv_visible;
    /**
     * Starts false to match the masked input type; each tap on the eye icon flips it and the input
     * type with it.
     */
    private boolean mPasswordVisible = false;

    /**
     * Values carried in Message.what from the HTTP callback to handleUiMessage; the two must stay
     * distinct.
     */
    private static final int MSG_UI_LOGIN_SUCCESS = 1;
    private static final int MSG_UI_LOGIN_FAILED = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        initViewData(view);
        return view;
    }

    protected void initViewData(View view) {
        btn_login = (Button) view.findViewById(R.id.btn_login);
        tv_forget = (TextView) view.findViewById(R.id.tv_forget);
        btn_login.setOnClickListener(this);
        tv_forget.setOnClickListener(this);

        et_account = (CountEditText) view.findViewById(R.id.et_account);
        et_password = (CountEditText) view.findViewById(R.id.et_password);

        // The account field is limited to an 11-character phone number and the password field to
        // 16 characters, each passed with its label.
        et_account.setMaxInputLength("手机号", 11);
        et_password.setMaxInputLength("密码", 16);

        iv_visible = (ImageView) view.findViewById(R.id.iv_visible);
        iv_visible.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_visible:
                // Switches between the masked and visible password variations according to the
                // current flag, then records the new state.
                if (mPasswordVisible) {
                    mPasswordVisible = false;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mPasswordVisible = true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Puts the cursor back after the last character, so a 7-character password ends
                // with the cursor at 7 after the type change.
                Editable etext = et_password.getText();
                Selection.setSelection(etext, etext.length());
                break;

            case R.id.btn_login:
                login();
                break;

            /* 忘记密码 */
            case R.id.tv_forget:
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
                break;

            default:
                break;
        }
    }

    private void login() {

        // The values are read fresh on each tap, so what is sent is whatever the fields hold at
        // that moment.
        String phone = et_account.getText().toString();
        String password = et_password.getText().toString();

        // 检查账号
        if (StringUtil.isEmpty(phone)) {
            showToast("请先输入用户名");
            return;
        }

        // Only an exact length is checked, not the content, so a 10-character entry is rejected
        // and any 11 characters pass.
        if (phone.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }

        if (StringUtil.isEmpty(password)) {
            showToast("请先输入密码");
            return;
        }

        // The dialog is created once and reused on later attempts; both result cases dismiss it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        mLoadingDialog.setMessage("登陆中...");
        mLoadingDialog.show();

        AsyncHttpTask.post("https://user.m.shop.example/Shop/Login/login", HttpParamHelper
                .getInstance()
                .getLoginRequestParm(phone, password), new HttpHandler<String>(
                        "", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                // Both outcomes forward the raw response string, and the failure case leaves the
                // error text to handleUiMessage.
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_LOGIN_FAILED;
                    msg.obj = data;
                    sendUiMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UI_LOGIN_SUCCESS;
                    msg.obj = data;
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {

            case MSG_UI_LOGIN_SUCCESS:

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                // The account and password are read from the fields again when the result arrives,
                // not taken from the values that were sent.
                AppDataCache.getInstance().setUserName(et_account.getText().toString());
                AppDataCache.getInstance().setUserPassword(et_password.getText().toString());
                UserEnitity user = HttpParseHelper.getInstance().parserResponse(
                        msg.obj.toString(), UserEnitity.class);
                AppDataCache.getInstance().saveUserEnitity(user);
                // Other components listening for ACTION_LOGIN are told before this activity
                // closes.
                getActivity().sendBroadcast(new Intent(BroadcastAction.ACTION_LOGIN));
                getActivity().finish();
                break;

            case MSG_UI_LOGIN_FAILED:

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                // A generic network error is shown when there is no response body; otherwise the
                // body is turned into a login-specific reason.
                String errorReason = getString(R.string.common_text_error_net);
                if (msg.obj != null) {
                    errorReason = HttpErrorHelper.getLoginErrorReason(msg.obj.toString());
                }
                showToast(errorReason);
                break;

            default:
                break;
        }
    }

}
