/*
 * Lists product search results for the activity's keyword, in either a list or a grid that the
 * activity can switch between. Request parameters are built from the activity's mKeyword with
 * search type "goods", and paging requests also carry the current page. Responses come back as UI
 * messages. A first load or a load-more appends parsed products to mDataList and bumps
 * mCurPageIndex, while a refresh clears the list and resets paging. Both adapters are built lazily
 * over mDataList, and mProductGridMode decides which one is attached after each full load.
 */
package com.selnorex.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixnetix.zs.R;

import com.selnorex.app.Config;
import com.selnorex.data.enitity.ProductEnitity;
import com.selnorex.logic.business.HttpParamHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IAdapterClickListener;
import com.selnorex.ui.activity.main.ProductDetailActivity;
import com.selnorex.ui.adapter.ProductGridAdapter;
import com.selnorex.ui.adapter.ProductListAdapter;
import com.selnorex.ui.base.BaseNoTitleListFragment;
import com.selnorex.ui.widget.custom.TipsLayout;
import com.selnorex.ui.widget.pulltorefresh.LoadMoreFtView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 产品搜索结果列表
 *
 */
public class SearchResultProductFragment extends BaseNoTitleListFragment {

	private List<ProductEnitity> mDataList;
	private ProductListAdapter mListAdapter;
	private ProductGridAdapter mGridAdapter;
	/**
	 * Set by the hosting activity's toggle button; read here after each first load or refresh to
	 * pick the grid or list adapter.
	 */
	public boolean mProductGridMode=false;
	
	public static SearchResultProductFragment getInstance(Bundle bundle) {
		SearchResultProductFragment f = new SearchResultProductFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	protected void initViewData(View view) {
		if (mDataList == null) {
			mDataList = new ArrayList<ProductEnitity>();
		}
		super.initViewData(view);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Header rows shift list positions, so they are subtracted before indexing mDataList; a
		// tap on a header or beyond the data gives an out-of-range pos and is ignored.
		int pos = position - mListView.getHeaderViewsCount();
		if (pos >= 0 && pos < mDataList.size()) {
			Intent it=new Intent(getActivity(),ProductDetailActivity.class);
			it.putExtra("id", mDataList.get(pos).getId());
			startActivity(it);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}

	@Override
	public void setAdapter() {
		if(mGridAdapter==null){
			mGridAdapter = new ProductGridAdapter(mDataList, new IAdapterClickListener() {
				@Override
				public void adapterClick(int id, int position) {
					Intent it=new Intent(getActivity(),ProductDetailActivity.class);
					// Indexes mDataList by the position the grid adapter reports, not by the list
					// view position, so no header offset is removed here.
					it.putExtra("id", mDataList.get(position).getId());
					startActivity(it);
				}
			});
		}
		mListView.setAdapter(mGridAdapter);
		mGridAdapter.notifyDataSetChanged();
	}
	
	public void setLisAdapter() {
		if(mListAdapter==null){
			mListAdapter = new ProductListAdapter(mDataList);
		}
		mListView.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Shop/search";
	}

	@Override
	protected Hashtable getRequestParam() {
		Hashtable request = HttpParamHelper.getInstance().getSearchRequestParm("goods",
				((SearchResultActivity)getActivity()).mKeyword);
		// The page comes from mCurPageIndex, which each successful load increments, so the next
		// request asks for the following page.
		request.put("page", mCurPageIndex);
		return request;
	}

	@Override
	protected Hashtable getRefreshRequestParam() {
		return HttpParamHelper.getInstance().getSearchRequestParm("goods",
				((SearchResultActivity)getActivity()).mKeyword);
	}
	
	@Override
	protected void parseRequestListResult(String result) {
		mDataList.addAll(HttpParseHelper.getInstance().parseProductList(
				"returnList", result));
	}

	@Override
	protected void parseRefreshRequestListResult(String result) {
		mDataList.clear();
		mDataList.addAll(HttpParseHelper.getInstance().parseProductList(
				"returnList", result));
	}

	@Override
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GET_LIST_FAILED: {
			mTlLoading.show(TipsLayout.STATE_FAILED);
			break;
		}
		case MSG_UI_GET_LIST_SUCCESS: {
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());
			mTlLoading.hide();

			Log.e("cjlcjl","size="+mDataList.size());
			if(mProductGridMode){
				setAdapter();
			}else{
				setLisAdapter();
			}		
			break;
		}
		case MSG_UI_LOAD_MORE_LIST_SUCCESS: {
			mCurPageIndex++;
			parseRequestListResult(msg.obj.toString());
			mPullRefreshListView.onRefreshComplete();
			// The adapter in use is only notified, so the list keeps its scroll position.
			if(mProductGridMode){
				mGridAdapter.notifyDataSetChanged();
			}else{
				mListAdapter.notifyDataSetChanged();
			}		
			mFootview.setStatus(LoadMoreFtView.FINISH);
			break;
		}
		case MSG_UI_LOAD_MORE_LIST_FAILED: {
			mPullRefreshListView.onRefreshComplete();
			mFootview.setStatus(LoadMoreFtView.BAD);
			break;
		}
		case MSG_UI_REFERSH_LIST_SUCCESS: {
			// Paging restarts after a refresh; if the refreshed data holds at least
			// Config.DEFAULT_PAGE_SIZE items, the index moves to 1 so the next load-more asks for
			// the second page, while a shorter result leaves it at 0.
			mCurPageIndex = 0;	
			mPullRefreshListView.onRefreshComplete();
			parseRefreshRequestListResult(msg.obj.toString());
			if (getDataList().size() >= Config.DEFAULT_PAGE_SIZE
					&& mCurPageIndex == 0) {
				mCurPageIndex++;
			}
			if(mProductGridMode){
				setAdapter();
			}else{
				setLisAdapter();
			}
			break;
		}
		case MSG_UI_REFERSH_LIST_FAILED: {
			mPullRefreshListView.onRefreshComplete();
			showToast(R.string.common_text_refresh_failed);
			break;
		}
		default:
			break;
		}
	}
}
