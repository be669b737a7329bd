/*
 * Lists the categories returned by Category/categoryList so the user can pick shop categories,
 * with at most three selected across top-level and child categories. BaseListActivity drives the
 * loading: it fills mDataList through parseRequestListResult and displays it through setAdapter,
 * with refresh and load-more turned off. Tapping a category that has children opens a
 * MultiCategoryDialog whose result replaces that category's children, while tapping a leaf toggles
 * its own selection. The iv_add button gathers every selected entry and returns the list in the
 * "category" extra with RESULT_OK.
 */
package com.selnorex.ui.activity.shop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.com.ixnetix.zs.R;

import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.CategoryAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.MultiCategoryDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ShopAddSelectCategoryActivity extends BaseListActivity<CategoryEnitity> {

	private List<CategoryEnitity> mDataList;
	private CategoryAdapter mAdapter;
	private ImageView iv_send;

	/**
	 * Read from the "multi" intent extra; here it only decides whether the confirm button is made
	 * visible.
	 */
	private boolean mIsMulti = false;

	@Override
	protected void initViewData() {
		// Created before super.initViewData so that getDataList never returns null.
		if (mDataList == null) {
			mDataList = new ArrayList<CategoryEnitity>();
		}
		mIsMulti = getIntent().getBooleanExtra("multi", false);
		super.initViewData();
		iv_send = (ImageView) findViewById(R.id.iv_add);
		iv_send.setImageResource(R.drawable.ic_menu_select);
		iv_send.setOnClickListener(this);
		if (mIsMulti) {
			iv_send.setVisibility(View.VISIBLE);
		}
		setRefreshAble(false);
		setLoadMoreUnable();
		mListView.setBackgroundResource(R.drawable.bg_common);
	}

	@Override
	protected String getRequestUrl() {
		return "Category/categoryList";
	}

	@Override
	protected Hashtable getRequestParam() {
		return new Hashtable();
	}

	@Override
	protected Hashtable getRefreshRequestParam() {
		return new Hashtable();
	}

	@Override
	protected void parseRequestListResult(String result) {
		// Parsed categories are appended to the existing list rather than replacing it.
		mDataList.addAll(HttpParseHelper.getInstance().parseCategoryList(result));
	}

	@Override
	protected void parseRefreshRequestListResult(String result) {

	}

	@Override
	protected List getDataList() {
		return mDataList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			super.finishAnimationActivity();
			break;
		case R.id.iv_add:
			ArrayList<CategoryEnitity> select = new ArrayList<CategoryEnitity>();
			// A selected top-level entry is added as a whole; its children are examined only when
			// the parent itself is not selected.
			for (int i = 0; i < mDataList.size(); i++) {
				if (mDataList.get(i).isSelect()) {
					select.add(mDataList.get(i));
				} else {
					if (mDataList.get(i).getChildCategory() != null && mDataList.get(i).getChildCategory().size() > 0) {
						for (int j = 0; j < (mDataList.get(i).getChildCategory().size()); j++) {
							if (mDataList.get(i).getChildCategory().get(j).isSelect()) {
								select.add(mDataList.get(i).getChildCategory().get(j));
							}
						}
					}
				}
			}
			// With nothing selected, a toast is shown and the screen stays open.
			if (select.size() == 0) {
				showToast("请选择店铺分类");
			} else {
				Intent it = new Intent();
				it.putExtra("category", select);
				setResult(RESULT_OK, it);
				finish();
			}
			break;
		}
	}

	@Override
	protected String getListTitle() {
		return "选择分类";
	}

	@Override
	protected void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new CategoryAdapter(this, mDataList);
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift adapter positions, so they are subtracted to index into mDataList.
		final int pos = position - mListView.getHeaderViewsCount();
		List<CategoryEnitity> category = new ArrayList<CategoryEnitity>();
		if (mDataList.get(pos).getChildCategory() != null && mDataList.get(pos).getChildCategory().size() > 0) {
			// The dialog receives the current selection total from booleanCheckThree along with
			// the category's children.
			dialog = new MultiCategoryDialog(this, mDataList.get(pos).getChildCategory(), booleanCheckThree(), new IPopChooseListener() {

				/**
				 * @param postion
				 *            选择列表位置
				 * @param result
				 *            已选项列表数组
				 */
				@SuppressWarnings("unchecked")
				@Override
				public void getPopChooseResult(int postion, Object result) {
					// The list returned by the dialog replaces the parent's child list wholesale.
					List<CategoryEnitity> selectList = (List<CategoryEnitity>) result;
					CategoryEnitity enitity = mDataList.get(pos);
					enitity.setChildCategory(selectList);
					mDataList.set(pos, enitity);
					mAdapter.notifyDataSetChanged();
				}

			});
			dialog.show();
		} else {

			// Deselecting is always allowed, but selecting is refused once booleanCheckThree
			// already reports 3.
			if (mDataList.get(pos).isSelect()) {
				mDataList.get(pos).setSelect(!mDataList.get(pos).isSelect());
				mAdapter.notifyDataSetChanged();
			} else {
				if (booleanCheckThree() == 3) {
					showToast("最多只能选中三个分类！");
				} else {
					mDataList.get(pos).setSelect(!mDataList.get(pos).isSelect());
					mAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	MultiCategoryDialog dialog;

	/**
	 * 统计已选中的分类数量（含子分类）
	 */
	public int booleanCheckThree() {
		// Counts selected top-level entries plus selected children of every entry, whether or not
		// the parent is selected. For example, one selected parent and two selected children of
		// another parent give 3.
		int i = 0;
		for (CategoryEnitity dto : mDataList) {
			if (dto.isSelect()) {
				i++;
			}
		}
		for (CategoryEnitity dto : mDataList) {
			if (dto.getChildCategory() != null && dto.getChildCategory().size() > 0) {
				for (CategoryEnitity dtos : dto.getChildCategory()) {
					if (dtos.isSelect()) {
						i++;
					}
				}
			}
		}
		return i;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
