/*
 * Robolectric test that opens the app's launcher activity, waits until the home screen has filled
 * its menu grid and its ad list, and prints what it shows: the activity class, the city text, each
 * ad's name and image, and each menu category name.
 */
package com.selnorex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.AdEnitity;
import com.selnorex.data.enitity.CategoryEnitity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 启动应用：后台替身 + 清单里的启动 Activity，打印首页显示的内容。
 * mvn -q test -Dtest=AppStart -DredirectTestOutput=false
 */
public class AppStart extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity home = launch();
        GridView menu = (GridView) home.findViewById(R.id.gv_menu);
        // Passes only once the grid has an adapter with more than four entries.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 4);
        // getDeclaredField looks only at the launched class itself, so mAdList must be declared
        // there and not in a superclass.
        Field ads = home.getClass().getDeclaredField("mAdList");
        ads.setAccessible(true);
        waitFor(() -> {
            try {
                return !((List<AdEnitity>) ads.get(home)).isEmpty();
            } catch (IllegalAccessException e) {
                // Reflection failures are rethrown unchecked, so they end the wait with an error
                // instead of counting as not ready.
                throw new RuntimeException(e);
            }
        });
        System.out.println("首页: " + home.getClass().getName());
        System.out.println("城市: " + ((TextView) home.findViewById(R.id.tv_city)).getText());
        for (AdEnitity ad : (List<AdEnitity>) ads.get(home)) {
            System.out.println("广告: " + ad.getAd_name() + " " + ad.getImage());
        }
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to CategoryEnitity.
            System.out.println("菜单: " + ((CategoryEnitity) adapter.getItem(i)).getCategory_name());
        }
    }

    /** 按清单的 MAIN/LAUNCHER 打开首页 */
    public static Activity launch() {
        // Limiting the match to the app's own package keeps launcher activities of other packages
        // out of it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup drives the activity through creation, start and resume until it is visible.
            return Robolectric.buildActivity(cls, main).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
