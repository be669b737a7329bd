/*
 * Fills the about screen with the app name, the installed version name read from the package
 * manager, and the customer-service phone number from Config; the back button closes it.
 */
package com.selnorex.ui.activity.personal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.selnorex.app.Config;

/**
 * 关于我们：应用名、版本和客服电话
 */
public class AboutUsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setStatusBarTint(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.app_name));
        // Starts empty, so a failed lookup still shows the version label, just without a number.
        String version = "";
        try {
            // Looks up this app's own package with flags 0, only to read versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version_update)).setText("版本 " + version);
        ((TextView) findViewById(R.id.tv_phone)).setText("客服电话：" + Config.CLIENT_PHONE);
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
