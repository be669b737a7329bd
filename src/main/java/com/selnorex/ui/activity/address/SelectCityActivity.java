/*
 * Second step of the address picker: lists the cities of the province whose code arrives in the
 * "code" extra, and returns the chosen city code plus an area code to the caller. A city with no
 * sub-regions returns at once with area code "-1". Otherwise SelectAreaActivity opens under
 * request 1, and its "code" result becomes the area code. The back button finishes without setting
 * a result.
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
import com.framework.util.StringUtil;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.logic.business.AddressHelper;
import com.selnorex.ui.adapter.SelectAreaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择市界面
 */
public class SelectCityActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mLvCommon;
    private SelectAreaAdapter mAdapter;
    /**
     * Filled once in initData from AddressHelper and handed to the adapter as is, with no header,
     * so a clicked position is used directly as an index.
     */
    private List<RegionEnitity> mDataList;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private String mProvCode;
    /**
     * Kept while the area screen is open, so onActivityResult can return it together with the area
     * code.
     */
    private String mSelectCityCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        setStatusBarTint(this);
        initNavigation();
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
        mTvTitle.setText("选择城市");
        mProvCode = getIntent().getStringExtra("code");
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.addAll(AddressHelper.getInstance().getAllCityInProv(this, mProvCode));
        setAdapter();
    }

    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new SelectAreaAdapter(mDataList);
            mLvCommon.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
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
        mSelectCityCode = mDataList.get(position).getId();
        // The number of child regions under the chosen city; zero means the area step is skipped.
        int count = AddressHelper.getInstance().getCitysCount(this, mSelectCityCode);
        if (count == 0) {
            Intent it = new Intent();
            it.putExtra("areacode", "-1");
            it.putExtra("citycode", mSelectCityCode);
            setResult(RESULT_OK, it);
            super.finishAnimationActivity();
        } else {
            Intent it = new Intent(this, SelectAreaActivity.class);
            it.putExtra("code", mSelectCityCode);
            // Request code 1 is the only one onActivityResult acts on.
            super.startAnimationActivityForResult(it, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored, and this screen stays open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String code = data.getStringExtra("code");
            // An empty code finishes without a result.
            if (StringUtil.isEmpty(code)) {
                super.finishAnimationActivity();
                return;
            }
            Intent it = new Intent();
            it.putExtra("areacode", code);
            it.putExtra("citycode", mSelectCityCode);
            setResult(RESULT_OK, it);
            super.finishAnimationActivity();
        }
    }
}
