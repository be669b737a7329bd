/*
 * Keeps app-wide values in one named cache built on BaseDataCache: first-welcome flag, session and
 * user id, chosen and located city, province, area, category, coordinates, shop id, several flag
 * and count fields, and login name and password. Each setter writes one value under a fixed key
 * with the base class's typed put method, and the matching getter reads it back with the typed get
 * method. One instance is shared through getInstance, which builds it from the application object
 * on first call. saveUserEnitity, getUserEnitity and clearUserEnitity handle user id, phone and
 * shop id as one group.
 */
package com.selnorex.data.cache;

import android.content.Context;
import android.util.Log;

import com.selnorex.app.SelnorexApplication;
import com.selnorex.data.enitity.UserEnitity;

public class AppDataCache extends BaseDataCache {
    /**
     * Cache name passed to the base class for the shared instance; the one-argument constructor
     * leaves the name to BaseDataCache.
     */
    private static final String CACHE_NAME = "AppDataCache";
    private static final String IS_FIRST_WELCOME = "is_first_welcome";

    private static final String SESSION_ID = "session_id";
    private static final String CITY = "city";
    private static final String LOCATION_CITY = "location_city";
    private static final String CITY_ID = "city_id";
    private static final String CATEGORY = "category";
    private static final String LON = "longitude";
    private static final String LAT = "latitude";
    private static final String USER_ID = "user_id";


    /**
     * Lazily created shared instance, only read and written inside the synchronized getInstance.
     */
    private static AppDataCache sDataCache;

    public static synchronized AppDataCache getInstance() {
        if (sDataCache == null) {
            Context context = SelnorexApplication.getInstance();
            // If SelnorexApplication.getInstance() returns null, this throws and leaves sDataCache
            // null, so a later call can try again.
            if (context == null) {
                throw new IllegalArgumentException("context is null!");
            }
            sDataCache = new AppDataCache(context, CACHE_NAME);
        }
        return sDataCache;
    }

    /**
     * The public constructors make separate instances that bypass the shared one returned by
     * getInstance.
     */
    public AppDataCache(Context appContext) {
        super(appContext);
    }

    public AppDataCache(Context appContext, String cacheName) {
        super(appContext, cacheName);
    }

    public void setIsFirstWelcome(boolean isFirstWelcome) {
        super.putBoolean(IS_FIRST_WELCOME, isFirstWelcome);
    }

    public boolean getIsFirstWelcome() {
        return super.getBoolean(IS_FIRST_WELCOME);
    }

    public void setSessionId(String session_id) {
        super.putString(SESSION_ID, session_id);
    }

    public String getSessionId() {
        return super.getString(SESSION_ID);
    }

    public void setCity(String city) {
        super.putString(CITY, city);
    }
    /**
     * The located city has its own key, so setCity and setPreLocationCity never overwrite each
     * other.
     */
    public String getPreLocationCity() {
        return super.getString(LOCATION_CITY);
    }

    public void setPreLocationCity(String city) {
        super.putString(LOCATION_CITY, city);
    }
    public String getCity() {
        return super.getString(CITY);
    }

    /**
     * Province and area use inline keys; the parameter name does not change what is stored.
     */
    public void setProv(String city) {
        super.putString("prov", city);
    }

    public String getProv() {
        return super.getString("prov");
    }

    public void setArea(String city) {
        super.putString("area", city);
    }

    public String getArea() {
        return super.getString("area");
    }

    public void setCityId(String city_id) {
        super.putString(CITY_ID, city_id);
    }

    public String getCityId() {
        return super.getString(CITY_ID);
    }

    public void setCategory(String category) {
        super.putString(CATEGORY, category);
    }

    public String getCategory() {
        return super.getString(CATEGORY);
    }

    /**
     * Coordinates are stored as doubles, and each set also logs the value at error level.
     */
    public void setLongitude(double lon) {
        Log.e("cjlcjl", "lon=" + lon);
        super.putDouble(LON, lon);
    }

    public double getLongitude() {
        return super.getDouble(LON);
    }

    public void setLatitude(double lat) {
        Log.e("cjlcjl", "lat=" + lat);
        super.putDouble(LAT, lat);
    }

    public double getLatitude() {
        return super.getDouble(LAT);
    }

    public void setUserId(String user_id) {
        super.putString(USER_ID, user_id);
    }

    public String getUserId() {
        return super.getString(USER_ID);
    }

    /**
     * This is the same "shop_id" key that saveUserEnitity and clearUserEnitity write, so those
     * calls also change what getShopId returns.
     */
    public void setShopId(String shop_id) {
        super.putString("shop_id", shop_id);
    }

    public String getShopId() {
        return super.getString("shop_id");
    }

    public void setIsApply(String is_apply) {
        super.putString("is_apply", is_apply);
    }

    public String getIsApply() {
        return super.getString("is_apply");
    }

    public void setIsRead(String is_read) {
        super.putString("is_read", is_read);
    }

    public String getIsRead() {
        return super.getString("is_read");
    }

    public void setEnitity(int is_enitity) {
        super.putInt("is_enitity", is_enitity);
    }

    public int getEnitity() {
        return super.getInt("is_enitity");
    }

    public void setGoodsLike(int goods_like) {
        super.putInt("goods_like", goods_like);
    }

    public int getGoodsLike() {
        return super.getInt("goods_like");
    }

    public void setShopLike(int shop_like) {
        super.putInt("shop_like", shop_like);
    }

    public int getShopLike() {
        return super.getInt("shop_like");
    }

    public void setUserName(String username) {
        super.putString("username", username);
    }

    public String getUserName() {
        return super.getString("username");
    }

    public void setUserPassword(String userpassword) {
        super.putString("userpassword", userpassword);
    }

    public String getUserPassword() {
        return super.getString("userpassword");
    }

    /**
     * A null user is ignored and the stored fields stay unchanged. Otherwise the user id goes
     * through setUserId, and phone and shop id are written directly under their keys.
     */
    public void saveUserEnitity(UserEnitity user) {
        if (user != null) {
            setUserId(user.getUserId());
            putString("phone", user.getPhone());
            putString("shop_id", user.getShop_id());
        }
    }

    /**
     * Always returns a new UserEnitity built from whatever the three keys hold, even if
     * saveUserEnitity was never called; changing the returned object does not update the cache.
     */
    public UserEnitity getUserEnitity() {

        UserEnitity user = new UserEnitity();
        user.setPhone(getString("phone"));
        user.setShop_id(getString("shop_id"));
        user.setUserId(getUserId());
        return user;
    }

    /**
     * Overwrites the three user keys with empty strings instead of removing them; session id, user
     * name and the other fields keep their values.
     */
    public void clearUserEnitity() {
        setUserId("");
        putString("phone", "");
        putString("shop_id", "");
    }
}
