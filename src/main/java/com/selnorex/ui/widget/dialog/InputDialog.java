/*
 * Single-field input dialog. The sure button goes straight to the caller's listener, which reads
 * the trimmed text with getContent and decides whether to dismiss. Cancel always dismisses.
 * setTitle and setContent fill the views after construction.
 */
package com.selnorex.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

/**
 * 输入对话框：确定交给监听（由调用方决定是否关闭），取消直接关闭
 */
public class InputDialog extends Dialog {

    private TextView tv_title;
    private EditText et_content;

    public InputDialog(Context context, View.OnClickListener listener) {
        super(context);
        // Has to come before setContentView, because Window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_dialog_input);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_content = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.dialog_btn_sure).setOnClickListener(listener);
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public String getContent() {
        // Trimmed, so input of only spaces comes back as an empty string.
        return et_content.getText().toString().trim();
    }

    public void setContent(String content) {
        et_content.setText(content);
        // Moves the cursor to the end of the new text; content must not be null.
        et_content.setSelection(content.length());
    }
}
