/*
 * Lets the user pick a city, either from a server-supplied list or from the device's current
 * location, then broadcasts the choice and finishes. onCreate wires the views, starts the region
 * request and starts AMap location updates. The request callback keeps only open regions and
 * builds a pinyin-sorted city list with a first-letter index. It then posts a message, and
 * handleUiMessage turns that message into the adapter binding. Location results fill the header
 * row, and onItemClick checks that text against the loaded list.
 */
package com.selnorex.ui.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.framework.base.BaseWorkerFragmentActivity;
import com.framework.network.AsyncHttpTask;
import com.framework.network.HttpError;
import com.framework.network.HttpHandler;
import com.framework.util.CharacterParser;
import com.framework.util.PinyinComparator;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.CityEnitity;
import com.selnorex.data.enitity.RegionEnitity;
import com.selnorex.logic.broadcast.BroadcastAction;
import com.selnorex.logic.business.HttpErrorHelper;
import com.selnorex.logic.business.HttpParseHelper;
import com.selnorex.logic.listener.ITipsLayoutListener;
import com.selnorex.ui.adapter.SelectCityAdapter;
import com.selnorex.ui.widget.custom.MyLetterListView;
import com.selnorex.ui.widget.custom.TipsLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The activity is its own item-click, letter-index and location listener, so all three callbacks
 * share the fields below.
 */
