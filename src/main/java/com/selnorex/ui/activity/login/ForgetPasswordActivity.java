/*
 * Resets a forgotten password by phone in two requests. First a verification code is sent to an
 * 11-digit phone number, then the phone, the typed code and a new password are posted. Both
 * requests report back through sendUiMessage to handleUiMessage, which closes the shared loading
 * dialog. A code success starts a 60-second countdown that locks the phone field and the code
 * button and sets mCurrentCode; reset() refuses to run without it, so a reset must be sent within
 * the countdown. A reset success closes the screen.
 */
package com.selnorex.ui.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.ui.widget.custom.CountEditText;
import com.selnorex.ui.widget.dialog.LoadingDialog;

public class ForgetPasswordActivity extends BaseWorkerFragmentActivity {

	private ImageView iv_back;

	private TextView tv_title;

	private Button btn_reset;

	/**
	 * 验证码
	 */
	private CountEditText et_code;

	/**
	 * 账号
	 */
	private CountEditText et_account;

	/**
	 * 密码
	 */
	private CountEditText et_password;

	/**
	 * 获取验证码
	 */
	private TextView tv_code;

	/**
	 * 密码可见
	 */
	private ImageView iv_visible;

	/**
	 * Tracks which input type et_password currently has; toggled in onClick.
	 */
	private boolean mPasswordVisible = false;

	/**
	 * Phone read when a code is requested; reset() posts this value, not the current field text.
	 */
	private String mPhone = "";

	private String mCode = "";

	private String mPassword = "";
	
	/**
	 * Holds the phone a code was last sent to while its countdown runs, empty otherwise; reset()
	 * only checks that it is non-empty.
	 */
	private String mCurrentCode = "";

	/**
	 * Countdown started on each code success; cancelled in onDestroy.
	 */
	private CountDownTimer mTimer;

	private static final int MSG_UI_CODE_SUCCESS = 0x01;

	private static final int MSG_UI_CODE_FAILED = 0x02;

	private static final int MSG_UI_RESET_SUCCESS = 0x03;

	private static final int MSG_UI_RESET_FAILED = 0x04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setStatusBarTint(this);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		tv_title.setText("忘记密码");

		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(this);

		et_code = (CountEditText) findViewById(R.id.et_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_account = (CountEditText) findViewById(R.id.et_account);
		et_password = (CountEditText) findViewById(R.id.et_password);
		// Field limits: phone 11, password 16 and code 6 characters. getCode and reset apply their
		// own checks on top of these.
		et_account.setMaxInputLength("手机号", 11);
		et_password.setMaxInputLength("密码", 16);
		et_code.setMaxInputLength("验证码", 6);
		tv_code.setOnClickListener(this);
		iv_visible = (ImageView) findViewById(R.id.iv_visible);
		iv_visible.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_code:
			getCode();
			break;
		case R.id.iv_visible:
			if (mPasswordVisible) {
				mPasswordVisible = false;
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				mPasswordVisible = true;
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			// Changing the input type can move the caret, so it is put back at the end of the
			// text.
			Editable etext = et_password.getText();
			Selection.setSelection(etext, etext.length());
			break;
		case R.id.btn_reset:
			reset();
			break;
		}
	}

	private void getCode() {
		mPhone = et_account.getText().toString();
		if (StringUtil.isEmpty(mPhone)) {
			showToast("请输入手机号码");
		} else if (mPhone.length() != 11) {
			showToast("请输入正确的手机号码");
		} else {
			// The loading dialog is created once and shared by both requests, with only its
			// message changed.
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this);
			}
			mLoadingDialog.setMessage("获取验证码中...");
			mLoadingDialog.show();
			AsyncHttpTask.post("https://user.m.shopapp.example/Shop/Login/getPhoneVerify", HttpParamHelper.getInstance().getForgetCodeRequestParm(mPhone), new HttpHandler<String>("", String.class) {

				@Override
				public void onFinish(String data, HttpError error) {

					if (HttpErrorHelper.isRequestError(data, error)) {
						Message msg = new Message();
						msg.what = MSG_UI_CODE_FAILED;
						msg.obj = HttpErrorHelper.getRequestErrorReason(ForgetPasswordActivity.this, data, error);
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
	}

	private void reset() {
		// Blocks a reset before any code was sent, or after the 60-second countdown has cleared
		// the mark.
		if (StringUtil.isEmpty(mCurrentCode)){
			showToast("请先获取验证码");
		}else{
			mCode = et_code.getText().toString();
			if (StringUtil.isEmpty(mCode)) {
				showToast("请先输入验证码");
			} else {
				mPassword = et_password.getText().toString();
				if (StringUtil.isEmpty(mPassword)) {
					showToast("请先输入密码");
				} else if (mPassword.length() < 6 || mPassword.length() > 12) {
					showToast("请输入6到12位密码");
				} else {
					if (mLoadingDialog == null) {
						mLoadingDialog = new LoadingDialog(this);
					}
					mLoadingDialog.setMessage("重设密码中...");
					mLoadingDialog.show();
					// Sends the phone captured in getCode. The phone field stays disabled during
					// the countdown, so it still shows that number.
					AsyncHttpTask.post("https://user.m.shopapp.example/Shop/Login/forgetPass", HttpParamHelper.getInstance().getResetRequestParm(mPhone, mCode, mPassword), new HttpHandler<String>("", String.class) {

						@Override
						public void onFinish(String data, HttpError error) {

							if (HttpErrorHelper.isRequestError(data, error)) {
								Message msg = new Message();
								msg.what = MSG_UI_RESET_FAILED;
								msg.obj = HttpErrorHelper.getRequestErrorReason(ForgetPasswordActivity.this, data, error);
								sendUiMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = MSG_UI_RESET_SUCCESS;
								msg.obj = data;
								sendUiMessage(msg);
							}
						}
					}, false, false, true);
				}
			}
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// 获取验证码成功
		case MSG_UI_CODE_SUCCESS:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// 验证码只发到手机，由后台校验；这里记下已发码的号码，倒计时结束后作废
			mCurrentCode = mPhone;
			// Runs 60 s, ticking each second. Each tick disables the phone field and the button
			// and shows whole seconds left, e.g. 59,400 ms gives 剩余59s.
			mTimer = new CountDownTimer(60000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					tv_code.setEnabled(false);
					et_account.setEnabled(false);
					tv_code.setText("剩余" + (millisUntilFinished / 1000) + "s");
				}

				@Override
				public void onFinish() {
					// Clearing the mark means a new code must be requested before reset() will run
					// again.
					mCurrentCode = "";
					et_account.setEnabled(true);
					tv_code.setEnabled(true);
					tv_code.setText("获取验证码");
				}
			};
			mTimer.start();
			break;

		// 获取验证码失败
		case MSG_UI_CODE_FAILED:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast(msg.obj.toString());
			break;
		// 重置密码成功
		case MSG_UI_RESET_SUCCESS:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast("重设密码成功,请重新登录");
			finish();
			break;
		// 重置密码失败
		case MSG_UI_RESET_FAILED:
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			showToast(msg.obj.toString());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			// Stops ticks that would otherwise update views of a destroyed screen.
			mTimer.cancel();
		}
	}
}
