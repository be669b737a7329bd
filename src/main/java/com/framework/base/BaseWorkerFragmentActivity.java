/*
 * Activity version of the worker pattern: onCreate starts a HandlerThread named after the concrete
 * subclass and binds a Handler to it. Background messages, sent now or after a delay, run
 * handleBackgroundMessage on that thread one at a time in queue order. onDestroy quits the thread,
 * and anything still queued is discarded.
 */
package com.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selnorex.ui.widget.dialog.LoadingDialog;

/**
 * 带后台线程的 Activity：sendEmptyBackgroundMessage 发出的消息在后台线程的
 * handleBackgroundMessage 中处理，结果再用 sendUiMessage 回到主线程
 */
public abstract class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	protected LoadingDialog mLoadingDialog;

	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackgroundThread = new HandlerThread(getClass().getSimpleName() + "-worker");
		mBackgroundThread.start();
		// Created after start so getLooper returns the running thread's looper; until onCreate has
		// run this field is null.
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
	}

	/**
	 * 在后台线程执行，子类按 msg.what 处理
	 */
	public void handleBackgroundMessage(Message msg) {

	}

	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	/**
	 * The delay counts from now on the worker's queue; if onDestroy runs first, the message is
	 * dropped and never handled.
	 */
	protected void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		mBackgroundHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBackgroundThread != null) {
			// quit stops the looper without handling the messages still in its queue.
			mBackgroundThread.quit();
		}
	}
}
