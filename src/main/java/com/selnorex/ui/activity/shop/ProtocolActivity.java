/*
 * Shows the shop-opening agreement on the text screen inherited from TextActivity and hands the
 * user's choice back to the caller. Both buttons end the screen with RESULT_OK plus a boolean
 * "agree" extra. The caller must therefore read the extra, not the result code, to tell accept
 * from decline.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.ixnetix.zs.R;

import com.selnorex.ui.activity.login.TextActivity;

/**
 * 开店协议：同意或不同意都把结果（agree）交回开店第一步
 */
public class ProtocolActivity extends TextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("开店协议");
        // 协议正文由平台提供
        tv_protocol.setText("开店协议内容由平台提供。");
        View btn_sure = findViewById(R.id.btn_sure);
        View tv_cancel = findViewById(R.id.tv_cancel);
        btn_sure.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.VISIBLE);
        btn_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
            case R.id.tv_cancel:
                Intent it = new Intent();
                // True only for btn_sure, so tv_cancel sends agree=false with the same RESULT_OK.
                it.putExtra("agree", v.getId() == R.id.btn_sure);
                setResult(RESULT_OK, it);
                finish();
                break;
            default:
                // Any other click, such as one wired up by TextActivity, keeps the parent's
                // handling.
                super.onClick(v);
                break;
        }
    }
}
