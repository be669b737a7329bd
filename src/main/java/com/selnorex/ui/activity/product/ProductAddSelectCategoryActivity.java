/*
 * Shows the category list fetched from Category/categoryList and returns the user's pick to the
 * caller. Tapping a category with no children returns it at once as the "category" extra with
 * RESULT_OK. A category with children opens a popup of child names, and the chosen child is
 * returned the same way. Refresh and load-more are turned off.
 */
package com.selnorex.ui.activity.product;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.CategoryAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.popup.CategoryPopupWindow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProductAddSelectCategoryActivity extends BaseListActivity<CategoryEnitity> {

	private List<CategoryEnitity> mDataList;
	private CategoryAdapter mAdapter;
	
	@Override
	protected void initViewData() {
		// The list is created before super.initViewData() so that getDataList and setAdapter never
		// hand out a null list.
		if(mDataList == null)
			mDataList = new ArrayList<CategoryEnitity>();
		super.initViewData();
		setRefreshAble(false);
		setLoadMoreUnable();
		mListView.setBackgroundResource(R.drawable.bg_common);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// List positions include header rows, so the header count is subtracted to index
		// mDataList.
		final int pos = position - mListView.getHeaderViewsCount();
		final List<CategoryEnitity> childList = mDataList.get(pos).getChildCategory();
		if(childList == null || childList.size() == 0){
			Intent it = new Intent();
			it.putExtra("category", mDataList.get(pos));
			setResult(RESULT_OK, it);
			finish();
		}else{
			// Names are kept in childList order, so the index chosen in the popup maps straight
			// back to a child.
			final List<String> temp = new ArrayList<String>();
			for(int i=0 ;i<childList.size() ;i++){
				temp.add(childList.get(i).getCategory_name());
			}
			CategoryPopupWindow mSortPopwindow = new CategoryPopupWindow(ProductAddSelectCategoryActivity.this, new IPopChooseListener() {
				@Override
				public void getPopChooseResult(int childpostion ,Object object) {
					Intent it = new Intent();
					it.putExtra("category", mDataList.get(pos).getChildCategory().get(childpostion));
					setResult(RESULT_OK, it);
					finish();
				}
			}, temp);
			// The popup opens under the back button with no offset.
			mSortPopwindow.showAsDropDown(mIvBack, 0,0);
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	@Override
	protected String getListTitle() {
		return "选择分类";
	}

	@Override
	protected void setAdapter() {
		if(mAdapter == null){
			mAdapter =new  CategoryAdapter(ProductAddSelectCategoryActivity.this,mDataList);
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	protected String getRequestUrl() {
		return "Category/categoryList";
	}

	@Override
	protected Hashtable getRequestParam() {
		return new Hashtable<String, Object>();
	}

	@Override
	protected Hashtable getRefreshRequestParam() {
		return new Hashtable<String ,Object>();
	}

	@Override
	protected void parseRequestListResult(String result) {
		// Results are appended and never cleared; refresh is off, so the refresh parser below is
		// left empty.
		mDataList.addAll(HttpParseHelper.getInstance().parseCategoryList(result));
	}

	@Override
	protected void parseRefreshRequestListResult(String result) {
	}

}
