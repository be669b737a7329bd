/*
 * Lists the areas of one city and returns the one the user taps. The caller passes the city code
 * as the "code" extra, and AddressHelper supplies the areas. The same list backs the adapter, and
 * a tap sends that area's id back under "code" with RESULT_OK. Pressing back finishes without
 * setting a result.
 */
package com.selnorex.ui.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.framework.base.BaseFragmentActivity;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.ui.adapter.SelectAreaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区界面
 */
public class SelectAreaActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mLvCommon;
    private SelectAreaAdapter mAdapter;
    /**
     * Shared with the adapter, so the positions reported to onItemClick index this list directly.
     */
    private List<RegionEnitity> mDataList = new ArrayList<>();
    private TextView mTvTitle;
    private ImageView mIvBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        setStatusBarTint(this);
        initNavigation();
        // initView must run before initData, because initData uses the views that initView looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvCommon = (ListView) findViewById(R.id.lv_common);
        mLvCommon.setOnItemClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void initData() {
        mTvTitle.setText("选择区县");
        // The "code" extra names the city; the areas returned for it are appended to the list the
        // adapter will read.
        mDataList.addAll(AddressHelper.getInstance().getAllAreaInCity(this, getIntent().getStringExtra("code")));
        mAdapter = new SelectAreaAdapter(mDataList);
        mLvCommon.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                super.finishAnimationActivity();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent();
        // Uses the same extra key as the input, but it now holds the chosen area's id instead of
        // the city code.
        it.putExtra("code", mDataList.get(position).getId());
        setResult(RESULT_OK, it);
        super.finishAnimationActivity();
    }
}
