/*
 * Shows one product's name, price, introduction and images, and lets a logged-in user collect it.
 * onCreate reads the "id" extra, shows the loading layer and posts a fetch. Each request's
 * onFinish turns its outcome into one of four message codes and sends it through sendUiMessage,
 * and handleUiMessage then updates the views. A failed fetch shows the failed layer, and tapping
 * its retry area runs the same fetch again.
 */
package com.selnorex.ui.activity.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.DisplayImageOptionsFactory;
import com.framework.util.ScreenUtil;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnorex.app.Config;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.PictureBrowserDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情：名称、价格、介绍和图片，可收藏
 */
public class ProductDetailActivity extends BaseFragmentActivity {
    /**
     * Message codes for the two requests, each split into failure and success; they must stay
     * distinct because handleUiMessage switches on them.
     */
    private static final int MSG_UI_GET_FAILED = 1;
    private static final int MSG_UI_GET_SUCCESS = 2;
    private static final int MSG_UI_COLLECT_FAILED = 3;
    private static final int MSG_UI_COLLECT_SUCCESS = 4;

    private TextView tv_name, tv_price, tv_introduce, tv_collect;
    private LinearLayout ll_pic;
    private TipsLayout mTlLoading;
    /**
     * Set in onCreate before the first fetch; both requests send it as their only parameter.
     */
    private String mProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        setStatusBarTint(this);
        initView();
        mProductId = getIntent().getStringExtra("id");
        // The loading state is shown before the request so the failed state can replace it if the
        // fetch fails.
        mTlLoading.show(TipsLayout.STATE_LOADING);
        getProduct();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("商品详情");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        tv_collect.setOnClickListener(this);
        mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
        mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {

            @Override
            public void onTipLayoutClick(int btnId) {
                // Only the load-failed area triggers a retry; all other tip-layout clicks are
                // ignored.
                if (btnId == R.id.layout_load_faile) {
                    mTlLoading.show(TipsLayout.STATE_LOADING);
                    getProduct();
                }
            }
        });
    }

    private void getProduct() {
        AsyncHttpTask.post(Config.SHOP_GOODS_IMAGE, HttpParamHelper.getInstance().getProductIdRequestParm(mProductId), new HttpHandler<String>("", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                Message msg = new Message();
                // isRequestError looks at both the body and the error, so a response with no
                // transport error can still count as a failure.
                msg.what = HttpErrorHelper.isRequestError(data, error) ? MSG_UI_GET_FAILED : MSG_UI_GET_SUCCESS;
                // The raw body is kept even on failure so that the collect failure branch can
                // extract a reason from it.
                msg.obj = data;
                sendUiMessage(msg);
            }
        }, false, false, true);
    }

    private void collect() {
        // Disabled while the request runs so repeated taps cannot send duplicate collect requests;
        // onFinish turns it back on whatever the outcome.
        tv_collect.setEnabled(false);
        AsyncHttpTask.post(Config.COLLECT_GOODS, HttpParamHelper.getInstance().getProductIdRequestParm(mProductId), new HttpHandler<String>("", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                tv_collect.setEnabled(true);
                Message msg = new Message();
                msg.what = HttpErrorHelper.isRequestError(data, error) ? MSG_UI_COLLECT_FAILED : MSG_UI_COLLECT_SUCCESS;
                msg.obj = data;
                sendUiMessage(msg);
            }
        }, false, false, true);
    }

    /**
     * Builds one full-width image view per product image, each as tall as the screen is wide, with
     * 10 dp of space below it.
     */
    private void showProduct(ProductEnitity product) {
        tv_name.setText(product.getGoods_name());
        tv_price.setText("¥" + product.getGoods_price());
        tv_introduce.setText(product.getIntroduction());
        final List<String> imageUrls = new ArrayList<String>();
        // Copies the URLs out first so that every click handler shares one list to pass to the
        // picture browser; if getImages returned null, this loop would throw.
        for (int i = 0; i < product.getImages().size(); i++) {
            imageUrls.add(product.getImages().get(i).getGoods_image());
        }
        // Clears the old images so a second successful load does not stack duplicates.
        ll_pic.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            // A final copy of the index, so each handler opens the browser at its own image; for
            // example, tapping the third view opens it at position 2.
            final int position = i;
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth());
            lp.setMargins(0, 0, 0, ScreenUtil.dip2px(10));
            ll_pic.addView(imageView, lp);
            ImageLoader.getInstance().displayImage(imageUrls.get(i), imageView, DisplayImageOptionsFactory.getInstance(R.drawable.ic_default_loading));
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new PictureBrowserDialog(ProductDetailActivity.this, imageUrls, position).show();
                }
            });
        }
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
        case MSG_UI_GET_FAILED:
            mTlLoading.show(TipsLayout.STATE_FAILED);
            break;
        case MSG_UI_GET_SUCCESS:
            // Reads the object under the "goods" key; a null result is treated the same as a
            // failed load.
            ProductEnitity product = HttpParseHelper.getInstance().parserResponse(msg.obj.toString(), ProductEnitity.class, "goods");
            if (product == null) {
                mTlLoading.show(TipsLayout.STATE_FAILED);
                break;
            }
            mTlLoading.hide();
            showProduct(product);
            break;
        case MSG_UI_COLLECT_FAILED:
            // With no body, the generic network error string is shown; otherwise the reason is
            // parsed from the body.
            showToast(msg.obj == null ? getString(R.string.common_text_error_net) : HttpErrorHelper.getLoginErrorReason(msg.obj.toString()));
            break;
        case MSG_UI_COLLECT_SUCCESS:
            showToast("收藏成功");
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finishAnimationActivity();
            break;
        case R.id.tv_collect:
            // An empty user id means no one is logged in, so the collect request is never sent.
            if (StringUtil.isEmpty(AppDataCache.getInstance().getUserId())) {
                showToast("请您先登录");
                break;
            }
            collect();
            break;
        }
    }
}
