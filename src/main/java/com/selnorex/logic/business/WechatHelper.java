/*
 * Wraps the WeChat SDK's IWXAPI in a lazily created shared instance and shares web links to a chat
 * or the timeline. The constructor creates the api and registers the app id once. sendwebpage
 * builds a webpage message, tries to attach a thumbnail downloaded from picUrl, and sends it.
 * destroy clears the instance so that the next get builds a fresh one.
 */
package com.selnorex.logic.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.framework.util.BitmapUtil;
import com.framework.util.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * @category 微信分享工具类
 */
public class WechatHelper {

	private Context context;
	private IWXAPI wxapi;
	private static WechatHelper instance;
	private static final int THUMB_SIZE = 150;
	private static final int SMALL_THUMB_SIZE = 100;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private WechatHelper(Context con) {
		this.context = con;
		wxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
		wxapi.registerApp(APP_ID);
	}

	/**
	 * The context is used only when the instance is first built; later calls ignore their
	 * argument.
	 */
	public static WechatHelper get(Context context) {
		if (instance == null)
			instance = new WechatHelper(context);
		return instance;
	}

	/** 销毁对象 */
	public static void onDestroy(Context context) {
		get(context).destroy();
	}

	/** 销毁对象 */
	public void destroy() {
		// Nulling instance as well as the fields makes the next get call construct and register a
		// new api.
		if (instance != null) {
			context = null;
			wxapi = null;
			instance = null;
		}
	}

	/** 获取微信api对象. */
	public IWXAPI getWXAPI() {
		return wxapi;
	}

	/** 检测应用是否已经安装. */
	public boolean checkWXAppISInstalled() {
		return wxapi != null ? wxapi.isWXAppInstalled() : false;
	}

	/** 分享链接到微信好友或朋友圈	*/
	public void sendwebpage(String titletext, String url, String destext,
			String picUrl, boolean isSendToWX) {
		Log.e("cjlcjl", "url="+url);
		Log.e("cjlcjl", "picUrl="+picUrl);
		Log.e("cjlcjl", "destext="+destext);
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = titletext;
			msg.description = destext;
			// Thumbnail errors are caught here, apart from the outer try, so a bad or null picUrl
			// only leaves thumbData unset and the link is still sent.
			try {
				URL urlNew = new URL(picUrl);
				// 获取资源图片
				InputStream in = urlNew.openStream();
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				// The image is scaled to a fixed 150 by 150 square before encoding, and the
				// full-size bitmap is then recycled.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = BitmapUtil.bmpToByteArray32k(thumbBmp, true,32);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// true sends to a chat session, false to the timeline.
			req.scene = isSendToWX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxapi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("tag", e.getMessage());
		}
	}

	private String buildTransaction(String type) {
		// Builds a request id such as "webpage" followed by the current time in milliseconds. A
		// null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}
}
