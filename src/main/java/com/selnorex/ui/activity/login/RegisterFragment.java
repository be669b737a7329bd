/*
 * Runs the registration screen in two stages: getCode() checks the phone number and asks for an
 * SMS code, then register() sends the phone, the entered code and the password. Both requests post
 * a Message to sendUiMessage from their callback, and handleUiMessage dispatches on the four
 * MSG_UI_* codes. The fields mPhone and mCurrentCode are shared between the stages, and getting a
 * code successfully starts a 60-second CountDownTimer that locks the phone field and the code
 * button. register() refuses to run until a code request has succeeded and the countdown is still
 * running. On success the user id is cached and the host LoginActivity is switched to tab 0.
 */
package com.selnorex.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;

/**
 * 注册
 */
public class RegisterFragment extends BaseWorkerFragment implements View.OnClickListener {

    private Button btn_register;
    private CountEditText et_account;
    private CountEditText et_password;
    private CountEditText et_code;
    private TextView tv_code;
    private TextView tv_tips;
    private ImageView iv_visible;
    /**
     * Starts false, matching the masked password type; clearInput() resets it.
     */
    private boolean mPasswordVisible = false;

    /**
     * Codes for Message.what; each must match a case in handleUiMessage and stay distinct from the
     * others.
     */
    private static final int MSG_UI_CODE_SUCCESS = 1;
    private static final int MSG_UI_CODE_FAILED = 2;
    private static final int MSG_UI_REGISTER_SUCCESS = 3;
    private static final int MSG_UI_REGISTER_FAILED = 4;

