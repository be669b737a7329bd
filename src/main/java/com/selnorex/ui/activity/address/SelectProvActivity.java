/*
 * First step of the address picker: lists every province and chains to SelectCityActivity, which
 * may in turn chain to SelectAreaActivity. It returns the province, city and area codes, a
 * readable address from AddressHelper, and a combined id. A province with no cities returns at
 * once with "-1" for both city and area. Otherwise the city step's result is rebuilt here with the
 * remembered province code added.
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
 * 选择格式化地址界面
 */
public class SelectProvActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mLvCommon;
    private SelectAreaAdapter mAdapter;
    private List<RegionEnitity> mDataList;
    private TextView mTvTitle;
    private ImageView mIvBack;
    /**
     * Set on click and read again in onActivityResult once the city step returns.
     */
    private String mSelectProvCode;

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
        mTvTitle.setText("选择省份");
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.addAll(AddressHelper.getInstance().getAllProvince(this));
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
        mSelectProvCode = mDataList.get(position).getId();
        // Zero child regions means the city step is skipped entirely.
        int count = AddressHelper.getInstance().getCitysCount(this, mSelectProvCode);
        if (count == 0) {
            Intent it = new Intent();
            it.putExtra("areacode", "-1");
            it.putExtra("citycode", "-1");
            it.putExtra("provcode", mSelectProvCode);
            // getAddress receives "-1" for the missing levels, the same placeholders put in the
            // extras.
            it.putExtra("address", AddressHelper.getInstance().getAddress(this, mSelectProvCode, "-1", "-1"));
            // The combined id joins the province, city and area codes with two spaces each; a
            // province "P" with no cities gives "P  -1  -1".
            it.putExtra("addressId", mSelectProvCode + "  " + "-1" + "  " + "-1");
            setResult(RESULT_OK, it);
            super.finishAnimationActivity();
        } else {
            Intent it = new Intent(this, SelectCityActivity.class);
            it.putExtra("code", mSelectProvCode);
            super.startAnimationActivityForResult(it, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request 1 are handled; anything else leaves this picker open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String areacode = data.getStringExtra("areacode");
            String citycode = data.getStringExtra("citycode");
            // An empty code finishes without a result.
            if (StringUtil.isEmpty(areacode) || StringUtil.isEmpty(citycode)) {
                super.finishAnimationActivity();
                return;
            }
            Intent it = new Intent();
            it.putExtra("areacode", areacode);
            it.putExtra("citycode", citycode);
            it.putExtra("provcode", mSelectProvCode);
            // An area code of "-1", returned by a city without areas, passes the emptiness check,
            // so an id such as "P  C  -1" can result.
            it.putExtra("addressId", mSelectProvCode + "  " + citycode + "  " + areacode);
            it.putExtra("address", AddressHelper.getInstance().getAddress(this, mSelectProvCode, citycode, areacode));
            setResult(RESULT_OK, it);
            super.finishAnimationActivity();
        }
    }
}
