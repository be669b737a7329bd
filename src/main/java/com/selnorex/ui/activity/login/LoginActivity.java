/*
 * Hosts login and register pages in a two-page ViewPager and keeps the tab buttons, the title and
 * the shown page in step. Tab taps, swipes and startup all go through switchTab, which records the
 * shown page in mCurIndex and skips a repeat of the current one.
 */
package com.selnorex.ui.activity.login;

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

public class LoginActivity extends BaseWorkerFragmentActivity {

	private ImageView iv_back;

	private TextView tv_title;

	/**
	 * 登录
	 */
	private TextView tv_login;

	/**
	 * 注册
	 */
	private TextView tv_register;

	private ViewPager mViewPager;

	/**
	 * Set to -1 so the first switchTab(0) from initData is not skipped as already selected.
	 */
	private int mCurIndex = -1;

	private ViewPageAdapter mPagerAdapter;

	private LoginFragment mLoginFragment;

	private RegisterFragment mRegisterFragment;

	private ArrayList<Fragment> fragments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setStatusBarTint(this);
		initView();
		initData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back.setOnClickListener(this);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		mViewPager = (ViewPager) findViewById(R.id.vp_login);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		mLoginFragment = new LoginFragment();
		mRegisterFragment = new RegisterFragment();
		fragments.add(mLoginFragment);
		fragments.add(mRegisterFragment);
		// Keeps both pages alive off screen, so neither fragment is destroyed while the other is
		// shown.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mPagerAdapter = new ViewPageAdapter(getSupportFragmentManager());
		mPagerAdapter.setFragments(fragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// switchTab sets mCurIndex before calling setCurrentItem, so the selection event
				// this causes is skipped here and switchTab does not run twice.
				if (index != mCurIndex) {
					switchTab(index);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void initData() {
		tv_title.setText("登陆");
		switchTab(0);
	}

	/**
	 * Index 0 is the login page and 1 the register page; both tab highlights and the title follow
	 * it.
	 */
	public void switchTab(int index) {
		if (mCurIndex != index) {
			mCurIndex = index;
			mViewPager.setCurrentItem(index, true);
			mPagerAdapter.notifyDataSetChanged();
			tv_login.setSelected(index == 0);
			tv_register.setSelected(index == 1);
			tv_title.setText(index == 0 ? "登陆" : "注册");
			// The register form is cleared each time its page is shown, so earlier input is not
			// kept.
			if (index == 1 && mRegisterFragment != null) {
				mRegisterFragment.clearInput();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			switchTab(0);
			break;
		case R.id.tv_register:
			switchTab(1);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
