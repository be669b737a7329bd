/*
 * Base screen for a paged list that fetches pages over HTTP off the UI thread and shows them in a
 * pull-to-refresh list. On create it builds the views, shows a loading state and posts the first
 * request. Pull-down refresh, scrolling to the middle of the list and footer retries each post a
 * background message. getList turns that message into a POST to the subclass URL, and its callback
 * sends back a matching success or failure UI message. handleUiMessage then advances or resets
 * mCurPageIndex, hands the response text to the subclass parsers, calls setAdapter and updates the
 * tips view and the footer.
 */
package com.selnorex.ui.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseEnitity;
import com.framework.base.BaseWorkerFragmentActivity;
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
 * 列表页面公共父类
 */
public abstract class BaseListActivity<T extends BaseEnitity> extends BaseWorkerFragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/** 获取列表请求返回消息[后台] */
	protected static final int MSG_BACK_GET_LIST = 0x0101;
	/** 加载更多请求返回消息[后台] */
	protected static final int MSG_BACK_LOAD_MORE_LIST = 0x0102;
	/** 刷新请求返回消息[后台] */
	protected static final int MSG_BACK_REFERSH_LIST = 0x0103;
	/** 获取列表请求失败消息[UI] */
	protected static final int MSG_UI_GET_LIST_FAILED = 0x0104;
	/** 获取列表请求成功消息[UI] */
	protected static final int MSG_UI_GET_LIST_SUCCESS = 0x0105;
	/** 加载更多请求返回消息[UI] */
	protected static final int MSG_UI_LOAD_MORE_LIST_SUCCESS = 0x0106;
	/** 加载更多请求失败消息[UI] */
	protected static final int MSG_UI_LOAD_MORE_LIST_FAILED = 0x0107;
	/** 刷新列表成功消息[UI] */
	protected static final int MSG_UI_REFERSH_LIST_SUCCESS = 0x0108;
	/** 刷新列表失败消息[UI] */
	protected static final int MSG_UI_REFERSH_LIST_FAILED = 0x0109;	
	
	
	//标题控件
	protected TextView mTvTitle;
	protected ImageView mIvBack;
	
	
	//分页插件
	protected RelativeLayout bg_layout;
	protected RelativeLayout delete_layout;
	protected LinearLayout delete_ly;
	protected LinearLayout check_ly;
	protected CheckBox tv_check_all;
	protected TipsLayout mTlLoading;
	protected PullToRefreshListView mPullRefreshListView;
	protected ListView mListView;
	protected LoadMoreFtView mFootview;
	protected BaseAdapter mAdapter;
	//当前分页编号
	protected int mCurPageIndex = 0;
	protected LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before setContentView, so these two calls must
		// stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_base_list);
		setStatusBarTint(this);
		initNavigation();
		// initViewData also sends the first request, so it has to run after the content view is
		// set.
		initViewData();
	}
	
	protected void initViewData(){
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mIvBack = (ImageView)findViewById(R.id.iv_back);
		
		bg_layout=(RelativeLayout)findViewById(R.id.bg_layout);

		mTlLoading = (TipsLayout)findViewById(R.id.tl_loading);
		delete_layout = (RelativeLayout)findViewById(R.id.delete_layout);
		tv_check_all=(CheckBox)findViewById(R.id.tv_check_all);
		delete_ly = (LinearLayout)findViewById(R.id.delete_ly);
		
		check_ly = (LinearLayout)findViewById(R.id.check_ly);
		
		mIvBack.setVisibility(View.VISIBLE);
		mIvBack.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.rlv_common);
		mPullRefreshListView.mAutoLoadMore = true;
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		//去掉点击效果
		mListView.setSelector(R.drawable.common_transparent);
		
		mFootview = new LoadMoreFtView(this); 
		mFootview.setText("");
		// The retry path shows the footer in LOAD state and repeats the load-more request; a
		// failed load never advanced mCurPageIndex.
		mFootview.setmLoadagain(new LoadMoreFtView.LoadAgain() {
			
			@Override
			public void loadDataAgain() {
				mFootview.setVisibility(View.VISIBLE);
				mFootview.setStatus(LoadMoreFtView.LOAD);
				sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
			}
		});
		// The footer stays hidden until the first load-more starts, which the middle-visible
		// listener below triggers.
		mFootview.setVisibility(View.GONE);
		// 最初不显示底部listview条目
		mListView.addFooterView(mFootview);
		
		//设置监听
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			//下拉刷新
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down refresh only posts a background message; getList then picks
				// getRefreshRequestParam for this type.
				sendEmptyBackgroundMessage(MSG_BACK_REFERSH_LIST);
			}
		});
		
		//监听列表条滚动到中间的动作，用于加载更多列表
		mPullRefreshListView.setOnMiddleVisibleListener(new PullToRefreshBase.OnMiddleItemVisibleListener() {
			@Override
			public void onMiddleVisible() {
				// Every middle-visible event shows the footer and posts another load-more request.
				mFootview.setVisibility(View.VISIBLE);
				mFootview.setStatus(LoadMoreFtView.LOAD);
				sendEmptyBackgroundMessage(MSG_BACK_LOAD_MORE_LIST);
			}
			
		});
		
		mTvTitle.setText(getListTitle());
		
		//子布局点击
		mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {
			
			@Override
			public void onTipLayoutClick(int btnId) {
				switch(btnId){
				case R.id.layout_load_faile: //重新加载
					// Tapping the failure view goes back to the loading state before
					// requesting again. STATE_FAILED is the failure shown in handleUiMessage.
					mTlLoading.show(TipsLayout.STATE_LOADING);
					// Only the failure view's id is handled; it returns to the loading state, then
					// repeats the first-page request.
					sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
					break;
				}
			}
		});
		// The initial load uses getRequestParam, the same parameters as load-more.
		mTlLoading.show(TipsLayout.STATE_LOADING);
		sendEmptyBackgroundMessage(MSG_BACK_GET_LIST);
	}
	
	/**
	 * 设置是否可以下拉刷新
	 * @param refreshAble
	 */
	protected void setRefreshAble(boolean refreshAble){
		mPullRefreshListView.setPullToRefreshEnabled(refreshAble);
	}
	
	/**
	 * 取消列表加载更多
	 */
	protected void setLoadMoreUnable(){
		//去掉加载一页的作用
		mListView.removeFooterView(mFootview);
		// Without the footer there is no retry button, and without this listener scrolling never
		// posts MSG_BACK_LOAD_MORE_LIST.
		mPullRefreshListView.setOnMiddleVisibleListener(null);
	}
	
	/**
	 * 获取列表头标题
	 * @return
	 */
	protected abstract String getListTitle();
	
	/**
	 * 获取列表请求参数
	 * @return
	 */
	protected abstract Hashtable<String, Object> getRequestParam();
	
	/**
	 * 获取刷新列表请求参数
	 * @return
	 */
	protected abstract Hashtable<String, Object> getRefreshRequestParam();
	
	/**
	 * 获取请求地址
	 * @return
	 */
	protected abstract String getRequestUrl();
	
	/**
	 * 解析列表结果
	 * @param content
	 */
	protected abstract void parseRequestListResult(String content);
	
	/**
	 * 解析刷新列表后返回结果
	 * @param content
	 */
	protected abstract void parseRefreshRequestListResult(String content);
	
	/**
	 * 获取当前列表集
	 * @return
	 */
	protected abstract List<T> getDataList();
	
	/**
	 * 为列表设置适配器
	 */
	protected abstract void setAdapter();
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			// The back icon is the only click this method handles; subclasses that override
			// onClick must call it to keep back navigation.
			super.finishAnimationActivity();
			break;
		}
	}
	
	/**
	 * type is one of the three MSG_BACK_* codes and is carried into the callback, so each reply
	 * maps to its own UI code. For example, MSG_BACK_REFERSH_LIST builds its request from
	 * getRefreshRequestParam, and a good reply becomes MSG_UI_REFERSH_LIST_SUCCESS.
	 */
	protected void getList(final int type){
		Hashtable<String, Object> request = null;
		if (type==MSG_BACK_REFERSH_LIST) {
			request = getRefreshRequestParam();
		}else {
			request = getRequestParam();
		}
		// 用此url请求数据
		AsyncHttpTask.<String>post(getRequestUrl(), request, new HttpHandler<String>("", String.class) {
			
			@Override
			public void onFinish(String result, HttpError error) {
				// On error the message carries the reason from HttpErrorHelper, not the body, so
				// failure cases in handleUiMessage never parse it.
				if(HttpErrorHelper.isRequestError(result, error)) {
					Message failedMessage = new Message();
					if (type == MSG_BACK_GET_LIST) {
						failedMessage.what = MSG_UI_GET_LIST_FAILED;
					}else if (type == MSG_BACK_LOAD_MORE_LIST) {
						failedMessage.what = MSG_UI_LOAD_MORE_LIST_FAILED;
					}else if (type == MSG_BACK_REFERSH_LIST) {
						failedMessage.what = MSG_UI_REFERSH_LIST_FAILED;
					}
					failedMessage.obj = HttpErrorHelper.getRequestErrorReason(BaseListActivity.this, result, error);
					sendUiMessage(failedMessage);
				} else {
					//处理结果
					String data = StringUtil.isEmpty(result) ? "" : result;
					
					Message message = new Message();
					message.obj = data;
					if (type == MSG_BACK_GET_LIST) {
						message.what = MSG_UI_GET_LIST_SUCCESS;
					}else if (type == MSG_BACK_LOAD_MORE_LIST) {
						message.what = MSG_UI_LOAD_MORE_LIST_SUCCESS;
					}else if (type == MSG_BACK_REFERSH_LIST) {
						message.what = MSG_UI_REFERSH_LIST_SUCCESS;
					}
					sendUiMessage(message);
				}
			}
		}, false, false,true);
	}

	@Override
	public void handleBackgroundMessage(Message msg) {
		// Every code maps to getList with the same value, so the request type passes through the
		// worker unchanged; unknown codes are ignored.
		switch (msg.what) {
		case MSG_BACK_GET_LIST:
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
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		case MSG_UI_GET_LIST_SUCCESS:
			// The page counter rises before parsing, so the subclass parser already sees the count
			// that includes this page.
			mCurPageIndex ++ ;
			parseRequestListResult(msg.obj.toString());
			mTlLoading.hide();
			// setAdapter runs after each successful load, refresh or load-more; the subclass
			// decides whether to create or reuse the adapter.
			setAdapter();
			break;
		case MSG_UI_LOAD_MORE_LIST_SUCCESS:
			mCurPageIndex ++ ;
			parseRequestListResult(msg.obj.toString());
			// onRefreshComplete is called here too, ending any refresh indicator left running
			// while the page loaded.
			mPullRefreshListView.onRefreshComplete();
			setAdapter();
			// Footer states used here: LOAD, FINISH after a successful load, BAD after a failure,
			// which offers a retry.
			mFootview.setStatus(LoadMoreFtView.FINISH);
			break;
		case MSG_UI_LOAD_MORE_LIST_FAILED:
			mPullRefreshListView.onRefreshComplete();
			// BAD lets the footer offer the retry path set up in initViewData.
			mFootview.setStatus(LoadMoreFtView.BAD);
			break;
		case MSG_UI_REFERSH_LIST_SUCCESS:
			//刷新之后重置分页编号，满一页时变成1
			mCurPageIndex = 0;
			mPullRefreshListView.onRefreshComplete();
			parseRefreshRequestListResult(msg.obj.toString());
			if(getDataList().size() >= Config.DEFAULT_PAGE_SIZE && mCurPageIndex==0){
				mCurPageIndex++;
			}
			setAdapter();
			break;
		case MSG_UI_REFERSH_LIST_FAILED:
			mPullRefreshListView.onRefreshComplete();
			// A failed refresh keeps the current list and page counter and only shows a toast.
			showToast(R.string.common_text_refresh_failed);
			break;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed only when it still exists and is showing, then the reference is
		// cleared.
		if(null!=mLoadingDialog&&mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog=null;
		}
	}
}