public class ChangeCityActivity extends BaseWorkerFragmentActivity implements AdapterView.OnItemClickListener,
        MyLetterListView.OnTouchingLetterChangedListener, AMapLocationListener {

    /**
     * Message codes posted from getCityList's callback and consumed by handleUiMessage.
     */
    private static final int MSG_UI_GET_CITY_SUCCESS = 0x01;
    private static final int MSG_UI_GET_CITY_FAILED = 0x02;
    private ImageView iv_back;
    private TextView tv_title;
    private MyLetterListView lv_letter;
    private ListView lv_city;
    private View mHeadView;
    private SelectCityAdapter mAdapter;
    /**
     * The sorted cities shown under the header row. parseNameSort assigns a new list whenever it
     * has data, while setAdapter passes the list to the adapter only when it creates the adapter.
     */
    private ArrayList<CityEnitity> mCityNameList = new ArrayList<>();
    private TextView tv_position;
    private String mSections[];// 存放存在的汉语拼音首字母
    /**
     * Maps each sort key (a letter or "#") to the index of its first city in mCityNameList;
     * onTouchingLetterChanged reads it.
     */
    private HashMap<String, Integer> mAlphaIndexer = new HashMap<>();
    private TipsLayout mTlLoading;
    /**
     * The city passed in under the "city" extra and handed to the adapter; it becomes null when
     * the extra is absent.
     */
    private String mCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        setStatusBarTint(this);
        initNavigation();
        initView();
        initData();
        // 获取定位
        getLocation();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(this);
        mTlLoading = (TipsLayout) findViewById(R.id.tl_loading);
        // Inflated with no parent and added as a list header, so it takes ListView position 0 and
        // every city is shifted by getHeaderViewsCount.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_location_head, null);
        tv_position = (TextView) mHeadView.findViewById(R.id.tv_position);
        lv_city = (ListView) findViewById(R.id.lv_city);
        lv_city.addHeaderView(mHeadView);
        lv_letter = (MyLetterListView) findViewById(R.id.lv_letter);

        lv_city.setOnItemClickListener(this);
        lv_letter.setOnTouchingLetterChangedListener(this);

        // Only the failure view's button is handled: it returns the overlay to the loading state
        // and repeats the request, whose callback again posts a success or failure message.
        mTlLoading.setITipsLayoutListener(new ITipsLayoutListener() {
            @Override
            public void onTipLayoutClick(int btnId) {
                switch (btnId) {
                    case R.id.layout_load_faile:
                        mTlLoading.show(TipsLayout.STATE_LOADING);
                        getCityList();
                        break;
                }
            }
        });
    }

    private void initData() {
        mCity = getIntent().getStringExtra("city");
        tv_title.setText("选择城市");
        // The loading overlay stays up until handleUiMessage hides it or switches it to the failed
        // state.
        mTlLoading.show(TipsLayout.STATE_LOADING);
        getCityList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                super.finishAnimationActivity();
                break;
        }
    }

    /**
     * Creates the adapter on the first call only; later calls just refresh the list it already
     * holds.
     */
    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new SelectCityAdapter(ChangeCityActivity.this, mCityNameList, mCity);
            lv_city.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created in getLocation during onCreate and released in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the location header; every other position is a city row.
        if (position == 0) {
            // Ignores clicks while the header still shows the in-progress or failure text set by
            // getLocation and onLocationChanged, so only a real located name goes on.
            if (!"正在获取位置".equals("" + tv_position.getText()) &&
                    !"位置获取失败".equals("" + tv_position.getText())) {
                boolean isLocation = false;
                String locationCity = "" + tv_position.getText();
                // onLocationChanged removes a trailing 市 from the located name, so each entry is
                // also tried with 市 appended. For example, a located "X市" shown as "X" matches a
                // list entry "X市".
                for (CityEnitity enitity : mCityNameList) {
                    if (locationCity.equals(enitity.getCityName()) || (locationCity + "市").equals(enitity.getCityName())) {
                        isLocation = true;
                    }
                }
                if (!isLocation) {
                    showToast("抱歉，该城市尚未开放");
                } else {
                    Intent it = new Intent(BroadcastAction.ACTION_UPDATE_CITY_SUCCESS);
                    // Sends the header's text, not the matched list name, so a suffixed entry is
                    // reported without its 市.
                    it.putExtra("city", "" + tv_position.getText());
                    sendBroadcast(it);
                    finishAnimationActivity();
                }
            }
        } else {
            // Subtracts the header count to turn a ListView position into a list index; position 1
            // becomes index 0.
            CityEnitity cityModel = mAdapter.getItem(position - lv_city.getHeaderViewsCount());
            if (cityModel != null && !StringUtil.isEmpty(cityModel.getCityName())) {
                Intent it = new Intent(BroadcastAction.ACTION_UPDATE_CITY_SUCCESS);
                it.putExtra("city", cityModel.getCityName());
                sendBroadcast(it);
                finishAnimationActivity();
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters that have no cities have no index entry, and touching them does nothing.
        if (mAlphaIndexer.get(s) != null) {
            int position = mAlphaIndexer.get(s);
            // The indexer holds positions in mCityNameList, not ListView positions, so the header
            // row is added to land on the first city of that letter.
            lv_city.setSelection(position + lv_city.getHeaderViewsCount());
        }
    }

    private void getCityList() {
        String url = "https://user.m.mall.example/Shop/System/region";
        Hashtable<String, Object> paramMap = new Hashtable<>();

        // The callback parses and sorts before it posts, so parseNameSort has finished before
        // handleUiMessage binds the adapter.
        AsyncHttpTask.post(url, paramMap, new HttpHandler<String>("", String.class) {

            @Override
            public void onFinish(String data, HttpError error) {
                if (HttpErrorHelper.isRequestError(data, error)) {
                    Message msg = new Message();
                    msg.what = MSG_UI_GET_CITY_FAILED;
                    msg.obj = HttpErrorHelper.getRequestErrorReason(ChangeCityActivity.this, data, error);
                    sendUiMessage(msg);
                } else {
                    List<RegionEnitity> temp = HttpParseHelper.getInstance().parseRegionList(data);
                    List<RegionEnitity> regionList = new ArrayList<>();
                    for (int i = 0; i < temp.size(); i++) {
                        // Only regions flagged open (1) are listed. If none are, parseNameSort
                        // returns early, but the success message is still posted.
                        if (temp.get(i).getIs_open() == 1) {
                            regionList.add(temp.get(i));
                        }
                    }
                    parseNameSort(regionList);
                    Message msg = new Message();
                    msg.what = MSG_UI_GET_CITY_SUCCESS;
                    msg.obj = data;
                    sendUiMessage(msg);
                }
            }
        }, false, false, true);
    }

    /**
     * Builds mCityNameList and the letter index from the regions. With a null or empty list it
     * returns at once and keeps the old values, at first an empty list.
     */
    private void parseNameSort(List<RegionEnitity> regionList) {
        if (regionList == null || regionList.size() == 0) return;
        CharacterParser characterParser = new CharacterParser();
        mCityNameList = new ArrayList<>();
        for (int i = 0; i < regionList.size(); i++) {
            CityEnitity enitity = new CityEnitity();
            enitity.setCityName(regionList.get(i).getRegion_name());
            // The first character of the name's pinyin, upper-cased, becomes the sort key;
            // anything outside A–Z is grouped under "#".
            String pinyin = characterParser.getSelling(regionList.get(i).getRegion_name());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                enitity.setNameSort(sortString.toUpperCase());
            } else {
                enitity.setNameSort("#");
            }
            mCityNameList.add(enitity);
        }

        // Sorting before indexing is required, because the loop below records only where each key
        // first appears, and that is correct only when equal keys sit next to each other.
        Collections.sort(mCityNameList, new PinyinComparator());

        // Sized to the whole list, but only the slots where a new key starts get a value; the rest
        // stay null. For example, keys A, A, B give mAlphaIndexer {A=0, B=2} and mSections [A,
        // null, B].
        mSections = new String[mCityNameList.size()];
        mAlphaIndexer = new HashMap<>();

        for (int i = 0; i < mCityNameList.size(); i++) {
            String currentStr = mCityNameList.get(i).getNameSort();
            // The space used before index 0 never equals a letter or "#", so the first city always
            // starts a section.
            String previewStr = (i - 1) >= 0 ? mCityNameList.get(i - 1).getNameSort() : " ";
            if (!previewStr.equals(currentStr)) {
                String name = mCityNameList.get(i).getNameSort();
                mAlphaIndexer.put(name, i);
                mSections[i] = name;
            }
        }
    }

    private void getLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);

        mLocationOption = new AMapLocationClientOption();
        // Asks for high-accuracy, repeating updates that carry an address and refuse mock
        // locations. The address is what onLocationChanged reads the province, district and city
        // from.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(1000000000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        // The placeholder stays until the first location callback replaces it, and onItemClick
        // ignores header clicks while it shows.
        tv_position.setText("正在获取位置");
    }

    @Override
    public void handleUiMessage(android.os.Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case MSG_UI_GET_CITY_SUCCESS:
                mTlLoading.hide();
                setAdapter();
                break;

            // The failed state shows the retry button handled in initView.
            case MSG_UI_GET_CITY_FAILED:
                Log.e("cjlcjl", "获取城市出错");
                mTlLoading.show(TipsLayout.STATE_FAILED);
                break;

        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // 解析定位结果，
            if (amapLocation.getErrorCode() == 0) {
                // Coordinates, province and district go to the shared AppDataCache singleton for
                // use outside this screen.
                AppDataCache.getInstance().setLongitude(amapLocation.getLongitude());
                AppDataCache.getInstance().setLatitude(amapLocation.getLatitude());

                String prov = amapLocation.getProvince();
                String area = amapLocation.getDistrict();
                // Drops 省 from the province name before caching it.
                if (prov.contains("省")) {
                    prov = prov.replace("省", "");
                }
                AppDataCache.getInstance().setProv(prov);
                AppDataCache.getInstance().setArea(area);

                String city = amapLocation.getCity();

                // Strips one trailing 市 so the header shows the bare city name; onItemClick adds
                // the suffix back when matching.
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - 1);
                }

                Log.e("cjlcjl", amapLocation.getCity() + amapLocation.getLongitude() + amapLocation.getLatitude());
                Log.e("tag", amapLocation.getCity() + amapLocation.getLongitude() + amapLocation.getLatitude());
                tv_position.setText(city);

            } else {
                // 定位失败
                Log.e("cjlcjl", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                Log.e("tag", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                tv_position.setText("位置获取失败");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on getLocation having created the client during onCreate; stops updates first,
        // then releases the client.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

}
