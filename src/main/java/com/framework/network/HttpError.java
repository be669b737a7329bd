/*
 * A request failure as a status code, -1 when the request threw, plus a message; toString is the
 * only way to read them.
 */
package com.framework.network;

/**
 * 网络请求错误：连接失败或服务器返回非 2xx 状态
 */
public class HttpError {

	private int mCode;
	private String mMessage;

	public HttpError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString() {
		return "HttpError " + mCode + ": " + mMessage;
	}
}
