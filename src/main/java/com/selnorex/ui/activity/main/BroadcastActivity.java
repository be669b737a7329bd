/*
 * Shows a full-screen ad for the AdEnitity passed in the "ad" intent extra. The image comes from
 * the static MainActivity.sAdBitmap when it is set, and otherwise from the ad's image URL. A
 * delayed UI message with what 1 closes the screen after 3000 ms. Tapping the image follows the
 * ad's link by its adtype and then closes, while the close text closes at once. onDestroy clears
 * the shared static bitmap that initData reads first.
 */
package com.selnorex.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.data.enitity.AdEnitity;

/**
 * @Descroption 广告页面
 */
public class BroadcastActivity extends BaseFragmentActivity {
    private ImageView iv_broadcast;
    private TextView tv_close;
    /**
     * Read from the intent in initData, then used by the image fallback and by onClick, so the
     * "ad" extra has to be present.
     */
    private AdEnitity mAdEnitity; // 广告数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        setStatusBarTint(this);
        // initView has to run before initData, because initData writes into iv_broadcast.
        initView();
        initData();
    }

    private void initView() {
        iv_broadcast = (ImageView) findViewById(R.id.iv_broadcast);
        tv_close = (TextView) findViewById(R.id.tv_close);
        // Both listeners are this activity, so taps land in onClick below, which switches on the
        // view id.
        iv_broadcast.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    private void initData() {
        mAdEnitity = (AdEnitity) getIntent().getSerializableExtra("ad");
        // A bitmap already held in memory wins; the network load runs only when none is held.
        if (MainActivity.sAdBitmap != null) {
            iv_broadcast.setImageBitmap(MainActivity.sAdBitmap);
        } else {
            // ImageLoader fetches getImage() into the view and shows a transparent placeholder
            // until the image arrives.
            ImageLoader.getInstance().displayImage(mAdEnitity.getImage(), iv_broadcast,
                    DisplayImageOptionsFactory.getInstance(R.drawable.common_transparent));
        }
        // 3秒后自动关闭
        sendEmptyUiMessageDelayed(1, 3000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_broadcast:
                // An ad with an empty URL has no target to open, so a tap on it only closes the
                // screen.
                if (StringUtil.isEmpty(mAdEnitity.getUrl())) {
                    finishAnimationActivity();
                    return;
                }

                // Adtype 1 opens a shop, 2 a product, 0 or 3 a web page; any other value starts
                // nothing but still closes the page below.
                switch (mAdEnitity.getAdtype()) {
                    case 1:
                        Intent it = new Intent(this, ShopDetailActivity.class);
                        it.putExtra("id", mAdEnitity.getUrl());
                        startActivity(it);
                        break;
                    case 2:
                        it = new Intent(this, ProductDetailActivity.class);
                        it.putExtra("id", mAdEnitity.getUrl());
                        startActivity(it);
                        break;
                    case 0:
                    case 3:
                        it = new Intent(this, MainWebViewActivity.class);
                        it.putExtra("title", mAdEnitity.getAd_name());
                        it.putExtra("url", mAdEnitity.getUrl());
                        startActivity(it);
                        break;
                }
                finishAnimationActivity();
                break;
            case R.id.tv_close:
                finishAnimationActivity();
                break;

        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            // What 1 is the auto-close scheduled by initData.
            case 1:
                finishAnimationActivity();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static field shared with MainActivity, so the next ad screen falls back to
        // the URL unless the field is set again.
        MainActivity.sAdBitmap = null;
    }
}
