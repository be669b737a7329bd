/*
 * Robolectric tests drive the shop owner's screens (shop page and its edit form, certification,
 * shop photos, product categories and products) by clicking views, typing into fields and picking
 * album images. Each test then checks the toast or dialog text shown and the server records read
 * back through call and the ShopApplyTest helpers. Most screens are built from the intent the
 * previous activity started, so a test follows the same path a user would. Results arrive
 * asynchronously, so each outcome is awaited with waitFor before it is asserted. Some tests change
 * the shared server state or the HTTPS proxy port to force a failure, then restore it and retry.
 */
package com.selnorex.ui.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.google.gson.JsonObject;
import com.selnorex.AppTestCase;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.ShopDetailEnitity;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.product.ProductAddActivity;
import com.selnorex.ui.activity.product.ProductManageActivity;
import com.selnorex.ui.activity.product.ProductPublishActivity;
import com.selnorex.ui.widget.WidgetsTest;
import com.selnorex.ui.widget.dialog.InputDialog;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * login, waitFor, next, back, latestToast, call, settle, drag, awaitRequests and sServer are
 * inherited from AppTestCase, since none of them is imported or qualified here.
 */
public class ShopManageTest extends AppTestCase {

    /**
     * The owner's shop page must show the name and two photos, and the products button must
     * forward shop id "1". The edit form must then reject each blank field in turn before a save
     * with new categories and a new cover reaches the server.
     */
    @Test
    public void ownShopPageAndEdit() throws Exception {
        login("13800000002");
        Activity page = Robolectric.buildActivity(ShopManageActivity.class).setup().get();
        TextView name = (TextView) page.findViewById(R.id.tv_name);
        waitFor(() -> "老街火锅".equals(name.getText().toString()));
        ViewPager photos = (ViewPager) page.findViewById(R.id.vp_image);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        page.findViewById(R.id.tv_product).performClick();
        Intent products = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductManageActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("1", products.getStringExtra("id"));

        ShadowActivity.IntentForResult[] toEdit = new ShadowActivity.IntentForResult[1];
        page.findViewById(R.id.btn_update).performClick();
        Activity edit = next(page, toEdit);
        assertEquals("老街火锅简介", text(edit, R.id.et_introduce));
        // Each row holds the field's view id name, the toast expected while that field is blank,
        // and the value typed in afterwards.
        String[][] fields = { { "et_introduce", "请先填写简介", "新简介" }, { "et_info", "请先填写促销语", "满百减二十" },
                { "et_weixin", "请先填写微信", "wx_laojie" }, { "et_phone", "请先填写电话号码", "07518880001" } };
        // All four fields are cleared first, so the first save fails on the first field and later
        // saves fail on whichever field is still empty.
        for (String[] field : fields) {
            type(edit, id(edit, field[0]), "");
        }
        // Each pass saves, expects the current field's toast, then fills that field, so the next
        // save stops at the following row. The rows must therefore stay in the order the form
        // validates them.
        for (String[] field : fields) {
            edit.findViewById(R.id.btn_save).performClick();
            assertEquals(field[1], latestToast());
            type(edit, id(edit, field[0]), field[2]);
        }

        // 普通修改：新分类和新封面
        ShadowActivity.IntentForResult[] toCategory = new ShadowActivity.IntentForResult[1];
        edit.findViewById(R.id.tv_category).performClick();
        Activity categories = next(edit, toCategory);
        ListView list = ((PullToRefreshListView) categories.findViewById(R.id.rlv_common)).getRefreshableView();
        // The count excludes footer views, so 5 means five category rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        // The first three clicks are accepted and the fourth is refused with the at-most-three
        // toast. The saved category_id checked below is "2,3,4".
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 4, 4);
        assertEquals("最多只能选中三个分类！", latestToast());
        categories.findViewById(R.id.iv_add).performClick();
        back(edit, toCategory[0], categories);
        ShopApplyTest.album(edit, R.id.selectimg, 1);
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "提交成功，请等待审核".equals(latestToast()));
        // The saved server record for shop "1" must hold the new introduction, the three chosen
        // categories and an uploaded cover path.
        JsonObject shop = ShopApplyTest.shop("1");
        assertEquals("新简介", shop.get("shop_description").getAsString());
        assertEquals("2,3,4", shop.get("category_id").getAsString());
        assertTrue(shop.get("image").getAsString().contains("/uploads/upload"));
    }

    @Test
    public void uncertifiedOwnerCertifiesFromTheEditScreen() throws Exception {
        login("13800000006");
        Activity me = ShopApplyTest.personal();
        me.findViewById(R.id.tv_shop_manage).performClick();
        // The shop page is built from the intent that the personal page's shop-manage click
        // started.
        Activity page = Robolectric.buildActivity(ShopManageActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        TextView name = (TextView) page.findViewById(R.id.tv_name);
        waitFor(() -> "乐昌母婴店".equals(name.getText().toString()));
        // 店铺页的轮播图请求先回来，再打开编辑页
        awaitRequests();
        page.findViewById(R.id.btn_update).performClick();
        Activity edit = next(page, new ShadowActivity.IntentForResult[1]);
        // The certification row is enabled for this account's shop.
        assertTrue(edit.findViewById(R.id.rl_enitity).isEnabled());

        // 证件：从编辑页的实体店一行进入，第四步的字段和图片
        edit.findViewById(R.id.rl_enitity).performClick();
        Activity cert = Robolectric.buildActivity(ShopManageUpdateEnitityActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        type(cert, R.id.et_name, "赵六");
        type(cert, R.id.et_shop_name, "乐昌母婴用品有限公司");
        type(cert, R.id.et_card, "440200199001011234");
        type(cert, R.id.et_number, "91440200MA0000000X");
        // All four text fields are filled but no picture has been added yet, so the licence
        // picture toast is expected.
        cert.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先添加营业执照图片", latestToast());
        ShopApplyTest.camera(cert);
        ShopApplyTest.album(cert, R.id.iv_add_pic2, 2);
        cert.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "提交成功，请等待审核".equals(latestToast()));
        // After the submit, record "17" carries is_apply "3" and the typed person name.
        JsonObject shop = ShopApplyTest.shop("17");
        assertEquals("3", shop.get("is_apply").getAsString());
        assertEquals("赵六", shop.get("truename").getAsString());
    }

    @Test
    public void shopPhotosAddAndDelete() throws Exception {
        Activity banners = bannerPage();
        ListView list = ((PullToRefreshListView) banners.findViewById(R.id.rlv_common)).getRefreshableView();

        ShopApplyTest.album(banners, R.id.iv_add, 2);
        waitFor(() -> "上传成功".equals(latestToast()));
        // bannerPage waited for one row, and two uploads bring the server to four images. So two
        // images existed before.
        assertEquals(4, call("Shop/showBanner", "id=1&page=0").getAsJsonArray("images").size());
        // Rows hold two images each, so four images give two rows (and nine give five, as the next
        // test expects).
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        // 第一次点图片只提示；长按进入选择
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_shop_banner).performClick();
        assertEquals("长按可删除店铺环境图片！", dialogMessage());
        // Deleting with nothing selected only shows a toast.
        banners.findViewById(R.id.tv_delete).performClick();
        assertEquals("至少选择一张图片哦", latestToast());
        // 取消、删除只在选择模式出现
        assertFalse(banners.findViewById(R.id.tv_cancel).isShown() || banners.findViewById(R.id.tv_delete).isShown());
        // A long press enters selection mode: the ll_delete bar becomes visible and the image
        // pressed is selected.
        row.findViewById(R.id.iv_shop_banner).performLongClick();
        assertEquals(View.VISIBLE, banners.findViewById(R.id.ll_delete).getVisibility());
        assertTrue(banners.findViewById(R.id.tv_delete).isShown());
        banners.findViewById(R.id.tv_delete).performClick();
        assertEquals("您确定要删除这些图片吗？", dialogMessage());
        // Confirming removes the one selected image, taking the server count from 4 to 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "删除成功".equals(latestToast()));
        assertEquals(3, call("Shop/showBanner", "id=1&page=0").getAsJsonArray("images").size());
    }

    @Test
    public void shopPhotosPageOnAfterARefreshAndAFailedUploadClosesItsDialog() throws Exception {
        Activity banners = bannerPage();
        ListView list = ((PullToRefreshListView) banners.findViewById(R.id.rlv_common)).getRefreshableView();
        settle();
        // The last adapter position is the footer. With only one row it stays hidden.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(View.GONE, footer.getVisibility());

        // 刷新拿到一整页（5 行 9 张），再滑到底：下一页接着请求，不重复第一页
        for (int i = 0; i < 7; i++) {
            // deepCopy gives each added banner its own object, so setting its id does not rewrite
            // the first banner. The two existing images plus seven copies (ids 100 to 106) make
            // nine, which is five rows.
            JsonObject banner = sServer.state().getAsJsonArray("banners").get(0).getAsJsonObject().deepCopy();
            banner.addProperty("id", String.valueOf(100 + i));
            sServer.state().getAsJsonArray("banners").add(banner);
        }
        // A 300 pixel drag passes the refresh threshold, while WidgetsTest shows that a 60 pixel
        // drag does not.
        drag((PullToRefreshListView) banners.findViewById(R.id.rlv_common), 300);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        // Advances the main looper by one second before scrolling, so the refresh has settled when
        // the end of the list is reached.
        shadowOf(banners.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.setSelection(list.getCount() - 1);
        settle();
        // Reaching the end makes the footer show, but the row count stays at 5, so the next page
        // adds no copy of the first.
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());

        // Saved so the finally block can put it back for later tests.
        String port = System.getProperty("https.proxyPort");
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        // HTTPS traffic sent through the proxy then fails to connect.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            ShopApplyTest.album(banners, R.id.iv_add, 1);
            waitFor(() -> "上传失败".equals(latestToast()));
            // On the failed upload the latest dialog is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void productSubmittedAgainAfterAFailedRequestKeepsItsPictures() throws Exception {
        Activity page = productsPage();
        ListView list = (ListView) page.findViewById(R.id.lv_common);
        // owned is the live server record for category "1", so the addProperty calls below change
        // what the server checks on the next submit.
        JsonObject owned = ShopApplyTest.category("1");

        ShadowActivity.IntentForResult[] toAdd = new ShadowActivity.IntentForResult[1];
        page.findViewById(R.id.btn_add).performClick();
        Activity add = next(page, toAdd);
        type(add, R.id.et_name, "鸳鸯锅底");
        type(add, R.id.et_price, "58");
        type(add, R.id.et_intro, "一锅两味");
        ShopApplyTest.album(add, R.id.iv_add_pic, 2);
        owned.addProperty("shop_id", "2");
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "添加商品失败...".equals(latestToast()));
        // Restoring shop_id "1" lets the same screen succeed without picking pictures again.
        owned.addProperty("shop_id", "1");
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "添加商品成功...".equals(latestToast()));
        // The new product is at index 2, after the two existing goods, and holds both pictures
        // chosen before the failed submit.
        assertEquals(2, call("Shop/showShopGoodsList", "id=1").getAsJsonArray("goodsList").get(2).getAsJsonObject().getAsJsonArray("images").size());

        back(page, toAdd[0], add);
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_edit).performClick();
        Activity edit = next(page, new ShadowActivity.IntentForResult[1]);
        // One new picture is added to the two already stored, so a successful edit should leave
        // three.
        ShopApplyTest.album(edit, R.id.iv_add_pic, 1);
        owned.addProperty("shop_id", "2");
        edit.findViewById(R.id.btn_submit).performClick();
        // 上传期间加载框挡住再次提交
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.selnorex.ui.widget.dialog.LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "编辑商品失败...".equals(latestToast()));
        owned.addProperty("shop_id", "1");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "编辑商品成功...".equals(latestToast()));
        // 2 kept + 1 added = 3, so the pictures picked before the failed edit were sent again.
        assertEquals(3, call("Shop/showShopGoodsList", "id=1").getAsJsonArray("goodsList").get(2).getAsJsonObject().getAsJsonArray("images").size());
    }

    @Test
    public void underReviewShopCannotAddPhotosOrCategories() {
        login("13800000004");
        Activity me = ShopApplyTest.personal();
        me.findViewById(R.id.tv_shop_banner_manage).performClick();
        Activity banners = Robolectric.buildActivity(ShopBannerActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        banners.findViewById(R.id.iv_add).performClick();
        assertEquals("店铺正在审核中，无法添加照片", latestToast());
        // 店铺环境页的请求先回来，再打开分类页
        awaitRequests();
        me.findViewById(R.id.tv_product_manage).performClick();
        Activity categories = Robolectric.buildActivity(ProductManageActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        // The productmanage flag is written to the shared AppDataCache after setup and before the
        // add click.
        AppDataCache.getInstance().putBoolean("productmanage", true);
        categories.findViewById(R.id.iv_add).performClick();
        assertEquals("店铺正在审核中，无法添加分类", latestToast());
    }

    @Test
    public void productCategoriesAddRenameCoverAndDelete() throws Exception {
        login("13800000002");
        Activity page = Robolectric.buildActivity(ProductManageActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.rlv_common)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= 1);
        settle();
        // 两个分类各一格，只有一行
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View cells = list.getAdapter().getView(0, null, list);
        assertEquals("锅底", ((TextView) ((android.view.ViewGroup) cells).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("配菜", ((TextView) ((android.view.ViewGroup) cells).getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The first add click shows only the long-press hint. The second click, below, opens the
        // name input.
        page.findViewById(R.id.iv_add).performClick();
        assertEquals("长按相册，可编辑相册封面图片！", dialogMessage());

        page.findViewById(R.id.iv_add).performClick();
        InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty name is refused.
        input.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals("请先填写分类名称", latestToast());
        type(input, "饮品");
        input.findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "添加分类成功".equals(latestToast()));
        assertEquals(3, call("Shop/shopCategoryList", "id=1").getAsJsonArray("categoryList").size());

        // 长按第一格：编辑、删除、换封面
        longPress(list, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, 0, 0);
        InputDialog rename = (InputDialog) ShadowDialog.getLatestDialog();
        // The rename input is prefilled with the current name.
        assertEquals("锅底", rename.getContent());
        type(rename, "特色锅底");
        rename.findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "编辑分类成功".equals(latestToast()));
        assertEquals("特色锅底", ShopApplyTest.category("1").get("category_name").getAsString());

        longPress(list, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult[] toPhotos = new ShadowActivity.IntentForResult[1];
        ShopApplyTest.pickFromAlbum(page, 1);
        waitFor(() -> "更新分类图片成功".equals(latestToast()));
        assertTrue(ShopApplyTest.category("1").get("goods_image").getAsString().contains("/uploads/upload"));

        longPress(list, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, 1, 1);
        // Confirming deletes the pressed category. Two categories remain, and goods listed for id
        // 2 still number one.
        assertEquals("删除分类会删除当前分类下的所有商品，是否确认?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "删除分类成功".equals(latestToast()));
        assertEquals(2, call("Shop/shopCategoryList", "id=1").getAsJsonArray("categoryList").size());
        assertEquals(1, call("Shop/showShopGoodsList", "id=2").getAsJsonArray("goodsList").size());
    }

    @Test
    public void productsOfACategoryAddEditDeleteAndOpen() throws Exception {
        Activity page = productsPage();
        ListView list = (ListView) page.findViewById(R.id.lv_common);

        ShadowActivity.IntentForResult[] toAdd = new ShadowActivity.IntentForResult[1];
        page.findViewById(R.id.btn_add).performClick();
        Activity add = next(page, toAdd);
        // Each row is name, price, introduction and the expected toast. ".5" and "58." are both
        // rejected as malformed prices.
        String[][] checks = { { "", "", "", "请先输入商品名称" }, { "鸳鸯锅底", "", "", "请先输入商品价格" }, { "鸳鸯锅底", ".5", "", "您输入的价格有误请重新输入" },
                { "鸳鸯锅底", "58.", "", "您输入的价格有误请重新输入" }, { "鸳鸯锅底", "58", "", "请先输入商品简介" }, { "鸳鸯锅底", "58", "一锅两味", "请先添加图片" } };
        for (String[] input : checks) {
            type(add, R.id.et_name, input[0]);
            type(add, R.id.et_price, input[1]);
            type(add, R.id.et_intro, input[2]);
            add.findViewById(R.id.btn_submit).performClick();
            assertEquals(input[3], latestToast());
        }
        // The maximum-amount toast appears on typing alone, without a submit.
        type(add, R.id.et_price, "123456789");
        assertEquals("抱歉，最大金额为100000000", latestToast());
        type(add, R.id.et_price, "58");
        ShopApplyTest.album(add, R.id.iv_add_pic, 2);
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "添加商品成功...".equals(latestToast()));
        back(page, toAdd[0], add);
        waitFor(() -> list.getAdapter().getCount() == 3);
        JsonObject added = call("Shop/showShopGoodsList", "id=1").getAsJsonArray("goodsList").get(2).getAsJsonObject();
        assertEquals("鸳鸯锅底", added.get("goods_name").getAsString());
        assertEquals(2, added.getAsJsonArray("images").size());

        // 编辑刚加的一件：删掉一张旧图，加一张新图
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult[] toEdit = new ShadowActivity.IntentForResult[1];
        Activity edit = next(page, toEdit);
        assertEquals("鸳鸯锅底", text(edit, R.id.et_name));
        ((android.view.ViewGroup) edit.findViewById(R.id.ll_old_pic)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShopApplyTest.album(edit, R.id.iv_add_pic, 1);
        type(edit, R.id.et_price, "39.9");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "编辑商品成功...".equals(latestToast()));
        JsonObject edited = call("Shop/showShopGoodsList", "id=1").getAsJsonArray("goodsList").get(2).getAsJsonObject();
        assertEquals("39.9", edited.get("goods_price").getAsString());
        assertEquals(2, edited.getAsJsonArray("images").size());
        // The picture kept is the product's former second one, and the one added after it has a
        // different id.
        String kept = edited.getAsJsonArray("images").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(added.getAsJsonArray("images").get(1).getAsJsonObject().get("id").getAsString(), kept);
        assertNotEquals(kept, edited.getAsJsonArray("images").get(1).getAsJsonObject().get("id").getAsString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_check).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The long-click listener is invoked directly for position 1, and confirming brings the
        // goods from 3 to 2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("确定删除该商品吗？", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "删除成功".equals(latestToast()));
        assertEquals(2, call("Shop/showShopGoodsList", "id=1").getAsJsonArray("goodsList").size());
    }

    /** 店主打开“锅底”分类的商品页，等两件商品出来 */
    private static Activity productsPage() throws Exception {
        // The first entry of shop 1's category list is turned into a ProductEnitity with Gson and
        // passed as the "product" extra.
        login("13800000002");
        com.selnorex.data.enitity.ProductEnitity category = new com.google.gson.Gson().fromJson(
                call("Shop/shopCategoryList", "id=1").getAsJsonArray("categoryList").get(0), com.selnorex.data.enitity.ProductEnitity.class);
        Activity page = Robolectric.buildActivity(ProductPublishActivity.class, new Intent().putExtra("product", category)).setup().get();
        ListView list = (ListView) page.findViewById(R.id.lv_common);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return page;
    }

    /** 店主从个人中心打开店铺环境，等第一行图片出来 */
    private static Activity bannerPage() {
        // Opens the banner screen through the personal page's intent, as a user would.
        login("13800000002");
        Activity me = ShopApplyTest.personal();
        me.findViewById(R.id.tv_shop_banner_manage).performClick();
        Activity banners = Robolectric.buildActivity(ShopBannerActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) banners.findViewById(R.id.rlv_common)).getRefreshableView();
        // One row is the first page for this shop before any upload, holding two images.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        return banners;
    }

    /**
     * Two cells share a row, so position / 2 picks the row (position 3 gives row 1). findViewById
     * then returns the first rl_container inside that row.
     */
    private static void longPress(ListView list, int position) {
        list.getAdapter().getView(position / 2, null, list).findViewById(R.id.rl_container).performLongClick();
    }

    private static void type(InputDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int id(Activity page, String name) {
        // getIdentifier looks up an id by its resource name, such as "et_info", and returns 0 when
        // no such id exists.
        return page.getResources().getIdentifier(name, "id", page.getPackageName());
    }

    private static String dialogMessage() {
        // Reads tv_message from whichever dialog was shown most recently, so it must be called
        // before another dialog opens.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }
}
