/*
 * Launches the app as the launcher would and checks that the home screen's menu grid combines the
 * backend's hot categories with the built-in entries.
 */
package com.selnorex;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.ui.activity.main.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestCase {

    /** 清单里的启动页是首页，显示后台的热门分类和四个内置菜单 */
    @Test
    public void launcherShowsHotCategoriesAndBuiltInMenus() throws Exception {
        Activity home = AppStart.launch();
        assertEquals(MainActivity.class, home.getClass());
        GridView menu = (GridView) home.findViewById(R.id.gv_menu);
        // The categories arrive over HTTP, so the test waits for all eight entries: four from the
        // stub followed by the four built-in menus.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 8);
        ListAdapter adapter = menu.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((CategoryEnitity) adapter.getItem(i)).getCategory_name());
        }
        assertEquals(List.of("美食", "服装", "家电", "母婴", "附近", "热门", "排行榜", "最新"), names);
    }
}
