/*
 * Shares a web page in one of two ways. For WeChat it calls WechatHelper on a background thread;
 * for Weibo it uses the system share chooser with plain text. getInstance returns one instance,
 * created lazily on first use.
 */
package com.selnorex.logic.business;

import android.app.Activity;
import android.content.Intent;

/**
 * @category 分享工具类
 */
public class ShareHelper {

	private static ShareHelper sShareHelper;

	/**
	 * Synchronized so that two threads cannot each create their own instance.
	 */
	public static synchronized ShareHelper getInstance() {
		if (sShareHelper == null) {
			sShareHelper = new ShareHelper();
		}
		return sShareHelper;
	}

	/**
	 * 分享网页到微信，toTimeline 为 true 时发朋友圈，否则发给好友；缩略图要下载，放在后台线程
	 */
	public void shareToWeChat(final Activity activity, final String title, final String url, final String description, final String imageUrl,
			final boolean toTimeline) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Passes the inverse of toTimeline as the last argument. The thread keeps a
				// reference to the activity until this call returns.
				WechatHelper.get(activity).sendwebpage(title, url, description, imageUrl, !toTimeline);
			}
		}).start();
	}

	/**
	 * 没有微博 SDK，交给系统分享
	 */
	public void shareToSina(Activity activity, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Title and URL are joined with one space into a single text; a null title turns into the
		// text "null".
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享到微博"));
	}
}
