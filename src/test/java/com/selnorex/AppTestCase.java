package com.selnorex;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.cache.AppDataCache;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.stub.StubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：进程内启动后台替身（一次），每个测试用新的应用缓存
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StubServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        sServer.reset();
    }

    /** 用保存的账号走应用自己的自动登录（先等启动时的请求回来，免得它们的应答盖掉新会话） */
    protected static void login(String phone) {
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());
        AppDataCache.getInstance().setUserName(phone);
        AppDataCache.getInstance().setUserPassword("123456");
        RuntimeEnvironment.getApplication().onCreate();
        waitFor(() -> !AppDataCache.getInstance().getUserId().isEmpty());
    }

    /** 带着应用的会话直接请求后台替身，返回 data */
    protected static JsonObject call(String path, String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.shopapp.example/Shop/" + path + "?" + query).openConnection();
        conn.setRequestProperty("Cookie", "PHPSESSID=" + AppDataCache.getInstance().getSessionId());
        try (InputStream in = conn.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @After
    public void resetSingletons() throws Exception {
        // 单例和 SharedPreferences 会带进下一个测试；先等启动时的地区数据写完，免得写到下一个测试里
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());
        RuntimeEnvironment.getApplication().getSharedPreferences("AppDataCache", 0).edit().clear().commit();
        Field cache = AppDataCache.class.getDeclaredField("sDataCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** 最近一次提示的文字（系统提示或 ToastBlack） */
    protected static String latestToast() {
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** 运行主线程消息循环，直到条件成立或超时（HTTP 应答来自其他线程） */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 手指按下、往下拉 distance 像素再松开 */
    protected static void drag(View view, int distance) {
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 40);
        touch(view, MotionEvent.ACTION_MOVE, 10 + distance);
        touch(view, MotionEvent.ACTION_UP, 10 + distance);
    }

    /** 一个触摸事件 */
    protected static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
