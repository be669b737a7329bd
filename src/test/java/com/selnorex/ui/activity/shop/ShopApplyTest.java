/*
 * Tests the shop application flow reached from the personal centre and from the side drawer. The
 * first two tests log in as accounts in different application states and check the dialog, toast
 * or screen that the shop entry leads to. The apply tests use steps1And2, which runs steps one to
 * three. At each step it first submits empty input to read every validation toast. It then
 * supplies the map point, categories, camera and album pictures by building each started activity
 * with next and returning its result with back. After submission, shop reads the stored record
 * from the server state to check the saved fields.
 */
package com.selnorex.ui.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.data.enitity.ShopDetailEnitity;
import com.selnorex.ui.activity.login.LoginActivity;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.personal.SelectMapActivity;
import com.selnorex.ui.widget.WidgetsTest;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShopApplyTest extends AppTestCase {

    @Test
    public void applicationStatesFromThePersonalCentre() {
        login("13800000004");
        Activity me = personal();
        me.findViewById(R.id.tv_shop_manage).performClick();
        // For an account still in review, the entry only shows the waiting dialog.
        assertEquals("抱歉，您的店铺正在审核中，请耐心等待", dialogMessage());

        login("13800000002");
        me = personal();
        me.findViewById(R.id.tv_shop_manage).performClick();
        assertEquals("您的店铺已经通过审核", dialogMessage());
        // Once the approved dialog shows, the shop record's is_read becomes "1" on the server.
        waitFor(() -> "1".equals(shop("1").get("is_read").getAsString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(ShopManageActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        // A second click goes to the manage screen again.
        me.findViewById(R.id.tv_shop_manage).performClick();
        assertEquals(ShopManageActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        login("13800000005");
        me = personal();
        me.findViewById(R.id.tv_shop_manage).performClick();
        // A delisted shop gives only a toast.
        assertEquals("您的店铺已被下架，详情请联系客服", latestToast());

        login("13800000003");
        Activity rejected = personal();
        rejected.findViewById(R.id.tv_shop_manage).performClick();
        assertEquals("您的店铺审核失败，请重新提交审核", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // Confirming the rejection dialog resets the cached shop id to "0", after which the entry
        // starts step 1 of a new application.
        waitFor(() -> "0".equals(AppDataCache.getInstance().getShopId()));
        rejected.findViewById(R.id.tv_shop_manage).performClick();
        assertEquals(ShopAdd1Activity.class.getName(), shadowOf(rejected).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myShopEntryOfTheDrawerFollowsTheApplication() {
        // Without a login, the drawer's shop entry leads to the login screen.
        Activity screen = Robolectric.buildActivity(com.selnorex.ui.activity.address.SelectAreaActivity.class).setup().get();
        screen.findViewById(R.id.rl_slide_shop).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        login("13800000004");
        // The same screen instance is reused after each login, so the entry is expected to follow
        // the current account when clicked.
        screen.findViewById(R.id.rl_slide_shop).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("抱歉，您的店铺正在审核中，请耐心等待", dialogMessage());

        login("13800000002");
        screen.findViewById(R.id.rl_slide_shop).performClick();
        // The text is awaited because the earlier in-review dialog may still be the latest dialog.
        waitFor(() -> "您的店铺已经通过审核".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(ShopManageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyWithoutCertification() throws Exception {
        login("13800000001");
        Activity[] steps = steps1And2();
        Activity step3 = steps[2];
        step3.findViewById(R.id.btn_submit).performClick();
        // Step 3 checks the introduction before the promotion text.
        assertEquals("请先输入简介", latestToast());
        type(step3, R.id.et_introduce, "新店简介");
        step3.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先输入促销语", latestToast());
        type(step3, R.id.et_info, "开业八折");
        step3.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes step 3 before its toast is checked.
        waitFor(step3::isFinishing);
        assertEquals("提交申请成功，请耐心等候1-3工作日", latestToast());
        closeSteps(steps, step3);

        // is_apply "0" and is_entity 0 mark an application still pending and without
        // certification; category_id "2,3" comes from the two categories picked in step 2.
        com.google.gson.JsonObject shop = shop("18");
        assertEquals("新开小店", shop.get("shop_name").getAsString());
        assertEquals("0", shop.get("is_apply").getAsString());
        assertEquals(0, shop.get("is_entity").getAsInt());
        assertEquals("2,3", shop.get("category_id").getAsString());
        assertEquals("902", shop.get("area").getAsString());
        assertEquals(2, call("Shop/showBanner", "id=18&page=0").getAsJsonArray("images").size());

        Activity me = personal();
        me.findViewById(R.id.tv_shop_manage).performClick();
        assertEquals("抱歉，您的店铺正在审核中，请耐心等待", dialogMessage());
    }

    @Test
    public void applyWithCertification() throws Exception {
        login("13800000001");
        Activity[] steps = steps1And2();
        Activity step3 = steps[2];
        type(step3, R.id.et_introduce, "新店简介");
        type(step3, R.id.et_info, "开业八折");
        // to4 receives the request that step 3 made, so that back can later return step 4's result
        // to it.
        ShadowActivity.IntentForResult[] to4 = new ShadowActivity.IntentForResult[1];
        step3.findViewById(R.id.tv_auth).performClick();
        Activity step4 = next(step3, to4);

        String[][] fields = { { "et_name", "请先填写真实姓名", "王五" }, { "et_shop_name", "请先填写真实店铺名", "韶关老街餐饮有限公司" },
                { "et_card", "请先填写身份证号", "440200199001011234" }, { "et_number", "请先填写营业执照", "91440200MA0000000X" } };
        // Each row gives a field id name, the toast expected while that field is empty, and the
        // value typed afterwards; submitting before each fill checks that the fields are validated
        // in this order.
        for (String[] field : fields) {
            step4.findViewById(R.id.btn_submit).performClick();
            assertEquals(field[1], latestToast());
            // getIdentifier turns the stored id name into the resource id at runtime.
            type(step4, step4.getResources().getIdentifier(field[0], "id", step4.getPackageName()), field[2]);
        }
        step4.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先添加营业执照图片", latestToast());
        camera(step4);
        step4.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先添加2张身份证图片", latestToast());
        album(step4, R.id.iv_add_pic2, 2);
        // Once two pictures are chosen, a further pick on the same button is refused.
        step4.findViewById(R.id.iv_add_pic2).performClick();
        assertEquals("最多只能选择2张图片", latestToast());

        step4.findViewById(R.id.btn_submit).performClick();
        // The first company name is taken, so the server refuses it with a dialog and the submit
        // is repeated with a new name.
        waitFor(() -> "您的店名已存在，请修改！".equals(dialogMessage()));
        type(step4, R.id.et_shop_name, "韶关新开小店有限公司");
        step4.findViewById(R.id.btn_submit).performClick();
        waitFor(step4::isFinishing);
        assertEquals("提交申请成功，请耐心等候1-3工作日", latestToast());
        // Step 4's result is returned to step 3 before closeSteps passes step 3's result on to
        // step 2.
        back(step3, to4[0], step4);
        closeSteps(steps, step3);
        com.google.gson.JsonObject shop = shop("18");
        // is_entity 1 marks a certified application, and trueshopname keeps the company name typed
        // in step 4.
        assertEquals(1, shop.get("is_entity").getAsInt());
        assertEquals("韶关新开小店有限公司", shop.get("trueshopname").getAsString());
        assertEquals("0", shop.get("is_apply").getAsString());
    }

    /**
     * Index 1 holds the request that step 2 used to open step 3; steps1And2 saves it and
     * closeSteps reads it, so steps1And2 must run first in a test.
     */
    private ShadowActivity.IntentForResult[] requests = new ShadowActivity.IntentForResult[2];

    /** 协议、第一步（含地图选点）和第二步（分类、相机拍的形象图、相册选的环境图），返回三步的页面 */
    private Activity[] steps1And2() throws Exception {
        Activity me = personal();
        me.findViewById(R.id.tv_shop_manage).performClick();
        Intent toStep1 = shadowOf(me).getNextStartedActivity();
        Activity step1 = Robolectric.buildActivity(ShopAdd1Activity.class, toStep1).setup().get();
        ShadowActivity.IntentForResult[] toProtocol = new ShadowActivity.IntentForResult[1];
        // Step 1 opens the protocol page first; it has to be accepted, and step 1 must still be
        // open afterwards.
        Activity protocol = next(step1, toProtocol);
        protocol.findViewById(R.id.btn_sure).performClick();
        back(step1, toProtocol[0], protocol);
        assertEquals(false, step1.isFinishing());

        // Submit validates in order: name, region, detailed address, then map point.
        step1.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先输入店名", latestToast());
        type(step1, R.id.et_name, "老街火锅");
        type(step1, R.id.et_phone, "07518881234");
        type(step1, R.id.et_weixin, "wx_new");
        step1.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择省市区", latestToast());
        pickRegion(step1, 0, 0, 1);
        step1.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先输入详细地址", latestToast());
        type(step1, R.id.et_address, "新华路");
        step1.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先点击地图选地址", latestToast());

        // 地图：用户点的位置和高德逆地理编码的结果由测试交给页面
        ShadowActivity.IntentForResult[] toMap = new ShadowActivity.IntentForResult[1];
        step1.findViewById(R.id.iv_address).performClick();
        SelectMapActivity map = (SelectMapActivity) next(step1, toMap);
        // The map click and the reverse-geocode callback are called directly on the page.
        map.onMapClick(new LatLng(24.81, 113.60));
        RegeocodeAddress address = new RegeocodeAddress();
        address.setProvince("广东省");
        address.setCity("韶关市");
        address.setDistrict("武江区");
        address.setFormatAddress("广东省韶关市武江区新华南路88号");
        map.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        map.findViewById(R.id.iv_add).performClick();
        // Confirming this dialog replaces step 1's address without the region prefix:
        // "广东省韶关市武江区新华南路88号" becomes "新华南路88号".
        assertEquals("是否自动替换详情地址", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        back(step1, toMap[0], map);
        assertEquals("新华南路88号", ((TextView) step1.findViewById(R.id.et_address)).getText().toString());
        // 再开地图不点就确定：带回原来选的点和地址
        step1.findViewById(R.id.iv_address).performClick();
        SelectMapActivity again = (SelectMapActivity) next(step1, toMap);
        again.findViewById(R.id.iv_add).performClick();
        // The map page returns its choice as a MapEnitity under the "map" extra.
        assertEquals("新华南路88号", ((MapEnitity) shadowOf(again).getResultIntent().getSerializableExtra("map")).getAddress());
        back(step1, toMap[0], again);

        step1.findViewById(R.id.btn_submit).performClick();
        // "老街火锅" already exists, so the server refuses it; the new name "新开小店" is the shop_name
        // checked later.
        waitFor(() -> "您的店名已存在，请修改！".equals(dialogMessage()));
        type(step1, R.id.et_name, "新开小店");
        step1.findViewById(R.id.btn_submit).performClick();
        Activity step2 = next(step1, new ShadowActivity.IntentForResult[1]);

        step2.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择分类", latestToast());
        ShadowActivity.IntentForResult[] toCategory = new ShadowActivity.IntentForResult[1];
        step2.findViewById(R.id.tv_shop_type).performClick();
        Activity categories = next(step2, toCategory);
        ListView list = ((PullToRefreshListView) categories.findViewById(R.id.rlv_common)).getRefreshableView();
        // Five category rows are loaded; clicking positions 1 and 2 selects two of them, and their
        // names are joined with a comma in tv_shop_type.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        categories.findViewById(R.id.iv_add).performClick();
        back(step2, toCategory[0], categories);
        assertEquals("服装,家电", ((TextView) step2.findViewById(R.id.tv_shop_type)).getText().toString());

        step2.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先添加形象图片", latestToast());
        camera(step2);
        step2.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先添加环境图片", latestToast());
        album(step2, R.id.iv_add_pic2, 2);
        step2.findViewById(R.id.btn_submit).performClick();
        ShadowActivity.IntentForResult[] to3 = new ShadowActivity.IntentForResult[1];
        Activity step3 = next(step2, to3);
        // The request that opened step 3 is kept so closeSteps can deliver step 3's result to step
        // 2.
        requests[1] = to3[0];
        return new Activity[] { step1, step2, step3 };
    }

    /** 第三步成功后各步依次关闭 */
    private void closeSteps(Activity[] steps, Activity step3) {
        // Once step 2 gets step 3's result, it must finish itself.
        back(steps[1], requests[1], step3);
        assertEquals(true, steps[1].isFinishing());
    }

    @Test
    public void cameraPhotoArrivesAfterThePageWasRecreated() throws Exception {
        // For each page with a camera button, the photo is written and the page is recreated
        // before the result arrives. The delete icon then shows the picture was attached, so the
        // output file must survive the recreation.
        for (Class<? extends Activity> type : List.of(ShopAdd2Activity.class, ShopAdd4Activity.class, ShopManageUpdateEnitityActivity.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(type, new Intent().putExtra("enitity", new ShopDetailEnitity())).setup();
            Robolectric.setupContentProvider(WidgetsTest.Pictures.class, "media");
            page.get().findViewById(R.id.iv_add_pic1).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult shot = nextRequest(page.get());
            // The camera intent's EXTRA_OUTPUT uri carries the target file in its "path" query
            // parameter, and picture writes an image there as a camera would.
            android.net.Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(output.getQueryParameter("path")));
            page.recreate();
            shadowOf(page.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, new Intent());
            assertEquals(android.view.View.VISIBLE, page.get().findViewById(R.id.iv_delete).getVisibility());
        }
    }

    /** 选“拍照”：相机把照片写到页面指定的文件 */
    static void camera(Activity page) throws Exception {
        // The picture content provider is registered under "media" before the camera option is
        // chosen.
        Robolectric.setupContentProvider(WidgetsTest.Pictures.class, "media");
        page.findViewById(R.id.iv_add_pic1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shot = nextRequest(page);
        android.net.Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getQueryParameter("path")));
        // receiveResult matches the result to the request by its original intent.
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    /** 从相册选 count 张：相册页 → 图片页 → 结果交回 */
    static void album(Activity page, int button, int count) throws Exception {
        page.findViewById(button).performClick();
        pickFromAlbum(page, count);
    }

    /** 页面已打开相册时，选 count 张 */
    static void pickFromAlbum(Activity page, int count) throws Exception {
        Robolectric.setupContentProvider(WidgetsTest.Pictures.class, "media");
        // Two pictures are written into one folder, so count must be at most 2.
        picture(new File(WidgetsTest.Pictures.path("DCIM/Camera/a.jpg")));
        picture(new File(WidgetsTest.Pictures.path("DCIM/Camera/b.jpg")));
        ShadowActivity.IntentForResult[] toPhotos = new ShadowActivity.IntentForResult[1];
        Activity photos = next(page, toPhotos);
        ((GridView) photos.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult[] toGrid = new ShadowActivity.IntentForResult[1];
        Activity grid = next(photos, toGrid);
        GridView images = (GridView) grid.findViewById(R.id.gridview);
        for (int i = 0; i < count; i++) {
            // Each image view is built fresh from the adapter, and clicking id_item_image selects
            // it.
            images.getAdapter().getView(i, null, images).findViewById(R.id.id_item_image).performClick();
        }
        grid.findViewById(R.id.btn_send).performClick();
        // Results are returned from the innermost page outwards: from the grid to the folder page,
        // then from the folder page to the calling page.
        back(photos, toGrid[0], grid);
        back(page, toPhotos[0], photos);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static Activity personal() {
        Activity me = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        TextView shops = (TextView) me.findViewById(R.id.tv_collect_shop);
        // The page is treated as loaded once the collected-shops label shows a count in brackets.
        waitFor(() -> shops.getText().toString().contains("("));
        return me;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog exists, so waitFor can keep polling.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    static com.google.gson.JsonObject category(String id) {
        // Linear search of goodsCategories by string id; returns null when no category matches.
        for (com.google.gson.JsonElement category : sServer.state().getAsJsonArray("goodsCategories")) {
            if (category.getAsJsonObject().get("id").getAsString().equals(id)) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }

    static com.google.gson.JsonObject shop(String id) {
        // Linear search of the shops array in the server state by string id; returns null when no
        // shop matches.
        for (com.google.gson.JsonElement shop : sServer.state().getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("id").getAsString().equals(id)) {
                return shop.getAsJsonObject();
            }
        }
        return null;
    }
}
