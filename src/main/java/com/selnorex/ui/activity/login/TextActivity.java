/*
 * Shows the platform service agreement screen with a fixed title and placeholder body text; the
 * back button closes it.
 */
package com.selnorex.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;

/**
 * 平台服务协议（注册页的《星河平台服务协议》链接打开）
 */
public class TextActivity extends BaseFragmentActivity {

    protected TextView tv_title;
    protected TextView tv_protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        setStatusBarTint(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        // The click is handled by this activity's own onClick override below.
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title.setText("星河平台服务协议");
        // 协议正文由平台提供
        tv_protocol.setText("用户协议内容由平台提供。");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishAnimationActivity();
                break;
        }
    }
}
