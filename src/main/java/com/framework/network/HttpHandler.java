package com.framework.network;

/**
 * 请求回调，onFinish 在主线程执行；成功时 error 为 null
 */
public abstract class HttpHandler<T> {

	public HttpHandler(String key, Class<T> type) {
	}

	/**
	 * Called once per request on the main thread. data is null whenever error is non-null.
	 */
	public abstract void onFinish(T data, HttpError error);
}
