/*
 * Checks the home screen and the city picker: the grid of category tiles, the ad carousel and its
 * dots, the header icons, the side drawer, and how location fixes and hand-picked cities change
 * the home city. Tests launch MainActivity through AppStart.launch and wait until adapters reach
 * the expected counts. They then click items and read the next started intent from the Robolectric
 * shadow. Server state is edited in place to remove an ad or close cities, and one test points the
 * https proxy port at a closed port so requests fail. The static fix helper builds AMapLocation
 * objects that are passed straight to onLocationChanged.
 */
package com.selnorex.ui.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.amap.api.location.AMapLocation;
import com.selnorex.AppStart;
import com.selnorex.AppTestCase;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.ui.activity.address.ChangeCityActivity;
import com.selnorex.ui.activity.category.CategoryActivity;
import com.selnorex.ui.activity.category.MenuHotActivity;
import com.selnorex.ui.activity.category.MenuNearByActivity;
import com.selnorex.ui.activity.category.MenuNewActivity;
import com.selnorex.ui.activity.category.MenuOtherActivity;
import com.selnorex.ui.activity.category.MenuRankActivity;
import com.selnorex.ui.activity.login.LoginActivity;
import com.selnorex.ui.activity.personal.PersonalActivity;
import com.selnorex.ui.activity.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    @Test
    public void homeTilesAdsAndIconsOpenTheirScreens() throws Exception {
        MainActivity home = (MainActivity) AppStart.launch();
        GridView menu = (GridView) home.findViewById(R.id.gv_menu);
        ViewPager ads = (ViewPager) home.findViewById(R.id.vp_broadcast);
        // The home counts as ready only when the grid holds 8 tiles and the ad pager 3 pages,
        // because both are filled asynchronously.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 8 && ads.getAdapter() != null && ads.getAdapter().getCount() == 3);

        // The first four tiles all open MenuOtherActivity. The last four match the four built-in
        // menus that are left when the categories cannot be loaded.
        Class<?>[] screens = { MenuOtherActivity.class, MenuOtherActivity.class, MenuOtherActivity.class, MenuOtherActivity.class,
                MenuNearByActivity.class, MenuHotActivity.class, MenuRankActivity.class, MenuNewActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // Each click passes a null view and uses the position as the id; it must start exactly
            // the screen at that index.
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }
        // Tile 1 must pass its title and category id 2 as extras.
        menu.performItemClick(null, 1, 1);
        Intent category = started(home);
        assertEquals("服装", category.getStringExtra("title"));
        assertEquals("2", category.getStringExtra("category"));

        assertEquals(CategoryActivity.class.getName(), click(home, R.id.iv_menu).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), click(home, R.id.et_search).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(home, R.id.iv_login).getComponent().getClassName());
        // After login, the same icon must open PersonalActivity instead of LoginActivity.
        login("13800000001");
        assertEquals(PersonalActivity.class.getName(), click(home, R.id.iv_login).getComponent().getClassName());

        // 第一张广告是店铺广告；5 秒后轮播到下一张
        ads.getChildAt(0).performClick();
        Intent shop = started(home);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));
        // Five seconds of main-looper time let the carousel move on by itself from page 0 to page
        // 1.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ads.getCurrentItem());
    }

    @Test
    public void withoutHotCategoriesTheBuiltInMenusAndTheNoNetworkBarShow() throws Exception {
        // The current proxy port is saved, then a server socket is bound to a free port and closed
        // at once. Pointing the https proxy there makes requests that use this setting fail to
        // connect, and the finally block puts the saved value back.
        String port = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            MainActivity home = (MainActivity) AppStart.launch();
            GridView menu = (GridView) home.findViewById(R.id.gv_menu);
            // Without the server's categories only the four built-in tiles remain, and the
            // no-network bar becomes visible.
            waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4);
            assertEquals(List.of("附近", "热门", "排行榜", "最新"), names(menu.getAdapter()));
            assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_wifi).getVisibility());
            menu.performItemClick(null, 0, 0);
            assertEquals(MenuNearByActivity.class.getName(), started(home).getComponent().getClassName());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void cityChosenByHandSwitchesTheHomeAndAClosedCityIsRefused() {
        // The user is logged in so that the chosen city is also stored on the server, which
        // serverCity reads back.
        login("13800000001");
        MainActivity home = (MainActivity) AppStart.launch();
        GridView menu = (GridView) home.findViewById(R.id.gv_menu);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 8);

        Intent open = click(home, R.id.tv_city);
        ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class, open).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.lv_city);
        // The list has four rows; the loop starts at 1 because row 0 is left out of the names and
        // is later used as the located-city row.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < cities.getAdapter().getCount(); i++) {
            names.add(((com.selnorex.data.enitity.CityEnitity) cities.getAdapter().getItem(i)).getCityName());
        }
        assertEquals(List.of("长沙市", "广州市", "韶关市"), names);
        // Touching S in the index bar must select position 3, the row of the only listed city
        // whose initial is S.
        picker.onTouchingLetterChanged("S");
        assertEquals(3, cities.getSelectedItemPosition());

        // Picking row 2 must update both the cache and the server, with the name stored without
        // the 市 suffix.
        cities.performItemClick(null, 2, 2);
        waitFor(() -> "广州".equals(AppDataCache.getInstance().getCity()) && "广州".equals(serverCity()));
        assertEquals("广州", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        waitFor(() -> menu.getAdapter().getCount() == 8);
        // 换城市后首页重新发的请求先回来，再打开选城市页
        awaitRequests();

        // 首页标题是不带“市”的广州，选城市页仍勾上广州市
        ChangeCityActivity again = Robolectric.buildActivity(ChangeCityActivity.class, click(home, R.id.tv_city)).setup().get();
        ListView list = (ListView) again.findViewById(R.id.lv_city);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 2 must show the selected tick and row 1 must not, even though the home title has no
        // suffix.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_select).getVisibility());
        // A fix for a city that is not listed, followed by a click on row 0, must be refused as
        // not yet open.
        again.onLocationChanged(fix("深圳市", 0));
        list.performItemClick(null, 0, 0);
        assertEquals("抱歉，该城市尚未开放", latestToast());
    }

    @Test
    public void pickerWithNoOpenCityRefusesTheLocatedCity() {
        // Every city in the server's regions is marked closed, so even a located city that exists
        // in the list must be refused.
        for (com.google.gson.JsonElement province : sServer.state().getAsJsonArray("regions")) {
            for (com.google.gson.JsonElement city : province.getAsJsonObject().getAsJsonArray("children")) {
                city.getAsJsonObject().addProperty("is_open", 0);
            }
        }
        // The picker is opened with a city extra and no home activity behind it.
        ChangeCityActivity picker = Robolectric.buildActivity(ChangeCityActivity.class, new Intent().putExtra("city", "韶关")).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_city);
        waitFor(() -> list.getAdapter() != null);
        picker.onLocationChanged(fix("韶关市", 0));
        list.performItemClick(null, 0, 0);
        assertEquals("抱歉，该城市尚未开放", latestToast());
    }

    @Test
    public void adsReloadedFewerAfterALaterPageStillSwipe() {
        MainActivity home = (MainActivity) AppStart.launch();
        ViewPager ads = (ViewPager) home.findViewById(R.id.vp_broadcast);
        android.widget.LinearLayout dots = (android.widget.LinearLayout) home.findViewById(R.id.ll_broad_container);
        waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);
        // Moving to the last page before the reload checks that a shorter ad list still works when
        // the current page lies past its end.
        ads.setCurrentItem(2);
        sServer.state().getAsJsonArray("ads").remove(0);
        // A location fix makes the home load the ads again, now two of them, and rebuild the dots.
        home.onLocationChanged(fix("长沙市", 0));
        waitFor(() -> ads.getAdapter().getCount() == 2 && dots.getChildCount() == 2);
        ads.setCurrentItem(1);
        // After moving to page 1, only the second dot may use the selected drawable.
        assertEquals(R.drawable.ic_welcome_dot, shadowOf(((android.widget.ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.red_radio, shadowOf(((android.widget.ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void locationFixOfAnOpenCitySwitchesTheHomeAndAFailedFixDoesNot() {
        MainActivity home = (MainActivity) AppStart.launch();
        TextView title = (TextView) home.findViewById(R.id.tv_city);
        // Error code 0 is accepted as a good fix, so the home switches city and shows it without
        // the suffix.
        home.onLocationChanged(fix("长沙市", 0));
        waitFor(() -> "长沙".equals(title.getText().toString()));
        assertEquals("长沙", AppDataCache.getInstance().getCity());

        // A fix with a non-zero error code must be ignored: after idling, both the cached city and
        // the title stay unchanged.
        home.onLocationChanged(fix("广州市", 12));
        shadowOf(home.getMainLooper()).idle();
        assertEquals("长沙", AppDataCache.getInstance().getCity());
        assertEquals("长沙", title.getText().toString());
    }

    @Test
    public void popUpAdOpensWhatItAdvertises() {
        // An ad is built from JSON with Gson; its url field is expected to be passed on as the
        // product id of the detail page.
        AdEnitity ad = new com.google.gson.Gson().fromJson("{\"adtype\":2,\"ad_name\":\"弹窗广告\",\"image\":\"http://api.shopapp.example/uploads/ad2.png\",\"url\":\"3\"}", AdEnitity.class);
        Activity popup = Robolectric.buildActivity(BroadcastActivity.class, new Intent().putExtra("ad", ad)).setup().get();
        Intent product = click(popup, R.id.iv_broadcast);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("3", product.getStringExtra("id"));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity home = (MainActivity) AppStart.launch();
        GridView menu = (GridView) home.findViewById(R.id.gv_menu);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 8);
        // entries and screens are parallel arrays, so the click on entries[i] must start
        // screens[i].
        int[] entries = { R.id.tv_slide_main, R.id.tv_slide_search, R.id.tv_slide_person, R.id.rl_slide_rank, R.id.rl_slide_hot, R.id.rl_menu_2 };
        Class<?>[] screens = { MainActivity.class, SearchActivity.class, LoginActivity.class, MenuRankActivity.class, MenuHotActivity.class,
                MenuOtherActivity.class };
        for (int i = 0; i < entries.length; i++) {
            // Each entry gets a newly built SelectAreaActivity, and the menu icon opens its
            // drawer, so every click starts from an open drawer.
            Activity screen = Robolectric.buildActivity(com.selnorex.ui.activity.address.SelectAreaActivity.class, new Intent().putExtra("code", "90")).setup().get();
            View drawer = screen.findViewById(R.id.ll_slide_container);
            screen.findViewById(R.id.iv_menu).performClick();
            assertEquals(View.VISIBLE, drawer.getVisibility());
            Intent next = click(screen, entries[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (entries[i] == R.id.rl_menu_2) {
                assertEquals("服装", next.getStringExtra("title"));
            }
        }
        Activity screen = Robolectric.buildActivity(com.selnorex.ui.activity.address.SelectAreaActivity.class, new Intent().putExtra("code", "90")).setup().get();
        screen.findViewById(R.id.iv_menu).performClick();
        // The drawer is checked as gone only after one second of main-looper time has passed
        // following the cache click.
        screen.findViewById(R.id.view_slide_cache).performClick();
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_slide_container).getVisibility());
    }

    /**
     * Builds a gps AMapLocation with the given city and error code. The province, empty district
     * and coordinates are the same for every fix.
     */
    static AMapLocation fix(String city, int errorCode) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(errorCode);
        location.setProvince("广东省");
        location.setCity(city);
        location.setDistrict("");
        location.setLongitude(113.59);
        location.setLatitude(24.80);
        return location;
    }

    /**
     * Reads the city of the first user in the server state. It returns null while that property is
     * absent, so waitFor can poll it before the server has stored anything.
     */
    private static String serverCity() {
        com.google.gson.JsonElement city = sServer.state().getAsJsonArray("users").get(0).getAsJsonObject().get("city");
        return city == null ? null : city.getAsString();
    }

    /**
     * Collects the category names of all adapter items, each of which must be a CategoryEnitity.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((CategoryEnitity) adapter.getItem(i)).getCategory_name());
        }
        return names;
    }

    /**
     * Clicks the view and returns the next started intent, or null if nothing was started.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return started(activity);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next intent
     * not yet read.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