    /**
     * The phone number captured when a code is requested; register() sends this value rather than
     * re-reading the field.
     */
    private String mPhone = "";
    private String mCode = "";
    private String mPassword = "";
    /**
     * Non-empty only between a successful code request and the end of the countdown or
     * clearInput(); register() uses it as the gate.
     */
    private String mCurrentCode = "";
    /**
     * Kept so clearInput() and onDestroy() can cancel a running countdown.
     */
    private CountDownTimer mCountDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, null);
        initViewData(view);
        return view;
    }

    private void initViewData(View view) {
        btn_register = (Button) view.findViewById(R.id.btn_register);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        btn_register.setOnClickListener(this);
        tv_tips.setOnClickListener(this);

        et_code = (CountEditText) view.findViewById(R.id.et_code);
        tv_code = (TextView) view.findViewById(R.id.tv_code);
        et_account = (CountEditText) view.findViewById(R.id.et_account);
        et_password = (CountEditText) view.findViewById(R.id.et_password);

        et_account.setMaxInputLength("手机号", 11);
        et_password.setMaxInputLength("密码", 16);
        // The code field takes up to 6 characters, on top of the 11-character phone and
        // 16-character password limits.
        et_code.setMaxInputLength("验证码", 6);

        iv_visible = (ImageView) view.findViewById(R.id.iv_visible);
        iv_visible.setOnClickListener(this);
        tv_code.setOnClickListener(this);

        String protocolName = "《星河平台服务协议》";
        SpannableString protocolSpan = new SpannableString(protocolName);
        // Tapping the protocol name opens TextActivity.
        ClickableSpan protocolClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), TextActivity.class));
            }
        };

        // Both spans cover the whole name, from 0 to its length, so the full text is coloured and
        // clickable.
        protocolSpan.setSpan(protocolClickSpan, 0, protocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_yellow)), 0,
                protocolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_tips.setText("按以上[注册]按钮，即表示你愿意接受应用的协议\n");
        tv_tips.append(protocolSpan);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the protocol link would do nothing.
        tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_code:
                getCode();
                break;

            case R.id.iv_visible:

                // Same masking toggle as on the login screen: flip the flag, swap the input type,
                // then move the cursor to the end.
                if (mPasswordVisible) {
                    mPasswordVisible = false;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mPasswordVisible = true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                Editable etext = et_password.getText();
                Selection.setSelection(etext, etext.length());
                break;

            case R.id.tv_forget:
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
                break;

            case R.id.btn_register:
                register();
                break;

            default:
                break;
        }
    }

    /**
     * 清空页面
     */
    public void clearInput() {

        // Cancelling a CountDownTimer does not call its onFinish, so the views that onFinish would
        // restore are re-enabled and relabelled here by hand.
        mPasswordVisible = false;
        mPhone = "";
        mCode = "";
        mPassword = "";
        mCurrentCode = "";
        if (mCountDown != null) {
            mCountDown.cancel();
        }

        et_account.setEnabled(true);
        tv_code.setEnabled(true);
        tv_code.setText("获取验证码");
        et_account.setText("");
        et_code.setText("");
        et_password.setText("");
        et_password.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void getCode() {

        // Stored in the field rather than a local so the register stage can reuse the number the
        // code was sent to.
        mPhone = et_account.getText().toString();

        // 检查手机号
        if (StringUtil.isEmpty(mPhone)) {
            showToast("请输入手机号码");
            return;
        }

        if (mPhone.length() != 11) {
            showToast("请输入正确的手机号码");
            return;
        }

        // One dialog is shared by the code and register requests; each result case dismisses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        mLoadingDialog.setMessage("获取验证码中...");
        mLoadingDialog.show();

        AsyncHttpTask.post("https://user.m.shop.example/Shop/Login/getPhoneVerify", HttpParamHelper
                .getInstance()
                .getCodeRequestParm(mPhone), new HttpHandler<String>(
                        "", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_CODE_FAILED;
                    // On failure the message carries a ready-made reason string, which
                    // handleUiMessage shows directly.
                    msg.obj = HttpErrorHelper.getRequestErrorReason(getActivity(), data, error);
                    sendUiMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_UI_CODE_SUCCESS;
                    msg.obj = data;
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    private void register() {

        // 检查验证码
        if (StringUtil.isEmpty(mCurrentCode)) {
            showToast("请先获取验证码");
            return;
        }
        mCode = et_code.getText().toString();
        if (StringUtil.isEmpty(mCode)) {
            showToast("请先输入验证码");
            return;
        }

        // 检查密码
        mPassword = et_password.getText().toString();
        if (StringUtil.isEmpty(mPassword)) {
            showToast("请先输入密码");
            return;
        }

        // Accepts lengths 6 through 12, so a 5-character or a 13-character password is refused
        // with a toast.
        if (mPassword.length() < 6 || mPassword.length() > 12) {
            showToast("请输入6到12位密码");
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        mLoadingDialog.setMessage("注册中...");
        mLoadingDialog.show();

        AsyncHttpTask
                .post("https://user.m.shop.example/Shop/Login/register", HttpParamHelper
                        .getInstance().getRegisterRequestParm(mPhone, mCode, mPassword),
                        new HttpHandler<String>("", String.class) {

                            @Override
                            public void onFinish(String data, HttpError error) {
                                if (HttpErrorHelper.isRequestError(data, error)) {
                                    Message msg = new Message();
                                    msg.what = MSG_UI_REGISTER_FAILED;
                                    msg.obj = HttpErrorHelper.getRequestErrorReason(getActivity(),
                                            data, error);
                                    sendUiMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = MSG_UI_REGISTER_SUCCESS;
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

            case MSG_UI_CODE_SUCCESS:

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // 验证码只发到手机，由后台校验；这里记下已发码的号码，倒计时结束后作废
                mCurrentCode = mPhone;

                // Runs for 60,000 ms with a tick every 1,000 ms; integer division turns 59,500 ms
                // left into "59s".
                mCountDown = new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The views are disabled on every tick, so the phone number cannot change
                        // while the code is still valid.
                        tv_code.setEnabled(false);
                        et_account.setEnabled(false);
                        tv_code.setText("剩余" + millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Clearing this value makes register() refuse again until a new code is
                        // requested.
                        mCurrentCode = "";
                        et_account.setEnabled(true);
                        tv_code.setEnabled(true);
                        tv_code.setText("获取验证码");
                    }
                };

                mCountDown.start();

                break;

            case MSG_UI_CODE_FAILED:

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // msg.obj here is the reason string built in the callback, not the raw response.
                showToast(msg.obj.toString());
                break;

            case MSG_UI_REGISTER_SUCCESS:

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                showToast("注册成功");

                // Only the userId field of the response is kept. The cast that follows requires
                // the host activity to be a LoginActivity, and switching to tab 0 returns the user
                // to the login page.
                String userId = HttpParseHelper.getInstance().parseString(msg.obj.toString(),
                        "userId");
                AppDataCache.getInstance().setUserId(userId);
                ((LoginActivity) getActivity()).switchTab(0);

                break;

            case MSG_UI_REGISTER_FAILED:

                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }

                showToast(msg.obj.toString());

                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer change the views after the fragment is
        // destroyed.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }

}
