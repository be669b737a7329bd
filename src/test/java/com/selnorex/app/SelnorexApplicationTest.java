/*
 * Tests the application's startup: onCreate fetches the region tree into local storage, and with a
 * stored phone and password it logs in and broadcasts the login action, while a wrong password
 * leaves no user id and sends no broadcast. restartWith stores the credentials, registers a
 * receiver that records login broadcasts, then runs onCreate again.
 */
package com.selnorex.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selnorex.AppTestCase;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.AddressHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SelnorexApplicationTest extends AppTestCase {

    @Test
    public void startFetchesTheRegionTreeIntoTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        // Province and district queries are made only after the startup fetch reports success.
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());

        List<String> provinces = new ArrayList<>();
        for (RegionEnitity province : AddressHelper.getInstance().getAllProvince(app)) {
            provinces.add(province.getRegion_name());
        }
        assertEquals(List.of("广东", "湖南"), provinces);
        List<String> districts = new ArrayList<>();
        // "90" is the city code whose four districts the stub serves, expected here in the stub's
        // order.
        for (RegionEnitity area : AddressHelper.getInstance().getAllAreaInCity(app, "90")) {
            districts.add(area.getRegion_name());
        }
        assertEquals(List.of("浈江区", "武江区", "曲江区", "乐昌市"), districts);
    }

    @Test
    public void startLogsInWithTheStoredAccount() {
        List<String> actions = restartWith("13800000001", "123456");
        waitFor(() -> !AppDataCache.getInstance().getUserId().isEmpty());
        assertEquals("1", AppDataCache.getInstance().getUserId());
        waitFor(() -> actions.contains(BroadcastAction.ACTION_LOGIN));
    }

    @Test
    public void wrongStoredPasswordLeavesTheUserLoggedOut() throws Exception {
        List<String> actions = restartWith("13800000001", "wrong1");
        // Gives a failing login time to answer; the region wait alone could return at once, so a
        // late broadcast or user id would go unnoticed.
        Thread.sleep(500);
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());
        assertEquals("", AppDataCache.getInstance().getUserId());
        assertTrue(actions.isEmpty());
    }

    /** 存好账号密码后按应用启动的方式再跑一次 onCreate */
    private List<String> restartWith(String phone, String password) {
        Application app = RuntimeEnvironment.getApplication();
        AppDataCache.getInstance().setUserName(phone);
        AppDataCache.getInstance().setUserPassword(password);
        // The receiver is registered before onCreate so a login broadcast sent during startup is
        // not missed; the list fills as the looper is idled.
        List<String> actions = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(BroadcastAction.ACTION_LOGIN));
        app.onCreate();
        return actions;
    }
}
