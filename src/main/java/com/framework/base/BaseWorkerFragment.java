/*
 * Gives a Fragment a worker HandlerThread, started in onCreate and quit in onDestroy, plus a
 * Handler bound to the main looper. A subclass queues work with sendEmptyBackgroundMessage and
 * switches on msg.what in handleBackgroundMessage on the worker. It returns results through
 * sendUiMessage, and handleUiMessage runs them only while the fragment still has an activity. Both
 * handler methods are empty by default, so a subclass overrides just the side it uses.
 */
package com.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.toast.ToastBlack;

/**
 * 带后台线程的 Fragment，与 BaseWorkerFragmentActivity 相同：后台线程处理
 * handleBackgroundMessage，主线程处理 handleUiMessage
 */
public abstract class BaseWorkerFragment extends Fragment {

	protected LoadingDialog mLoadingDialog;

	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;

	/**
	 * Bound to the main looper when the fragment is constructed, so UI messages run on the main
	 * thread whichever thread sends them.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 界面已经离开时不再处理
			if (getActivity() != null) {
				handleUiMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackgroundThread = new HandlerThread(getClass().getSimpleName() + "-worker");
		mBackgroundThread.start();
		// getLooper waits until the started thread has a Looper, which is why this comes after
		// start; before onCreate this handler is null.
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleBackgroundMessage(msg);
			}
		};
	}

	public void handleBackgroundMessage(Message msg) {

	}

	public void handleUiMessage(Message msg) {

	}

	/**
	 * Call only after onCreate; messages run one at a time, in the order sent, on the worker
	 * thread.
	 */
	protected void sendEmptyBackgroundMessage(int what) {
		mBackgroundHandler.sendEmptyMessage(what);
	}

	/**
	 * A message that arrives after the fragment has lost its activity is dropped in handleMessage
	 * and never reaches handleUiMessage.
	 */
	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendUiMessageDelayed(Message msg, long delayMillis) {
		mUiHandler.sendMessageDelayed(msg, delayMillis);
	}

	public void showToast(String msg) {
		// After detach getActivity() is null and the toast is skipped.
		if (getActivity() != null) {
			ToastBlack.showText(getActivity(), msg, false);
		}
	}

	public void showToast(int strResId) {
		if (getActivity() != null) {
			ToastBlack.showText(getActivity(), getString(strResId), false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBackgroundThread != null) {
			// quit discards messages still queued, so background work not yet started is dropped
			// when the fragment is destroyed.
			mBackgroundThread.quit();
		}
	}
}
