/*
 * Shows the category list fetched once from the category endpoint in a list that cannot be
 * refreshed or paged. A tap opens MenuOtherActivity straight away for a category with no children.
 * For a category with children it first shows a popup: the first choice opens the parent category
 * and each later choice opens one child. The list is shared by reference with the adapter, so
 * parsing into it and then calling setAdapter is what shows new rows.
 */
package com.selnorex.ui.activity.category;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixnetix.zs.R;

import com.framework.util.ScreenUtil;
import com.selnorex.data.enitity.CategoryEnitity;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.IPopChooseListener;
import com.selnorex.ui.adapter.CategoryAdapter;
import com.selnorex.ui.base.BaseListActivity;
import com.selnorex.ui.widget.popup.CategoryPopupWindow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CategoryActivity extends BaseListActivity<CategoryEnitity> {
    private List<CategoryEnitity> mDataList;
    private CategoryAdapter mAdapter;

    @Override
    protected void initViewData() {
        // The list is created before the base initialisation runs, so getDataList and setAdapter
        // never see null if the base class calls them from there.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        super.initViewData();
        setRefreshAble(false);
        setLoadMoreUnable();
        mListView.setBackgroundResource(R.drawable.bg_common);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int posi, long id) {
        // The click position counts any list headers, so the header count is subtracted to get the
        // data index; with one header, a tap at position 3 reads item 2.
        final int pos = posi-mListView.getHeaderViewsCount();
        final List<CategoryEnitity> childList = mDataList.get(pos).getChildCategory();
        // A null or empty child list counts as a leaf, so no popup is shown.
        if (childList == null || childList.size() == 0) {
            Intent it = new Intent(this, MenuOtherActivity.class);
            it.putExtra("title",mDataList.get(pos).getCategory_name());
            it.putExtra("category",mDataList.get(pos).getId());
            startActivity(it);
        } else {
            // The popup's labels are one extra first entry followed by each child's name, so child
            // i appears at popup position i + 1.
            List<String> temp = new ArrayList<>();
            temp.add("全部");
            for (int i=0;i<childList.size();i++) {
                temp.add(childList.get(i).getCategory_name());
            }
            CategoryPopupWindow mSortPopwindow = new CategoryPopupWindow(this, new IPopChooseListener() {
                @Override
                public void getPopChooseResult(int postion, Object result) {
                    // Position 0 is the extra entry and reopens the tapped parent; any other
                    // position maps back to a child, so position 2 opens childList.get(1).
                    if (postion == 0) {
                        Intent it = new Intent(CategoryActivity.this, MenuOtherActivity.class);
                        it.putExtra("title",mDataList.get(pos).getCategory_name());
                        it.putExtra("category",mDataList.get(pos).getId());
                        startActivity(it);
                    } else {
                        Intent it = new Intent(CategoryActivity.this, MenuOtherActivity.class);
                        it.putExtra("title",childList.get(postion-1).getCategory_name());
                        it.putExtra("category",childList.get(postion-1).getId());
                        startActivity(it);
                    }
                }
            },temp);
            // The popup hangs below the back button, shifted down by 16dp converted to pixels for
            // the screen.
            mSortPopwindow.showAsDropDown(mIvBack, 0, ScreenUtil.dip2px(16.0F));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    protected String getListTitle() {
        return "分类";
    }

    @Override
    protected void setAdapter() {
        // The adapter is built once around mDataList; later calls only tell it the shared list has
        // changed.
        if (mAdapter == null) {
            mAdapter = new CategoryAdapter(this,mDataList);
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
        // The request carries no page or other parameters because the whole category list comes in
        // one response.
        return new Hashtable();
    }

    @Override
    protected Hashtable getRefreshRequestParam() {
        return new Hashtable();
    }

    @Override
    protected void parseRequestListResult(String result) {
        mDataList.addAll(HttpParseHelper.getInstance().parseCategoryList(result));
    }

    @Override
    protected void parseRefreshRequestListResult(String result) {

    }


}
