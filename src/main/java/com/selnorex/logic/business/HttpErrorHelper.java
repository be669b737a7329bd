/*
 * Interprets JSON response bodies by their "status" field. The two checks combine a body with the
 * transport HttpError into true or false. The two reason methods turn a body into user text,
 * falling back to the network-error string resource. Parse failures are caught and logged, never
 * thrown.
 */
package com.selnorex.logic.business;

import android.app.Activity;

import cn.com.ixnetix.zs.R;

import com.framework.network.HttpError;
import com.framework.util.StringUtil;
import com.selnorex.app.SelnorexApplication;

import org.json.JSONObject;

public class HttpErrorHelper {

	/*
	 * 判断业务请求是否失败
	 */
	public static boolean isRequestError(String jsonData, HttpError error) {
		// Clears only when there was no transport error, the body is non-empty, and status equals
		// "200000"; an unparsable body or missing status stays an error.
		boolean isError = true;
		if (error == null && !StringUtil.isEmpty(jsonData)) {
			try {
				JSONObject json = new JSONObject(jsonData);
				if (json != null && json.getString("status").equals("200000")) {
					isError = false;
				}
			} catch (Exception e) {
				isError = true;
				e.printStackTrace();
			}
		}
		return isError;
	}
	
	public static boolean isRequestNotFound(String jsonData, HttpError error) {
		// Opposite default: true only when there was no transport error and status equals
		// "400006".
		boolean isError = false;
		if (error == null && !StringUtil.isEmpty(jsonData)) {
			try {
				JSONObject json = new JSONObject(jsonData);
				if (json != null && json.getString("status").equals("400006")) {
					isError = true;
				}
			} catch (Exception e) {
				isError = false;
				e.printStackTrace();
			}
		}
		return isError;
	}

	/*
	 * 返回业务请求错误原因
	 * json
	 */
	public static String getRequestErrorReason(Activity activity,
			String jsonData, HttpError error) {
		// This default stays for a transport error, empty body, parse failure or missing
		// "message". Status 400000 returns the literal "400000"; any other status returns the
		// message.
		String errorReason = SelnorexApplication
				.getInstance()
				.getString(R.string.common_text_error_net);

		if (error == null && !StringUtil.isEmpty(jsonData)) {
			try {
				JSONObject json = new JSONObject(jsonData);
				if (json != null) {
					int status = json.getInt("status");
					switch (status) {
					case 400000:
						errorReason = "400000";
						break;
					default:
						errorReason =json.getString("message");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return errorReason;
	}

	/*
	 * 请求登录返回的错误
	 */
	public static String getLoginErrorReason(String jsonData) {
		// Checks no HttpError. Four statuses map to fixed messages, and the others return the
		// body's "message".
		String errorReason = SelnorexApplication
				.getInstance()
				.getString(R.string.common_text_error_net);
		if (!StringUtil.isEmpty(jsonData)) {
			try {
				JSONObject json = new JSONObject(jsonData);
				if (json != null) {
					int status = json.getInt("status");
					switch (status) {
					case 100000:
						errorReason = "请您先登录";
						break;
					case 400003:
						errorReason = "您输入的密码与账号不符，请重新输入";
						break;
					case 400002:
						errorReason = "您输入的号码未注册";
						break;
					case 400017:
						errorReason = "您已评价过";
						break;
					default:
						errorReason =json.getString("message");
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return errorReason;
	}

}
