/*
 * Drives a pull-to-refresh list through a round trip from background messages to UI messages.
 * Building the view wires several triggers, each of which sends a background message: the first
 * load, a retry from the failed tips layout, pull-down refresh, reaching the middle item, and a
 * footer retry. handleBackgroundMessage turns each background message into getList, which posts to
 * the subclass URL with the subclass parameters and answers with a UI code that matches the
 * request type. handleUiMessage then updates mCurPageIndex, hands the response string to the
 * subclass parser and calls setAdapter, or shows a failed, BAD or toast state. Subclasses supply
 * the URL, parameters, parsers, adapter and data list, and can read mCurPageIndex when building
 * parameters.
 */
package com.selnorex.ui.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseEnitity;
import com.framework.base.BaseWorkerFragment;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.StringUtil;
import com.selnorex.app.Config;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.dialog.LoadingDialog;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshBase;
import com.selnorex.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

/**
 * T is the element type of the list that subclasses return from getDataList.
 */
public abstract class BaseNoTitleListFragment<T extends BaseEnitity> extends
		BaseWorkerFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/** 当前页码 */
	protected int mCurPageIndex = 0;
	/** 在后台请求列表 */
	protected static final int MSG_BACK_GET_LIST = 0x101;
	/** 在后台请求列表更多 */
	protected static final int MSG_BACK_LOAD_MORE_LIST = 0x102;
	/** 在后台请求下拉列表 */
	protected static final int MSG_BACK_REFERSH_LIST = 0x103;
	/** 列表请求失败 */
	protected static final int MSG_UI_GET_LIST_FAILED = 0x104;
	/** 列表请求成功 */
	protected static final int MSG_UI_GET_LIST_SUCCESS = 0x105;
	/** 列表更多失败 */
	protected static final int MSG_UI_LOAD_MORE_LIST_FAILED = 0x107;
	/** 列表更多成功 */
	protected static final int MSG_UI_LOAD_MORE_LIST_SUCCESS = 0x106;
	/** 列表下拉成功 */
	protected static final int MSG_UI_REFERSH_LIST_SUCCESS = 0x108;
	/** 列表下拉失败 */
	protected static final int MSG_UI_REFERSH_LIST_FAILED = 0x109;

	/** LoadingView */
	protected TipsLayout mTlLoading;
	/** 下拉列表 */
	protected PullToRefreshListView mPullRefreshListView;
	/** 列表 */
	protected ListView mListView;
	/** 列表适配器 */
	protected BaseAdapter mAdapter;
	/** 底部加载 */
	protected LoadMoreFtView mFootview;
	/** loading弹出层 */
	protected LoadingDialog mLoadingDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, and initViewData runs before returning, so
		// the first request is already queued while onCreateView is still running.
		View contentView = inflater.inflate(R.layout.common_base_no_title_list,
				null);
		initViewData(contentView);
		return contentView;
	}

	/**
	 * 初始化界面控件
	 * 
	 * @param view
	 *            当前View视图
	 */
	protected void initViewData(View view) {
		// 控件初始化
		mTlLoading = (TipsLayout) view.findViewById(R.id.tl_loading);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.rlv_common);
		mPullRefreshListView.mAutoLoadMore = true;
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setSelector(R.drawable.common_transparent);
		// 添加底部加载更多的listview
		mFootview = new LoadMoreFtView(getActivity());
		mFootview.setText("");
		mFootview
				.setmLoadagain(new LoadMoreFtView.LoadAgain() {

					@Override
					public void loadDataAgain() {
						// A retry from the footer shows it again in the LOAD status and repeats the same
						// load-more request.
						mFootview.setVisibility(View.VISIBLE);
						mFootview.setStatus(LoadMoreFtView.LOAD);
						sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
					}
				});
		// The footer starts hidden and becomes visible only when a load-more is triggered by the
		// middle-item listener or by the footer retry.
		mFootview.setVisibility(View.GONE);
		mListView.addFooterView(mFootview);
		// 下拉刷新监听
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Either refresh reply, success or failure, calls onRefreshComplete, which
						// ends the pull indicator started here.
						sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);
					}
				});
		// 滑动到中间项时加载更多
		mPullRefreshListView
				.setOnMiddleVisibleListener(new PullToRefreshBase.OnMiddleItemVisibleListener() {
					@Override
					public void onMiddleVisible() {
						mFootview.setVisibility(View.VISIBLE);
						mFootview.setStatus(LoadMoreFtView.LOAD);
						sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
					}
				});
		// 加载失败时点击重新加载
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {
			@Override
			public void onTipLayoutClick(int id) {
				switch (id) {
				case R.id.layout_load_faile:
					// The retry puts the tips layout back into its loading state before it resends
					// the same initial request.
					mTlLoading.show(TipsLayout.STATE_LOADING);
					sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
					break;
				default:
					break;
				}
			}
		});
		// The first request starts as soon as the views are built; the tips layout shows loading
		// until a UI message changes it.
		mTlLoading.show(TipsLayout.STATE_LOADING);
		sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
	}

	/** 设置是否允许下拉刷新 */
	protected void setRefreshAble(boolean isAble) {
		mPullRefreshListView.setPullToRefreshEnabled(isAble);

	}

	/** 设置无法加载更多 */
	protected void setLoadMoreUnable() {
		// Removing the footer and clearing the middle-item listener together stop both paths that
		// send MSG_BACK_LOAD_MORE_LIST, because the footer retry lives on the removed footer.
		mListView.removeFooterView(mFootview);
		mPullRefreshListView.setOnMiddleVisibleListener(null);
	}

	/** 显示空状态 */
	protected void showEmptyView(String tv) {
		// The empty state of the tips layout shows the given text as the empty message.
		mTlLoading.show(TipsLayout.STATE_EMPTY, tv);

	}

	/**
	 * 获得数据列表
	 * 
	 * @param type
	 *            后台请求消息类型
	 */
	protected void getList(final int type) {

		Hashtable<String, Object> mHashtable = null;
		// Only a refresh uses the refresh parameter set; the initial load and load-more both call
		// getRequestParam, so subclasses tell pages apart through mCurPageIndex.
		if (type == MSG_BACK_REFERSH_LIST) {
			mHashtable = getRefreshRequestParam();
		} else {
			mHashtable = getRequestParam();
		}

		String mRequestUrl = getRequestUrl();
		AsyncHttpTask.post(mRequestUrl, mHashtable, new HttpHandler<String>(
				"", String.class) {

			@Override
			public void onFinish(String data, HttpError error) {
				String receive = null;
				if (HttpErrorHelper.isRequestError(data, error)) {
					Message msg = new Message();
					// Each request type maps to its own failure code; any other type leaves what
					// at 0, which no case in handleUiMessage matches.
					if (type == MSG_BACK_GET_LIST) {
						msg.what = MSG_UI_GET_LIST_FAILED;
					} else if (type == MSG_BACK_LOAD_MORE_LIST) {
						msg.what = MSG_UI_LOAD_MORE_LIST_FAILED;
					} else if (type == MSG_BACK_REFERSH_LIST) {
						msg.what = MSG_UI_REFERSH_LIST_FAILED;
					}
					msg.obj = HttpErrorHelper.getRequestErrorReason(
							getActivity(), data, error);
					sendUiMessage(msg);
				} else {
					// A null or empty body becomes "", so msg.obj is never null when
					// handleUiMessage calls toString on it, and the parsers receive an empty
					// string instead.
					receive = StringUtil.isEmpty(data) ? "" : data;
					Message msg = new Message();
					msg.obj = receive;
					if (type == MSG_BACK_GET_LIST) {
						msg.what = MSG_UI_GET_LIST_SUCCESS;
					} else if (type == MSG_BACK_LOAD_MORE_LIST) {
						msg.what = MSG_UI_LOAD_MORE_LIST_SUCCESS;
					} else if (type == MSG_BACK_REFERSH_LIST) {
						msg.what = MSG_UI_REFERSH_LIST_SUCCESS;
					}
					// Success replies are delivered 2000 ms later, while failures are sent at
					// once, so the loading state stays up for at least two seconds after a
					// successful response.
					sendUiMessageDelayed(msg, 2000);
				}
			}
		}, false, false, true);
	}

	/** 获取请求列表url */
	protected abstract String getRequestUrl();

	/** 获取请求列表参数 */
	protected abstract Hashtable<String, Object> getRequestParam();

	/**
	 * 解析列表请求结果
	 * 
	 * @param result
	 *            String
	 */
	protected abstract void parseRequestListResult(String result);

	/**
	 * 解析列表下拉刷新结果
	 * 
	 * @param result
	 *            String
	 */
	protected abstract void parseRefreshRequestListResult(String result);

	/** 获取请求列表下拉刷新参数 */
	protected abstract Hashtable<String, Object> getRefreshRequestParam();

	/** 设置适配器 */
	protected abstract void setAdapter();

	/** 获取数据列表 */
	protected abstract List<T> getDataList();

	/**
	 * The request type is passed into getList unchanged so that the callback can choose the
	 * matching UI reply code.
	 */
	@Override
	public void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case MSG_BACK_GET_LIST:// 后台发送一条消息来获取列表
			getList(MSG_BACK_GET_LIST);
			break;
		case MSG_BACK_LOAD_MORE_LIST:
			getList(MSG_BACK_LOAD_MORE_LIST);
			break;
		case MSG_BACK_REFERSH_LIST:
			getList(MSG_BACK_REFERSH_LIST);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_LIST_FAILED:
			// A failed first load shows the failed state, and clicking layout_load_faile in it
			// restarts the initial request.
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_GET_LIST_SUCCESS:
			// The counter is raised before parsing, so after the first page it is 1 and the next
			// getRequestParam call sees 1; the tips layout is hidden only in this case.
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());// 解析这个列表
			mTlLoading.hide();
			setAdapter();
			break;
		case MSG_UI_LOAD_MORE_LIST_SUCCESS:
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());// 解析这个列表
			// A load-more also ends any refresh indicator before the adapter is set again and the
			// footer switches to FINISH.
			mPullRefreshListView.onRefreshComplete();
			setAdapter();
			mFootview.setStatus(LoadMoreFtView.FINISH);
			break;
		case MSG_UI_LOAD_MORE_LIST_FAILED:
			// On failure the footer shows BAD, whose retry callback sends the load-more
			// request again.
			mPullRefreshListView.onRefreshComplete();
			mFootview.setStatus(LoadMoreFtView.BAD);
			break;
		case MSG_UI_REFERSH_LIST_SUCCESS:
			// After a refresh the counter ends at 1 only if the subclass list now holds at least a
			// full page; for example, with DEFAULT_PAGE_SIZE 10, a refresh giving 10 items sets it
			// to 1, while 7 items leave it at 0.
			mCurPageIndex = 0;
			mPullRefreshListView.onRefreshComplete();
			parseRefreshRequestListResult(msg.obj.toString());// 解析这个列表
			if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE && mCurPageIndex == 0) {
				mCurPageIndex++;
			}
			setAdapter();
			break;
		case MSG_UI_REFERSH_LIST_FAILED:
			mPullRefreshListView.onRefreshComplete();
			// A failed refresh leaves the current list and adapter as they are and only shows a
			// toast.
			showToast(R.string.common_text_refresh_failed);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A loading dialog that a subclass left showing is dismissed when the fragment is
		// destroyed, and the reference is dropped.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}


}
