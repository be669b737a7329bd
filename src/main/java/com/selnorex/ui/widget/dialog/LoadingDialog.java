/*
 * Untitled progress dialog whose single line of text is changed through setMessage.
 */
package com.selnorex.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

/**
 * 加载中对话框：转圈和一行提示
 */
public class LoadingDialog extends Dialog {

    private TextView tv_message;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog_loading);
        // Taps outside do not close it; the back key still cancels, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
        tv_message = (TextView) findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
