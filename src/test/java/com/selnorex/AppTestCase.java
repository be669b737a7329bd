package com.selnorex;

import android.os.Looper;

import com.selnorex.data.cache.AppDataCache;
import com.selnorex.stub.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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

    @After
    public void resetSingletons() throws Exception {
        // 单例和 SharedPreferences 会带进下一个测试
        RuntimeEnvironment.getApplication().getSharedPreferences("AppDataCache", 0).edit().clear().commit();
        Field cache = AppDataCache.class.getDeclaredField("sDataCache");
        cache.setAccessible(true);
        cache.set(null, null);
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
}
