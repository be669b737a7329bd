/*
 * Covers the category screens: a category list that either opens a category's shops or offers its
 * children in a popup, a shop list sorted by distance or popularity with a certified filter, the
 * empty-list message, the nearby radius filter, paging in the newest list, ranks that skip ad
 * rows, hot products as a list or grid, and a retry after a failed load. A fixed location is saved
 * before each test. rows and shops turn adapter items into names and counts for comparison.
 */
package com.selnorex.ui.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.data.enitity.ShopEnitity;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.widget.custom.SortBar;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;


import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoryListsTest extends AppTestCase {

    /**
     * Runs after the base class's reset; distances and distance ordering are computed from this
     * fixed point.
     */
    @Before
    public void locateInShaoguan() {
        // 定位由高德给出，这里只写入定位结果
        AppDataCache.getInstance().setLongitude(113.59);
        AppDataCache.getInstance().setLatitude(24.80);
    }

    @Test
    public void categoryWithoutChildrenOpensItsShopsAndOneWithChildrenOffersThem() {
        Activity page = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = listOf(page);
        // Five top-level categories are expected from the stub.
        waitFor(() -> rows(list).size() == 5);
        // Row 1 has no children, so it opens the shop list with category "2"; row 0 has children,
        // so it shows a popup instead.
        list.performItemClick(null, 1, 1);
        Intent shops = shadowOf(page).getNextStartedActivity();
        assertEquals(MenuOtherActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals("2", shops.getStringExtra("category"));

        list.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(page.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.lv_common);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            names.add((String) choices.getAdapter().getItem(i));
        }
        assertEquals(List.of("全部", "火锅", "小吃"), names);
        // Position 1, just after "全部", is the first child; clicking it opens shops for category
        // "11" titled 火锅.
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.rela_layout).performClick();
        Intent child = shadowOf(page).getNextStartedActivity();
        assertEquals("11", child.getStringExtra("category"));
        assertEquals("火锅", child.getStringExtra("title"));
    }

    @Test
    public void categoryShopsSortByDistanceOrPopularityAndFilterCertified() {
        Activity page = Robolectric.buildActivity(MenuOtherActivity.class, new Intent().putExtra("title", "美食").putExtra("category", "1")).setup().get();
        ListView list = listOf(page);
        // Default order is by distance from the saved location, with the ad row last in this
        // result.
        waitFor(() -> rows(list).size() == 4);
        assertEquals(List.of("老街火锅", "粤式茶楼", "乐昌小吃", "广告:推荐店铺"), rows(list));

        // Sorting by popularity swaps the first two shops.
        page.findViewById(R.id.tv_sort_hot).performClick();
        waitFor(() -> rows(list).size() == 4 && rows(list).get(0).equals("粤式茶楼"));
        assertEquals(List.of("粤式茶楼", "老街火锅", "乐昌小吃", "广告:推荐店铺"), rows(list));

        // The certified filter leaves only 老街火锅 and no ad row.
        page.findViewById(R.id.tv_sort_apply).performClick();
        waitFor(() -> rows(list).equals(List.of("老街火锅")));

        list.performItemClick(null, 0, 0);
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));
    }

    @Test
    public void categoryWithoutShopsSaysSo() {
        Activity page = Robolectric.buildActivity(MenuOtherActivity.class, new Intent().putExtra("title", "汽车").putExtra("category", "5")).setup().get();
        TextView tip = (TextView) page.findViewById(R.id.tv_loading_wrong);
        // Waits for the empty state: the no-shops text with the loading layout visible.
        waitFor(() -> "无店铺信息".equals(tip.getText().toString()) && page.findViewById(R.id.tl_loading).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nearbyShopsFollowTheRadiusFilter() {
        Activity page = Robolectric.buildActivity(MenuNearByActivity.class).setup().get();
        ListView list = listOf(page);
        // 服装店4 appearing marks the unfiltered list as fully loaded.
        waitFor(() -> rows(list).contains("服装店4"));
        assertEquals("服装店1", rows(list).get(0));
        // 自动加载的下一页先回来，免得它接在筛选后的列表前面
        awaitRequests();

        SortBar bar = (SortBar) page.findViewById(R.id.st_bar);
        // The sort bar's third child opens the radius popup; the first radius drops 服装店4.
        bar.getChildAt(2).performClick();
        PopupWindow popup = shadowOf(page.getApplication()).getLatestPopupWindow();
        ListView radii = (ListView) popup.getContentView().findViewById(R.id.lv_common);
        radii.getAdapter().getView(0, null, radii).performClick();
        waitFor(() -> rows(list).contains("服装店1") && !rows(list).contains("服装店4"));
        assertEquals(List.of("服装店1", "服装店2", "服装店3", "广告:推荐店铺"), rows(list));
    }

    @Test
    public void newestShopsLoadTheNextPageAtTheEnd() {
        Activity page = Robolectric.buildActivity(MenuNewActivity.class).setup().get();
        ListView list = listOf(page);
        // The first page holds at least ten shops, newest first.
        waitFor(() -> shops(list) >= 10);
        assertEquals("服装店8", rows(list).get(0));
        // Selecting the last row reaches the end of the list, which loads the next page; 14 shops
        // in all, with the oldest last.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> shops(list) == 14);
        assertEquals("老街火锅", rows(list).get(rows(list).size() - 1));

        // 下拉刷新回到第一页
        list.setSelection(0);
        // Idling lets the selection take effect so the drag starts with the list at the top.
        shadowOf(page.getMainLooper()).idle();
        PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.rlv_common);
        drag(pull, 300);
        // Refreshing replaces the rows with the first page of ten shops.
        waitFor(() -> shops(list) == 10);
        assertEquals("服装店8", rows(list).get(0));
    }

    @Test
    public void rankingListsTheMostViewedShopsFirst() {
        Activity page = Robolectric.buildActivity(MenuRankActivity.class).setup().get();
        ListView list = listOf(page);
        // Waiting until the ad row sits at index 3 makes the positions checked below stable.
        waitFor(() -> shops(list) >= 10 && rows(list).get(3).startsWith("广告:"));
        assertEquals(List.of("粤式茶楼", "家电城", "老街火锅"), rows(list).subList(0, 3));
        // 名次不算广告行（第 3、8 行）；排行请求不带经纬度，距离按保存的位置算
        assertEquals("4", rowText(list, 4, R.id.tv_rank));
        // Ads at positions 3 and 8 both come before position 9, so its rank is 9 − 2 + 1 = 8;
        // position 4 has one ad before it, giving 4 − 1 + 1 = 4.
        assertEquals("8", rowText(list, 9, R.id.tv_rank));
        // The top shop's distance from the saved location is labelled ">4.5km".
        assertEquals(">4.5km", rowText(list, 0, R.id.tv_distance));
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void hotProductsShowAsListOrGridAndOpenTheProduct() {
        Activity page = Robolectric.buildActivity(MenuHotActivity.class).setup().get();
        ListView list = listOf(page);
        // Waits until the adapter holds at least one row besides its footer views.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        ProductEnitity first = (ProductEnitity) list.getAdapter().getItem(0);
        assertEquals("液晶电视", first.getGoods_name());
        list.performItemClick(null, 0, 0);
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("4", product.getStringExtra("id"));

        // 网格：一行两个商品
        page.findViewById(R.id.iv_add).performClick();
        // In grid mode each adapter row holds two products, so the count of non-footer rows
        // changes.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // Tapping the first product's image in the first grid row opens product 4, as in list
        // mode.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_product).performClick();
        assertEquals("4", shadowOf(page).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void failedListOffersARetryThatLoads() throws Exception {
        // The current proxy port is kept so it can be restored after the failed load.
        String port = System.getProperty("https.proxyPort");
        Activity page;
        // Binding port 0 and closing the socket yields a port with nothing listening, so HTTPS
        // through that proxy fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            page = Robolectric.buildActivity(MenuRankActivity.class).setup().get();
            View failed = page.findViewById(R.id.layout_load_faile);
            waitFor(() -> failed.getVisibility() == View.VISIBLE && failed.isShown());
        } finally {
            // Restored in finally so the retry and later tests reach the stub again.
            System.setProperty("https.proxyPort", port);
        }
        // Clicking the failure layout retries the load.
        page.findViewById(R.id.layout_load_faile).performClick();
        ListView list = listOf(page);
        waitFor(() -> shops(list) >= 10);
        assertEquals(View.GONE, page.findViewById(R.id.tl_loading).getVisibility());
    }

    private static ListView listOf(Activity page) {
        // Pages with pull-to-refresh wrap their ListView; other pages use lv_common directly.
        return ((PullToRefreshListView) page.findViewById(R.id.rlv_common)) == null ? (ListView) page.findViewById(R.id.lv_common)
                : ((PullToRefreshListView) page.findViewById(R.id.rlv_common)).getRefreshableView();
    }

    /** 列表各行：店铺名、分类名，广告行为 "广告:名称" */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        // The bounds skip header and footer views so only data rows are read; items that are
        // neither shops nor categories are ignored.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ShopEnitity) {
                ShopEnitity shop = (ShopEnitity) item;
                rows.add(shop.isAd() ? "广告:" + shop.getAd_name() : shop.getShop_name());
            } else if (item instanceof CategoryEnitity) {
                rows.add(((CategoryEnitity) item).getCategory_name());
            }
        }
        return rows;
    }

    private static int shops(ListView list) {
        int count = 0;
        for (String row : rows(list)) {
            // Ad rows are left out so the count covers shops only.
            count += row.startsWith("广告:") ? 0 : 1;
        }
        return count;
    }
}
