/*
 * Shows a short or long toast whose view is the widget_toast_black layout with the given text in
 * tv_message.
 */
package com.selnorex.ui.widget.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnetix.zs.R;

/**
 * 黑底白字的提示
 */
public class ToastBlack {

    public static void showText(Context context, String text, boolean isLong) {
        View view = View.inflate(context, R.layout.widget_toast_black, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(text);
        // Like any Toast this must be created on a thread with a Looper, normally the main thread.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
