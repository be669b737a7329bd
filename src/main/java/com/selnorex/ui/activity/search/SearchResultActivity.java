/*
 * Shows search results for a keyword passed in the launching intent, as two swipeable tabs:
 * products at index 0 and shops at index 1. onCreate builds the views and pager first. initData
 * then reads the "keyword" and "tab" extras and selects the starting tab. Tab clicks, page swipes
 * and the initial selection all go through switchTab, which keeps mCurIndex, the pager page, the
 * tab highlight and the layout toggle icon in step. Both result fragments read the public mKeyword
 * back when they build their search requests.
 */
package com.selnorex.ui.activity.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseWorkerFragmentActivity;
import com.selnorex.ui.adapter.ViewPageAdapter;

import java.util.ArrayList;

public class SearchResultActivity extends BaseWorkerFragmentActivity {
	private ViewPager mViewPager;
	private ViewPageAdapter mPagerAdapter;
	/**
	 * Starts at -1 so that the first switchTab call, whatever tab the intent asks for, is never
	 * skipped as a repeat.
	 */
	private int mCurIndex = -1;
	public String mKeyword;

	private ImageView iv_back,iv_category;
	private TextView  tv_title, tv_product, tv_shop;
	private ArrayList<Fragment> fragments = null;
	
	private SearchResultProductFragment mSearchResultProductFragment;
	private SearchResultShopFragment mSearchResultShopFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		setStatusBarTint(this);
		initNavigation();
		initView();
		initData();
	}

	/**
	 * 按钮事件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);

		iv_category = (ImageView) findViewById(R.id.iv_add);
		iv_category.setImageResource(R.drawable.ic_menu_category);
		iv_category.setVisibility(View.VISIBLE);
		iv_category.setOnClickListener(this);

		// tab
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		mViewPager = (ViewPager) findViewById(R.id.vp_login);
		tv_product.setOnClickListener(this);
		tv_shop.setOnClickListener(this);
		
		fragments = new ArrayList<Fragment>();
		
		mSearchResultProductFragment=new SearchResultProductFragment();
		mSearchResultShopFragment=new SearchResultShopFragment();
		fragments.add(mSearchResultProductFragment);
		fragments.add(mSearchResultShopFragment);

		// A limit equal to the page count (2) keeps both result fragments alive, so switching tabs
		// does not rebuild either list.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mPagerAdapter = new ViewPageAdapter(getSupportFragmentManager());
		mPagerAdapter.setFragments(fragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// When switchTab itself moves the pager, mCurIndex already equals the new index
				// here, so the listener does not call switchTab a second time.
				if (index != mCurIndex) {
					switchTab(index);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initData() {
		tv_title.setText("搜索结果");
		mKeyword = getIntent().getStringExtra("keyword");
		// Defaults to the product tab (0) when the extra is absent; initData must run after
		// initView because switchTab uses the pager, adapter and tab views.
		int tab = getIntent().getIntExtra("tab", 0);
		switchTab(tab);
	}

	private void switchTab(int index) {
		if (mCurIndex != index) {
			mCurIndex = index;
			mViewPager.setCurrentItem(index, true);
			mPagerAdapter.notifyDataSetChanged();
			tv_product.setSelected(index == 0);
			tv_shop.setSelected(index == 1);
			// The layout toggle only applies to product results, so it is hidden on the shop tab.
			if(mCurIndex==0){
				iv_category.setVisibility(View.VISIBLE);
			}else{
				iv_category.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// Flips the product fragment between list and grid layout and sets the icon to match
			// the layout just applied.
			if(mSearchResultProductFragment.mProductGridMode){
				mSearchResultProductFragment.mProductGridMode=false;
				mSearchResultProductFragment.setLisAdapter();
				iv_category.setImageResource(R.drawable.ic_menu_category);
			}else{
				mSearchResultProductFragment.mProductGridMode=true;
				mSearchResultProductFragment.setAdapter();
				iv_category.setImageResource(R.drawable.ic_menu_category_grid);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_product:
			switchTab(0);
			break;
		case R.id.tv_shop:
			switchTab(1);
			break;
		default:
			break;
		}
	}
}
