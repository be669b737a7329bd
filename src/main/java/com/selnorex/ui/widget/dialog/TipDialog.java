/*
 * Confirm dialog with a title, a message and two buttons whose texts and cancel visibility callers
 * can change. Both buttons go through onClick. It dismisses first, then passes the tapped view to
 * the caller's listener, which tells sure from cancel by the view id.
 */
package com.selnorex.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

/**
 * 提示对话框：标题、内容、确定和取消；点哪个按钮都关闭，并把按钮交给监听
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_message;
    private TextView dialog_btn_sure;
    private TextView dialog_btn_cancel;
    private View.OnClickListener mListener;

    public TipDialog(Context context, View.OnClickListener listener) {
        super(context);
        mListener = listener;
        // Requested before setContentView, the last point at which window features can still be
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog_tip);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        dialog_btn_sure = (TextView) findViewById(R.id.dialog_btn_sure);
        dialog_btn_cancel = (TextView) findViewById(R.id.dialog_btn_cancel);
        dialog_btn_sure.setOnClickListener(this);
        dialog_btn_cancel.setOnClickListener(this);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void setBtnSure(String text) {
        dialog_btn_sure.setText(text);
    }

    public void setBtnCancel(String text) {
        dialog_btn_cancel.setText(text);
    }

    /**
     * Takes a View visibility constant, e.g. View.GONE to leave only the sure button.
     */
    public void setBtnCancelVisible(int visibility) {
        dialog_btn_cancel.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, so either button always closes the dialog; a null
        // listener just closes it.
        dismiss();
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
