/*
 * Starts process-wide services when Android creates the Application: SD card folders, a database
 * table, the activity manager, the image loader, a region list download, auto-login and JPush. The
 * region download and auto-login are asynchronous posts whose callbacks run later. Region rows are
 * parsed and stored on a separate thread. A successful login is announced to the rest of the app
 * through an ACTION_LOGIN broadcast.
 */
package com.selnorex.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.framework.base.BaseApplication;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.SDCardUtil;
import com.framework.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selnorex.SdCardUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.data.enitity.UserEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.logic.business.DatabaseHelper;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class SelnorexApplication extends BaseApplication {

    /**
     * Runs once per process before any activity starts. SdcardConfig is set up before
     * initImageLoader reads CACHE_FOLDER, and createTable runs before the region download begins.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SdcardConfig.getInstance().initSdcard();
        new DatabaseHelper(getApplicationContext()).createTable();
        FragmentActivityManager.initActivityManager();
        initImageLoader(getApplicationContext());
        getRegionList();
        autoLogin();
        // Debug mode is switched on before init, so the push SDK starts already in debug mode.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
 
        SdCardUtil.initFileDir(getApplicationContext());
    }

    /** app退出 */
    public void exit() {
        // Finishes every activity the manager tracks; the process itself is not ended here.
        FragmentActivityManager.getActivityManager().finishAllActivity();
    }

    private void initImageLoader(Context context) {
        File cacheDir = new File(SdcardConfig.CACHE_FOLDER);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). Only one decoded size per
        // image URI is kept in memory. The disk cache has no size limit and names its files by the
        // MD5 of the URI. LIFO loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir)).diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    private void getRegionList() {
        // Nothing is fetched once setRegionListSuccess has recorded a full insert; an SD card must
        // also be present.
        boolean isGetRegion = AddressHelper.getInstance().isGetRegionListSuccess();
        if (!isGetRegion && SDCardUtil.hasSDCard()) {
            // Each attempt starts by clearing stored regions before insertAllRegion adds the full
            // list.
            AddressHelper.getInstance().clearRegion(getApplicationContext());
            AsyncHttpTask.post(Config.CITY_LIST, new Hashtable<String, Object>(), new HttpHandler<String>("", String.class) {

                @Override
                public void onFinish(final String data, HttpError error) {
                    if (HttpErrorHelper.isRequestError(data, error)) {
                        Log.e("applog", "获取城市列表出错");
                        // On a request error, the whole method runs again: it re-checks the flag
                        // and the SD card, clears the regions and posts again. It has no retry
                        // count or delay, so it repeats until a request succeeds or no SD card is
                        // found.
                        getRegionList();
                    } else {
                        // Parsing and the bulk insert run on a new thread, not inside the HTTP
                        // callback.
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                List<RegionEnitity> regionList = HttpParseHelper.getInstance().parseRegionList(data);
                                boolean success = AddressHelper.getInstance().insertAllRegion(getApplicationContext(), regionList);
                                // Only a complete insert sets the flag; a failed insert calls
                                // getRegionList again from this background thread.
                                if (success) {
                                    AddressHelper.getInstance().setRegionListSuccess();
                                } else {
                                    getRegionList();
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }, false, false, true);
        }
    }

    private void autoLogin() {
        // The cached user name is passed as the phone argument of the login parameters.
        final String phone = AppDataCache.getInstance().getUserName();
        final String password = AppDataCache.getInstance().getUserPassword();
        // The login request is sent only when both values are non-empty; for example, with nothing
        // cached, no request is made.
        if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(password)) {
            AsyncHttpTask.post(Config.LOGIN, HttpParamHelper.getInstance().getLoginRequestParm(phone, password), new HttpHandler<String>("", String.class) {

                @Override
                public void onFinish(String data, HttpError error) {
                    // A failed auto-login is only logged; cached credentials and user data stay as
                    // they were.
                    if (HttpErrorHelper.isRequestError(data, error)) {
                        Log.e("applog", "自动登录失败");
                    } else {
                        Log.e("applog", "自动登录成功");
                        // The user is saved before the broadcast, so ACTION_LOGIN receivers can
                        // read it from AppDataCache.
                        UserEnitity user = HttpParseHelper.getInstance().parserResponse(data, UserEnitity.class);
                        AppDataCache.getInstance().saveUserEnitity(user);
                        sendBroadcast(new Intent(BroadcastAction.ACTION_LOGIN));
                    }
                }
            }, false, false, true);
        }
    }
}
