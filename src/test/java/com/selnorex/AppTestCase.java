/*
 * Shared base for the Robolectric tests: a stub backend starts once per test class and is reset
 * before each test. After each test it waits for the startup region data and any HTTP requests
 * still out, then wipes the stored preferences, two static refresh flags and the data-cache
 * singleton. Tests drive the app through helpers that pump the main looper until a condition
 * holds, log in through the app's own startup path, call the stub directly with the app's session
 * cookie, and hand activity results back along chains of started screens.
 */
package com.selnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：进程内启动后台替身（一次），每个测试用新的应用缓存。
 * 接口走 JDK 的 HTTPS；Robolectric 默认装入的 Conscrypt 会让 JDK 的 TLS 初始化失败，所以关掉
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    /**
     * Assigned by startServer for each test class; subclasses read and change its state() JSON
     * directly to seed or inspect backend data.
     */
    protected static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StubServer.start();
    }

    @Before
    public void resetServer() throws Exception {
        // Restores the stub's data before each test so writes made by one test are not seen by the
        // next.
        sServer.reset();
    }

    /** 用保存的账号走应用自己的自动登录（先等启动时的请求回来，免得它们的应答盖掉新会话） */
    protected static void login(String phone) {
        // Startup requests are waited on first; otherwise a late startup response could overwrite
        // the session set up here.
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());
        awaitRequests();
        AppDataCache.getInstance().setUserName(phone);
        AppDataCache.getInstance().setUserPassword("123456");
        // Clearing the id makes the final wait meaningful, because it can only pass once the login
        // response stores a new id.
        AppDataCache.getInstance().setUserId("");
        // Re-running Application.onCreate starts the app's automatic login with the credentials
        // stored just above.
        RuntimeEnvironment.getApplication().onCreate();
        waitFor(() -> !AppDataCache.getInstance().getUserId().isEmpty());
    }

    /** 等已发出的请求都回来、应答在主线程处理完（每个应答都会改写保存的会话） */
    protected static void awaitRequests() {
        java.util.concurrent.ThreadPoolExecutor requests;
        try {
            // Reflection reaches the private static executor of the app's HTTP task class; if that
            // field is renamed the lookup fails with IllegalStateException.
            Field executor = com.framework.network.AsyncHttpTask.class.getDeclaredField("sExecutor");
            executor.setAccessible(true);
            requests = (java.util.concurrent.ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Idle means no task running and none queued; idling the main looper afterwards delivers
        // the responses those tasks posted back.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 带着应用的会话直接请求后台替身，返回 data */
    protected static JsonObject call(String path, String query) throws Exception {
        // The query is concatenated as given, so callers must URL-encode values themselves, as
        // AddressBookTest does for names.
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.shopapp.example/Shop/" + path + "?" + query).openConnection();
        // Sending the session id the app saved at login makes the stub treat this call as the
        // logged-in user's.
        conn.setRequestProperty("Cookie", "PHPSESSID=" + AppDataCache.getInstance().getSessionId());
        try (InputStream in = conn.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /**
     * The two waits come before any clearing so that no in-flight response writes into preferences
     * or the cache after they are reset.
     */
    @After
    public void resetSingletons() throws Exception {
        // 单例和 SharedPreferences 会带进下一个测试；先等启动时的地区数据写完，免得写到下一个测试里
        waitFor(() -> AddressHelper.getInstance().isGetRegionListSuccess());
        // 再等本测试发出的请求都回来，免得晚到的应答改写下一个测试的会话
        awaitRequests();
        // commit writes the cleared preferences synchronously, so the next test starts from empty
        // storage.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppDataCache", 0).edit().clear().commit();
        // Static flags outlive the activity and the test, so they are set back to false here.
        com.selnorex.ui.activity.personal.PersonalActivity.update = false;
        com.selnorex.ui.activity.product.ProductManageActivity.REFRESH_MANAGER = false;
        // Nulling the singleton's static field drops this test's cache instance along with its
        // in-memory values.
        Field cache = AppDataCache.class.getDeclaredField("sDataCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** 店铺 1 的“锅底”分类再上架 count 件商品（锅底1、锅底2…），凑满一页以上 */
    protected static void addGoods(int count) {
        // Mutates the stub's live state, so the added goods are served until the next reset; for
        // example count 3 adds ids 101 to 103 named 锅底1 to 锅底3.
        com.google.gson.JsonArray goods = sServer.state().getAsJsonArray("goods");
        for (int i = 1; i <= count; i++) {
            // deepCopy keeps the first entry intact; without it every added item would be the same
            // JsonObject and share one id and name.
            JsonObject item = goods.get(0).getAsJsonObject().deepCopy();
            item.addProperty("id", String.valueOf(100 + i));
            item.addProperty("goods_name", "锅底" + i);
            goods.add(item);
        }
    }

    /** 最近一次提示的文字（系统提示或 ToastBlack） */
    protected static String latestToast() {
        // Plain toasts expose their text directly; the custom black toast shows its text in its
        // own view, so it is read from the tv_message child instead.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** 运行主线程消息循环，直到条件成立或超时（HTTP 应答来自其他线程） */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit; the assertion before each pump fails the test with "timed out" once
        // the limit has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Responses are posted to the main looper from worker threads, so it must be idled for
            // them to run; the 10 ms sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 再跑半秒主线程消息循环，让已发出的请求（如多余的下一页）都回来 */
    protected static void settle() {
        // A time-only condition keeps waitFor pumping the main looper for about 500 ms.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** 手指按下、往下拉 distance 像素再松开 */
    protected static void drag(View view, int distance) {
        // Moves from y=10 via y=40 to 10+distance and lifts there, all at x=20; distance 300 ends
        // the drag at y=310.
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 40);
        touch(view, MotionEvent.ACTION_MOVE, 10 + distance);
        touch(view, MotionEvent.ACTION_UP, 10 + distance);
    }

    /** 一个触摸事件 */
    protected static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** 省 → 市 → 区，结果一级级交回 */
    protected static void pickRegion(Activity form, int province, int city, int area) {
        // Each picker level is started for result by the one before it, so the chain is walked
        // forward by building each recorded intent.
        form.findViewById(R.id.tv_location).performClick();
        ShadowActivity.IntentForResult toProvince = shadowOf(form).getNextStartedActivityForResult();
        Activity provinces = Robolectric.buildActivity(com.selnorex.ui.activity.address.SelectProvActivity.class, toProvince.intent).setup().get();
        ((ListView) provinces.findViewById(R.id.lv_common)).performItemClick(null, province, province);
        ShadowActivity.IntentForResult toCity = shadowOf(provinces).getNextStartedActivityForResult();
        Activity cities = Robolectric.buildActivity(com.selnorex.ui.activity.address.SelectCityActivity.class, toCity.intent).setup().get();
        ((ListView) cities.findViewById(R.id.lv_common)).performItemClick(null, city, city);
        ShadowActivity.IntentForResult toArea = shadowOf(cities).getNextStartedActivityForResult();
        Activity areas = Robolectric.buildActivity(com.selnorex.ui.activity.address.SelectAreaActivity.class, toArea.intent).setup().get();
        ((ListView) areas.findViewById(R.id.lv_common)).performItemClick(null, area, area);
        // Results are handed back innermost first, so each caller already holds its child's choice
        // before its own result goes to its parent.
        back(cities, toArea, areas);
        back(provinces, toCity, cities);
        back(form, toProvince, provinces);
    }

    /** 把被调页的结果交回调用页 */
    protected static void back(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        // The callee's result code and intent reach the caller's onActivityResult, matched by the
        // original request intent.
        Intent result = shadowOf(callee).getResultIntent();
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), result);
    }

    /** 调用页以 startActivityForResult 打开的下一页（跳过普通 startActivity 留下的记录） */
    protected static Activity next(Activity caller, ShadowActivity.IntentForResult[] request) {
        // The one-element array serves as an out parameter, giving the caller the request it later
        // needs for back.
        request[0] = nextRequest(caller);
        return Robolectric.buildActivity(activityClass(request[0].intent), request[0].intent).setup().get();
    }

    /** 下一个 startActivityForResult 的请求 */
    protected static ShadowActivity.IntentForResult nextRequest(Activity caller) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
            // Plain startActivity calls are recorded with a negative request code; those are
            // skipped so only for-result starts are returned.
            while (started != null && started.requestCode < 0) {
                started = shadowOf(caller).getNextStartedActivityForResult();
            }
            // The result is kept in an array because the lambda cannot assign a local variable.
            found[0] = started;
            return started != null;
        });
        return found[0];
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the component name, so the intent must be explicit; asSubclass
            // throws if the class is not an Activity.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 一张真的图片文件（相机或相册里的照片） */
    protected static File picture(File file) throws Exception {
        // Writes an 80x60 single-colour JPEG at quality 90, creating parent folders first and
        // overwriting any existing file.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
