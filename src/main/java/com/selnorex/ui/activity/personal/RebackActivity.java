/*
 * Collects free-text feedback and posts it to the server, then reports the outcome. The HTTP
 * callback does not touch views: it wraps the result in a Message, sends it with sendUiMessage,
 * and handleUiMessage then dismisses the loading dialog. On success that handler shows a toast and
 * closes the screen; on failure it shows a toast and keeps the screen open. The inherited
 * mLoadingDialog is shared by the submit path, which creates and shows it, and the message
 * handler, which dismisses it.
 */
package com.selnorex.ui.activity.personal;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.selnorex.ui.widget.dialog.LoadingDialog;

public class RebackActivity extends BaseWorkerFragmentActivity{

    private TextView tv_title;
    private EditText et_content;
    private ImageView iv_back;
    private Button btn_submit;
    /**
     * Codes carried in Message.what from the network callback to handleUiMessage; they must stay
     * distinct so the switch there can tell the two outcomes apart.
     */
    private static final int MSG_UI_FEEDBACK_SUCCESS = 1;
    private static final int MSG_UI_FEEDBACK_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reback);
        setStatusBarTint(this);
        initNavigation();
        // initView must run before initData, because initData writes to tv_title, which initView
        // looks up; reversing them would throw a NullPointerException.
        initView();
        initData();
    }
    private void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        // The activity is the click listener for both views; onClick dispatches on the view id.
        iv_back.setOnClickListener(this);
        et_content = (EditText)findViewById(R.id.et_content);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText("意见反馈");
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                feedback();
                break;
        }
    }

    private void feedback() {
        String content = et_content.getText().toString();
        // Empty input only shows a toast: no dialog is shown and no request is sent.
        if (StringUtil.isEmpty(content)){
            showToast("请填写反馈的信息");
        }else{
            // The dialog is created once and reused on later submissions, so pressing submit again
            // after a failure does not build a second dialog.
            if (null == mLoadingDialog) {
                mLoadingDialog = new LoadingDialog(this);
            }
            mLoadingDialog.setMessage("反馈中...");
            mLoadingDialog.show();
            AsyncHttpTask.post("https://user.m.shop.example/Shop/System/feedback", HttpParamHelper.getInstance().getFeedBackRequestParm(content),
                    new HttpHandler<String>("", String.class) {
                        @Override
                        public void onFinish(String json, HttpError error) {

                            if (HttpErrorHelper.isRequestError(json, error)) {
                                Message msg = new Message();
                                msg.what = MSG_UI_FEEDBACK_FAILED;
                                // On failure, obj carries the reason text built by HttpErrorHelper
                                // from the response and the error.
                                msg.obj = HttpErrorHelper.getRequestErrorReason(RebackActivity.this, json, error);
                                sendUiMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = MSG_UI_FEEDBACK_SUCCESS;
                                msg.obj = json;
                                sendUiMessage(msg);
                            }
                        }
                    }, false, false, true);

        }

    }

    public void handleUiMessage(Message msg) {

        // The base handler runs first; any what value other than the two codes falls through the
        // switch unchanged.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_FEEDBACK_SUCCESS:
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                showToast("反馈成功，感谢您的参与");
                // Only success closes the screen; after a failure the typed text stays in place so
                // the user can submit again.
                finish();
                break;
            case MSG_UI_FEEDBACK_FAILED:
                if (null != mLoadingDialog) {
                    mLoadingDialog.dismiss();
                }
                showToast("反馈失败");
                break;
        }
    }
}
