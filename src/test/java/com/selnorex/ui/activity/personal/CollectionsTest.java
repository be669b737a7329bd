/*
 * Exercises the collected-shops, collected-products, shop-history and product-history list screens
 * through one shared routine, manage. Each test first creates two records, either by calls to the
 * like endpoints or by opening two detail screens. It then passes manage the list screen, the
 * detail screen a row should open, and the endpoint and JSON key that list the records. manage
 * checks that a row opens the detail screen and that delete needs a selected row. It also checks
 * that deleting one of the two records leaves exactly one, both in the list and on the server.
 */
package com.selnorex.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.activity.product.ProductBrowseListActivity;
import com.selnorex.ui.activity.product.ProductCollectListActivity;
import com.selnorex.ui.activity.shop.ShopBrowseListActivity;
import com.selnorex.ui.activity.shop.ShopCollectListActivity;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionsTest extends AppTestCase {

    @Test
    public void collectedShopsOpenAndDelete() throws Exception {
        login("13800000001");
        // Two likes are made so that manage's wait for exactly two rows can be met.
        call("Shop/likeShop", "shop_id=2");
        call("Shop/likeShop", "shop_id=3");
        manage(ShopCollectListActivity.class, ShopDetailActivity.class, "Shop/showLikeShop", "shopList");
    }

    @Test
    public void collectedProductsOpenAndDelete() throws Exception {
        login("13800000001");
        call("Shop/likeGoods", "goods_id=1");
        call("Shop/likeGoods", "goods_id=4");
        manage(ProductCollectListActivity.class, ProductDetailActivity.class, "Shop/showLikeGoods", "goodsList");
    }

    @Test
    public void shopBrowseHistoryComesFromViewingShops() throws Exception {
        login("13800000001");
        for (String id : new String[] { "2", "3" }) {
            Activity shop = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
            // Waiting for the loading view to hide lets each detail screen finish loading before
            // the next one opens or the history list is read.
            waitFor(() -> shop.findViewById(R.id.tl_loading).getVisibility() == View.GONE);
        }
        // 店铺页的轮播图请求先回来，再打开浏览记录
        awaitRequests();
        manage(ShopBrowseListActivity.class, ShopDetailActivity.class, "Shop/showViewShop", "shopList");
    }

    @Test
    public void productBrowseHistoryComesFromViewingProducts() throws Exception {
        login("13800000001");
        for (String id : new String[] { "1", "4" }) {
            Activity product = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
            waitFor(() -> product.findViewById(R.id.tl_loading).getVisibility() == View.GONE);
        }
        manage(ProductBrowseListActivity.class, ProductDetailActivity.class, "Shop/showViewGoods", "goodsList");
    }

    /** 两条记录：点开第一条；不选就删被拒；选中第一条删掉，后台只剩一条 */
    private void manage(Class<? extends Activity> screen, Class<?> detail, String path, String key) throws Exception {
        Activity page = Robolectric.buildActivity(screen).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.rlv_common)).getRefreshableView();
        // When footers are added, ListView wraps its adapter, so getCount includes them;
        // subtracting the footers leaves the data rows, which must be exactly the two records made
        // before.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // 商品行由行内的 rl_container 打开，店铺行由列表点击打开
        View container = list.getAdapter().getView(0, null, list).findViewById(R.id.rl_container);
        if (container != null) {
            container.performClick();
        } else {
            // With a null view and position and id 0, this calls the list's item click listener
            // directly.
            list.performItemClick(null, 0, 0);
        }
        // getNextStartedActivity takes the latest intent the page started; only its target class
        // is checked here, not its extras.
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(detail.getName(), open.getComponent().getClassName());

        // 删除栏（全选、删除）只在编辑时出现
        assertFalse(page.findViewById(R.id.delete_ly).isShown() || page.findViewById(R.id.tv_check_all).isShown());
        page.findViewById(R.id.iv_add).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_layout).getVisibility());
        assertTrue(page.findViewById(R.id.delete_ly).isShown());
        page.findViewById(R.id.delete_ly).performClick();
        // With nothing selected, delete is refused with the "please select the products to delete"
        // toast, and the same text is expected on the shop screens too.
        assertEquals("请选择删除的商品", latestToast());
        rowView(list, 0, R.id.view_select).performClick();
        page.findViewById(R.id.delete_ly).performClick();
        // Deletion finishes asynchronously, so the test waits for the success toast instead of
        // asserting at once.
        waitFor(() -> "删除成功".equals(latestToast()));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Listing page 0 again from the same endpoint confirms that the delete reached the server
        // and not only the adapter.
        assertEquals(1, call(path, "page=0").getAsJsonArray(key).size());
    }

    /**
     * Returns the child with the given id inside a freshly built row, or the row itself when its
     * layout has no such child, so callers can click either way.
     */
    private static View rowView(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        View view = row.findViewById(id);
        return view == null ? row : view;
    }
}
