/*
 * Runs several screens in isolation: product detail loading and collecting, a web page, the shop
 * map, the shop agreement gate, the photo picker's limit and the district picker. Each activity is
 * built with the intent extras it reads, and where a screen returns a result it is passed back to
 * its caller with receiveResult.
 */
package com.selnorex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.google.gson.JsonArray;
import com.selnorex.AppTestCase;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.ui.activity.address.SelectAreaActivity;
import com.selnorex.ui.activity.main.CheckMapActivity;
import com.selnorex.ui.activity.main.MainWebViewActivity;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.personal.ImageGridActivity;
import com.selnorex.ui.activity.personal.SelectPhotoActivity;
import com.selnorex.ui.activity.shop.ProtocolActivity;
import com.selnorex.ui.activity.shop.ShopAdd1Activity;
import com.selnorex.ui.widget.WidgetsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddedScreensTest extends AppTestCase {

    @Test
    public void productDetailShowsTheProductAndCollectsIt() throws Exception {
        // Collecting is done with the session, and the stub's like list is later read with that
        // same session.
        login("13800000001");
        Activity detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("id", "3")).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.tv_name);
        // The name stays empty until the product response arrives.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("肥牛卷", name.getText().toString());
        assertEquals("¥45.5", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        // A single picture view is expected for this product.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_pic)).getChildCount());

        detail.findViewById(R.id.tv_collect).performClick();
        // The wait relies on the collect button being enabled again once its request finishes.
        waitFor(() -> detail.findViewById(R.id.tv_collect).isEnabled());
        // Reading the stub directly checks that the like was stored for the user, with product id
        // 3.
        JsonArray liked = call("Shop/showLikeGoods", "page=0").getAsJsonArray("goodsList");
        assertEquals(1, liked.size());
        assertEquals("3", liked.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void webPageShowsItsTitleAndLoadsTheUrl() {
        Activity page = Robolectric.buildActivity(MainWebViewActivity.class,
                new Intent().putExtra("title", "商城公告").putExtra("url", "http://api.shopapp.example/notice.html")).setup().get();
        assertEquals("商城公告", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The WebView shadow records the last URL passed to loadUrl.
        assertEquals("http://api.shopapp.example/notice.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void shopMapShowsTheShop() {
        MapEnitity map = new MapEnitity();
        map.setTitle("老街火锅");
        map.setAddress("韶关市浈江区解放路1号");
        map.setLat(24.8105);
        map.setLon(113.5972);
        // The map entity travels as the "map" extra; the page is expected to show its title and
        // address.
        Activity page = Robolectric.buildActivity(CheckMapActivity.class, new Intent().putExtra("map", map)).setup().get();
        assertEquals("老街火锅", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("韶关市浈江区解放路1号", ((TextView) page.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void declinedShopAgreementClosesTheApplicationAndAcceptedKeepsIt() {
        // The same flow runs twice: cancelling must finish the application screen, while
        // confirming must leave it open.
        for (int button : new int[] { R.id.tv_cancel, R.id.btn_sure }) {
            Activity apply = Robolectric.buildActivity(ShopAdd1Activity.class).setup().get();
            // The application screen starts the agreement for result as soon as it is set up.
            ShadowActivity.IntentForResult request = shadowOf(apply).getNextStartedActivityForResult();
            assertEquals(ProtocolActivity.class.getName(), request.intent.getComponent().getClassName());
            Activity protocol = Robolectric.buildActivity(ProtocolActivity.class, request.intent).setup().get();
            protocol.findViewById(button).performClick();
            shadowOf(apply).receiveResult(request.intent, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
            assertEquals(button == R.id.tv_cancel, apply.isFinishing());
        }
    }

    @Test
    public void imageGridReturnsAtMostNumberPathsToThePhotoCaller() {
        // Registers the test image provider under the "media" authority so photo queries return
        // its images.
        Robolectric.setupContentProvider(WidgetsTest.Pictures.class, "media");
        // number=1 caps the selection at one image.
        Activity photos = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent().putExtra("number", 1)).setup().get();
        GridView buckets = (GridView) photos.findViewById(R.id.gridview);
        // Opening the first album starts the image grid for result.
        buckets.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, request.intent).setup().get();
        GridView images = (GridView) grid.findViewById(R.id.gridview);
        // Two images are tapped with a limit of one; only the first image's path is expected back.
        for (int i = 0; i < 2; i++) {
            images.getAdapter().getView(i, null, images).findViewById(R.id.id_item_image).performClick();
        }
        grid.findViewById(R.id.btn_send).performClick();
        // The grid's result goes back to the picker, which then sets its own result holding the
        // "paths" list.
        shadowOf(photos).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        ArrayList<String> paths = shadowOf(photos).getResultIntent().getStringArrayListExtra("paths");
        assertEquals(1, paths.size());
        assertEquals(WidgetsTest.Pictures.path("DCIM/Camera/a.jpg"), paths.get(0));
    }

    @Test
    public void districtPickerReturnsTheChosenDistrict() {
        // The picker reads districts from the local region data stored at startup.
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());
        Activity picker = Robolectric.buildActivity(SelectAreaActivity.class, new Intent().putExtra("code", "90")).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_common);
        assertEquals(4, list.getAdapter().getCount());
        // City 90 has four districts; picking position 1 must return code "902" with RESULT_OK and
        // finish.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("902", shadowOf(picker).getResultIntent().getStringExtra("code"));
        assertTrue(picker.isFinishing());
    }
}
