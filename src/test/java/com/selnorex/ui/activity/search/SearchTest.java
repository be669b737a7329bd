/*
 * Drives the search screen and the search results screen. The first test covers hot tags, the
 * suggestion popup, submitting a keyword and switching to the shop tab. It then reopens the screen
 * to check that each tab keeps its own history and that clearing empties only the current tab. The
 * other two tests open the results screen with keyword and tab extras and read rows from the pages
 * of its ViewPager. Results show only after a delay, so their waits go through waitWithClock,
 * which advances the main looper's clock on every poll.
 */
package com.selnorex.ui.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.AppTestCase;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.ui.activity.category.CategoryListsTest;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.activity.main.ShopDetailActivity;
import com.selnorex.ui.widget.flowlayout.FlowLayout;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestCase {

    @Test
    public void searchByKeywordTagAndHistoryKeepsEachTabsHistory() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        FlowLayout hot = (FlowLayout) search.findViewById(R.id.fl_hot);
        // Hot tags load asynchronously into the FlowLayout; four children means the product tab's
        // tags have arrived.
        waitFor(() -> hot.getChildCount() == 4);
        assertEquals("火锅", ((TextView) hot.getChildAt(0)).getText().toString());

        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("锅");
        // Both checks are needed, because getLatestPopupWindow may return null before any popup
        // exists and may return one that is not showing yet.
        waitFor(() -> shadowOf(search.getApplication()).getLatestPopupWindow() != null
                && shadowOf(search.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow tips = shadowOf(search.getApplication()).getLatestPopupWindow();
        ListView tipList = (ListView) tips.getContentView().findViewById(R.id.lv_common);
        assertEquals(List.of("麻辣锅底", "清汤锅底"), items(tipList));

        // The keyboard search action opens the results screen; a default of -1 for tab makes a
        // missing extra fail the assertion.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("锅", results.getStringExtra("keyword"));
        assertEquals(0, results.getIntExtra("tab", -1));

        search.findViewById(R.id.tv_tab_right).performClick();
        // Both tabs show four tags, so the count alone cannot tell them apart; waiting for "服装" as
        // the second tag shows the shop tags have replaced the product ones.
        waitFor(() -> hot.getChildCount() == 4 && "服装".equals(((TextView) hot.getChildAt(1)).getText().toString()));
        // Clicking a hot tag searches it directly, here on tab 1.
        hot.getChildAt(1).performClick();
        Intent shops = shadowOf(search).getNextStartedActivity();
        assertEquals("服装", shops.getStringExtra("keyword"));
        assertEquals(1, shops.getIntExtra("tab", -1));

        // 重新打开：各标签的历史分开保存；清空只清当前标签
        Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // history is a single ListView whose contents change with the selected tab, so the same
        // reference is reread after each tab click.
        ListView history = (ListView) again.findViewById(R.id.lv_search);
        assertEquals(List.of("锅"), items(history));
        again.findViewById(R.id.tv_tab_right).performClick();
        assertEquals(List.of("服装"), items(history));
        // Clicking a history row runs that keyword's search again.
        history.performItemClick(null, 0, 0);
        assertEquals("服装", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
        again.findViewById(R.id.btn_clear).performClick();
        assertEquals(List.of(), items(history));
        again.findViewById(R.id.tv_tab_left).performClick();
        assertEquals(List.of("锅"), items(history));

        keyword = (EditText) again.findViewById(R.id.et_search);
        keyword.setText("");
        // An empty keyword is refused with the "please enter a keyword" toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", latestToast());
    }

    @Test
    public void resultsShowMatchingProductsAndShops() {
        Activity page = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "锅").putExtra("tab", 0)).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.vp_login);
        // With tab 0, child 0 of the pager holds the product list.
        ListView goods = list(pager.getChildAt(0));
        waitWithClock(() -> products(goods).size() == 2);
        assertEquals(List.of("麻辣锅底", "清汤锅底"), products(goods));
        goods.performItemClick(null, 0, 0);
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1", product.getStringExtra("id"));

        Activity shopsPage = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "服装").putExtra("tab", 1)).setup().get();
        ViewPager shopPager = (ViewPager) shopsPage.findViewById(R.id.vp_login);
        // The test does not assume which pager child holds the shop list; it waits until the two
        // pages together have at least nine rows and then picks whichever page is non-empty.
        waitWithClock(() -> CategoryListsTest.rows(list(shopPager.getChildAt(0))).size() + CategoryListsTest.rows(list(shopPager.getChildAt(1))).size() >= 9);
        ListView shops = CategoryListsTest.rows(list(shopPager.getChildAt(0))).isEmpty() ? list(shopPager.getChildAt(1)) : list(shopPager.getChildAt(0));
        // The fourth row must be the recommended-shop ad entry, so an ad is mixed into shop
        // results at that position.
        assertEquals("广告:推荐店铺", CategoryListsTest.rows(shops).get(3));
        shops.performItemClick(null, 0, 0);
        Intent shop = shadowOf(shopsPage).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
    }

    @Test
    public void moreProductsLoadBelowWhereTheListStands() {
        // With ten more goods the keyword matches twelve products, and the first page stops at
        // ten, so a second page is needed for the last two.
        addGoods(10);
        Activity page = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("keyword", "锅").putExtra("tab", 0)).setup().get();
        ListView goods = list(((ViewPager) page.findViewById(R.id.vp_login)).getChildAt(0));
        waitWithClock(() -> products(goods).size() == 10);
        // Selecting the last row scrolls to the bottom, which is what makes the list ask for the
        // next page.
        goods.setSelection(goods.getCount() - 1);
        waitWithClock(() -> products(goods).size() >= 12);
        // settle lets pending work finish, so that the exact count of twelve would catch a page
        // appended twice.
        settle();
        assertEquals(12, products(goods).size());
        assertEquals("锅底10", products(goods).get(11));
        // A first visible position above 0 shows the list kept its scroll position instead of
        // jumping back to the top.
        assertTrue(goods.getFirstVisiblePosition() > 0);
    }

    /** 结果在应答后再过 2 秒才显示：等待时让时钟走 */
    private static void waitWithClock(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the main looper on by 500 ms, so the 2-second display delay passes
            // after four polls without any real sleep.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static ListView list(android.view.View fragmentView) {
        // Each results page keeps its PullToRefreshListView under rlv_common; the inner ListView
        // is returned.
        return ((PullToRefreshListView) fragmentView.findViewById(R.id.rlv_common)).getRefreshableView();
    }

    private static List<String> products(ListView list) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the adapter is null, so waits can poll before the first
        // load.
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                // Footer rows are excluded from the count, and every data item is cast to
                // ProductEnitity for its goods name.
                names.add(((ProductEnitity) list.getAdapter().getItem(i)).getGoods_name());
            }
        }
        return names;
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // Unlike products, this counts every adapter entry, so it is only used on lists without
        // footer views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }
}
