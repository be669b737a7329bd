/*
 * Exercises ShopDetailActivity and the product screens it leads to: details, the photo pager and
 * picture browser, map, collecting, rating, calling, copying the WeChat id, sharing and paged
 * product lists. Pages are opened with an id extra and count as loaded once the name field has
 * text, which is what open waits for. Results are checked through toasts, started intents, the
 * clipboard, the request captured in WXAPIFactory.lastReq and the server's JSON state. Some tests
 * edit that state first, to add goods or break a field.
 */
package com.selnorex.ui.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.app.SdcardConfig;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.ui.widget.dialog.PictureBrowserDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopDetailTest extends AppTestCase {

    @Test
    public void shopPageShowsTheShopItsPhotosAndMap() {
        login("13800000001");
        // Shop 1 belongs to another account; its WeChat id is shown masked and its add count
        // starts at 0.
        Activity page = open("1");
        assertEquals("老街火锅", text(page, R.id.tv_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_name).getVisibility());
        assertEquals("wx_sho**", text(page, R.id.tv_text_weixin));
        assertEquals("(加微信0次)", text(page, R.id.tv_weixin_number));
        assertEquals("老街火锅优惠活动", text(page, R.id.tv_info));
        ViewPager photos = (ViewPager) page.findViewById(R.id.vp_image);
        // Photos load separately from the details, so the pager count of 2 is awaited before the
        // 1/2 indicator is checked.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        assertEquals("1/2", text(page, R.id.tv_number));

        page.findViewById(R.id.tv_map).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(CheckMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("老街火锅", ((MapEnitity) map.getSerializableExtra("map")).getTitle());

        // Clicking the first photo opens a PictureBrowserDialog. A long click on its image opens a
        // list dialog, and the first item of that list saves the photo.
        photos.getChildAt(0).performClick();
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser instanceof PictureBrowserDialog);
        ViewPager pages = (ViewPager) browser.findViewById(R.id.images_viewpager);
        waitFor(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).findViewById(R.id.focus_image).performLongClick();
        ListView save = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
        save.performItemClick(null, 0, 0);
        // The photo is expected as shop1.png in SdcardConfig.PHOTO_FOLDER, and the file appearing
        // is the signal to check the toast.
        File saved = new File(SdcardConfig.PHOTO_FOLDER, "shop1.png");
        waitFor(saved::exists);
        assertEquals("图片已经保存到" + SdcardConfig.PHOTO_FOLDER, latestToast());

        // 浏览记录进了后台
        assertEquals("1", sServer.state().getAsJsonArray("viewShops").get(0).getAsJsonObject().get("shop").getAsString());
    }

    @Test
    public void unknownOrTakenDownShopClosesThePage() {
        // Shop 99 does not exist and shop 5 is taken down; each page must close itself with its
        // own toast.
        Activity unknown = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "99")).setup().get();
        waitFor(unknown::isFinishing);
        assertEquals("该店铺不存在", latestToast());
        // 详情和轮播图都会报“不存在”：第二个应答先回来，免得它的提示盖掉下一页的
        awaitRequests();
        Activity closed = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "5")).setup().get();
        waitFor(closed::isFinishing);
        assertEquals("商铺已被下架", latestToast());
    }

    @Test
    public void collectAndUncollectTheShopButNotOnesOwnOrLoggedOut() throws Exception {
        // While logged out, collecting is refused; the toast is awaited because it may depend on
        // the page finishing its load.
        Activity loggedOut = open("2");
        loggedOut.findViewById(R.id.tv_star).performClick();
        waitFor(() -> "请您先登录".equals(latestToast()));

        login("13800000001");
        Activity page = open("2");
        page.findViewById(R.id.tv_star).performClick();
        waitFor(() -> "收藏成功".equals(latestToast()));
        // Collecting raises the star count to 1, turns the button into uncollect, and must be
        // reflected in shop_like from userInfo.
        assertEquals("1", text(page, R.id.tv_star));
        assertEquals("取消收藏", text(page, R.id.tv_collect));
        assertEquals(1, call("User/userInfo", "").get("shop_like").getAsInt());
        // The uncollect button is waited on until it is enabled again.
        waitFor(() -> page.findViewById(R.id.tv_collect).isEnabled());
        page.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "取消收藏成功".equals(latestToast()));
        assertEquals("0", text(page, R.id.tv_star));
        assertEquals(0, call("User/userInfo", "").get("shop_like").getAsInt());
    }

    @Test
    public void rateOnceButNotTwiceNorOnesOwnShop() {
        login("13800000001");
        Activity page = open("2");
        // The first like succeeds; a following unlike is refused as already rated and leaves the
        // unlike count at 0.
        page.findViewById(R.id.rl_like).performClick();
        waitFor(() -> "评价成功".equals(latestToast()));
        assertEquals("1", text(page, R.id.tv_like));
        page.findViewById(R.id.rl_unlike).performClick();
        waitFor(() -> "您已评价过".equals(latestToast()));
        assertEquals("0", text(page, R.id.tv_unlike));
    }

    @Test
    public void ownShopCannotBeCollectedRatedCalledOrAdded() {
        // Account 13800000002 owns shop 1, so collecting, rating and calling are each refused
        // synchronously with their own toast.
        login("13800000002");
        Activity page = open("1");
        page.findViewById(R.id.tv_star).performClick();
        assertEquals("不可以收藏自己的店铺", latestToast());
        page.findViewById(R.id.rl_normal).performClick();
        assertEquals("不可以评价自己的店铺", latestToast());
        page.findViewById(R.id.tv_telephone).performClick();
        assertEquals("不可以打自己店铺的电话", latestToast());
    }

    @Test
    public void callAndCopyWeChatOfAShop() {
        Activity loggedOut = open("3");
        loggedOut.findViewById(R.id.tv_telephone).performClick();
        assertEquals("请您先登录", latestToast());

        login("13800000001");
        Activity page = open("3");
        page.findViewById(R.id.tv_telephone).performClick();
        // Calling first asks for confirmation showing the shop's number; confirming starts
        // ACTION_CALL with a tel: uri.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定拨打07518880003?", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.dialog_btn_sure).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:07518880003", call.getDataString());

        // Copying the WeChat id raises the visible count, puts the full unmasked id on the
        // clipboard and raises weixin_click of the third shop in the server state.
        page.findViewById(R.id.tv_weixin_copy).performClick();
        waitFor(() -> "(加微信1次)".equals(text(page, R.id.tv_weixin_number)));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx_shop3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, sServer.state().getAsJsonArray("shops").get(2).getAsJsonObject().get("weixin_click").getAsInt());
    }

    @Test
    public void shareToFriendOrMoments() {
        Activity page = open("1");
        // Scenes 0 and 1 are the first two rows of the share dialog and must map to session and
        // timeline. lastReq is cleared on each round so the wait only sees the request from this
        // round.
        for (int scene = 0; scene < 2; scene++) {
            WXAPIFactory.lastReq = null;
            page.findViewById(R.id.tv_share).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, scene, scene);
            waitFor(() -> WXAPIFactory.lastReq != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
            assertEquals(scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("老街火锅", req.message.title);
            assertEquals("老街火锅简介", req.message.description);
            assertEquals("http://90.m.shopsite.example/Shop/Shop/shopShare.html?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
    }

    @Test
    public void shopProductsByCategoryOpenTheProduct() {
        Activity page = open("1");
        page.findViewById(R.id.tv_product).performClick();
        Intent categories = shadowOf(page).getNextStartedActivity();
        Activity tiles = Robolectric.buildActivity(ProductCategoryListActivity.class, categories).setup().get();
        ListView rows = list(tiles);
        // The adapter count includes footer views, so they are subtracted to count real rows; the
        // count is checked again after settle so that rows arriving late would be caught.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1);
        settle();
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("锅底", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.rl_container).performClick();
        Intent products = shadowOf(tiles).getNextStartedActivity();
        assertEquals("1", products.getStringExtra("id"));

        Activity list = Robolectric.buildActivity(ProductListActivity.class, products).setup().get();
        ListView goods = list(list);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() - goods.getFooterViewsCount() == 2);
        settle();
        assertEquals(2, goods.getAdapter().getCount() - goods.getFooterViewsCount());
        goods.performItemClick(null, 1, 1);
        Intent product = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("2", product.getStringExtra("id"));
    }

    @Test
    public void productListLoadsTheNextPageWhereItStands() {
        // Ten goods are added on top of the shop's two, so the first page holds 10. Scrolling to
        // the last row loads the rest, bringing the total to 12, with 锅底10 as the last item.
        addGoods(10);
        Activity list = Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ListView goods = list(list);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() - goods.getFooterViewsCount() == 10);
        goods.setSelection(goods.getCount() - 1);
        waitFor(() -> goods.getAdapter().getCount() - goods.getFooterViewsCount() >= 12);
        settle();
        assertEquals(12, goods.getAdapter().getCount() - goods.getFooterViewsCount());
        assertEquals("锅底10", ((com.selnorex.data.enitity.ProductEnitity) goods.getAdapter().getItem(11)).getGoods_name());
        // After the next page is added, the list must still be scrolled away from the top.
        assertTrue(goods.getFirstVisiblePosition() > 0);
    }

    @Test
    public void failedDetailStaysShownWhenThePhotosArrive() {
        // A non-numeric weixin_total makes the detail load fail. After the photos arrive, the
        // loading view must still be visible.
        sServer.state().getAsJsonArray("shops").get(0).getAsJsonObject().addProperty("weixin_total", "many");
        Activity page = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ViewPager photos = (ViewPager) page.findViewById(R.id.vp_image);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tl_loading).getVisibility());
    }

    /**
     * Returns the ListView inside the page's PullToRefreshListView.
     */
    private static ListView list(Activity page) {
        return ((com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView) page.findViewById(R.id.rlv_common)).getRefreshableView();
    }

    /**
     * Builds the page and waits until the name field is non-empty, so callers can read the shop
     * details without waiting.
     */
    static Activity open(String id) {
        Activity page = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> !text(page, R.id.tv_name).isEmpty());
        return page;
    }

    /**
     * Returns the text of the view with this id; a view that is not a TextView gives a
     * ClassCastException.
     */
    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
