/*
 * Holds the intent action strings the app uses for broadcasts about login, logout, profile,
 * avatar, city and main-artist updates, and deletion of goods, shops and shop banners.
 */
package com.selnorex.logic.broadcast;

public class BroadcastAction {
	/**
	 * Sender and receiver must use the same field so their action strings match.
	 */
	public static String ACTION_LOGIN = "action.login";
	public static String ACTION_LOGIN_OUT = "action.login.out";
	public static String ACTION_UPDATE_INFO_SUCCESS = "action.update.info.success";
	public static String ACTION_CLOSE_PERSONAL = "action.close.personal";

	public static String ACTION_UPDATE_HEAD_SUCCESS="action.update.head.success";
	public static String ACTION_UPDATE_CITY_SUCCESS="action.update.city.success";
	public static String ACTION_UPDATE_MAINARTIST_SUCCESS="action.update.mainartist.success";

	//作品详情是否删除成功
	public static String ACTION_CANCEL_GOODS_SUCCESS="action.cancel.goods.success";
	//商家详情是否删除成功
	public static String ACTION_CANCEL_SHOP_SUCCESS="action.cancel.shop.success";

    //删除商家的banner
    public static String ACTION_DELETE_SHOP_BANNER="action.delet.shop.banner";
}
