/*
 * Lets the user pick a point on a map and returns it to the caller as a MapEnitity in the "map"
 * extra. The map opens on a previously chosen point passed in as the "map" extra, or otherwise on
 * the cached device location. Tapping the map moves the marker and stores the coordinates at once.
 * It also starts an asynchronous reverse-geocode lookup, whose callback fills in mTitle and
 * mAddress. The confirm button reads that shared state and decides between three dialogs and a
 * direct return. The MapView's lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.selnorex.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.framework.base.BaseFragmentActivity;
import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.MapEnitity;
import com.selnorex.ui.widget.dialog.TipDialog;

import java.util.List;

/**
 * 地图选点界面
 */
public class SelectMapActivity extends BaseFragmentActivity implements View.OnClickListener,AMap.OnMapClickListener,GeocodeSearch.OnGeocodeSearchListener{

    private ImageView iv_back;
    private TextView tv_title;
    private MapView mMapView;
    private AMap aMap;
    private ImageView iv_select;
    private RelativeLayout rl_shop;
    private TextView tv_name;
    private TextView tv_location;
    /**
     * mAddress, mTitle, lat and lon are shared by the tap handler, the geocode callbacks and the
     * confirm handler. They are seeded from the passed entity, so confirming without tapping
     * returns the same point.
     */
    private String mAddress;
    private String mTitle;
    private double lat;
    private double lon;
    /**
     * Replaced in initView by the intent's "address" extra. If that extra is non-empty, confirming
     * asks whether to replace the detailed address.
     */
    private String mEditAddress = "";
    private MapEnitity mMapEnitity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map);
        setStatusBarTint(this);
        initNavigation();
        // The saved state is passed on so the MapView can restore itself.
        initView(savedInstanceState);

    }
    private void initView(Bundle savedInstanceState) {

        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        rl_shop = (RelativeLayout)findViewById(R.id.rl_shop);
        iv_back.setOnClickListener(this);

        iv_select = (ImageView)findViewById(R.id.iv_add);
        iv_select.setVisibility(View.VISIBLE);
        iv_select.setOnClickListener(this);
        iv_select.setImageResource(R.drawable.ic_menu_select);

        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_location = (TextView)findViewById(R.id.tv_location);

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate with the saved state before the map is fetched and
        // configured.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        tv_title.setText("地图选点");
        aMap.setOnMapClickListener(this);

        mEditAddress = getIntent().getStringExtra("address");
        mMapEnitity = (MapEnitity)getIntent().getSerializableExtra("map");

        LatLng latlng = null;
        // When a previous selection was passed in, the info panel shows it and a location marker
        // marks it; otherwise the panel stays hidden until a lookup succeeds.
        if (mMapEnitity != null){
            rl_shop.setVisibility(View.VISIBLE);
            tv_name.setText(mMapEnitity.getTitle());
            tv_location.setText(mMapEnitity.getAddress());
            mTitle = mMapEnitity.getTitle();
            mAddress = mMapEnitity.getAddress();
            lat = mMapEnitity.getLat();
            lon = mMapEnitity.getLon();
            latlng = new LatLng(lat, lon);
            MarkerOptions option = new MarkerOptions();
            option.position(latlng);
            BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.drawable.ic_cur_location);

            option.icon(des);
            aMap.addMarker(option);
        }else{
            rl_shop.setVisibility(View.GONE);
            latlng = new LatLng(AppDataCache.getInstance().getLatitude(),AppDataCache.getInstance().getLongitude());
        }
        // The camera is centred at zoom 17 on either the passed point or the cached device
        // location.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng,17);
        aMap.moveCamera(update);
        // A default marker is added at the cached device location in both branches. With a passed
        // entity, the map therefore starts with two markers.
        LatLng ll = new LatLng(AppDataCache.getInstance().getLatitude(),AppDataCache.getInstance().getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(ll);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.defaultMarker();

        markerOptions.icon(markerIcon);
        aMap.addMarker(markerOptions);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each lifecycle callback forwards to the MapView so the map saves, resumes, pauses and
        // releases with the activity.
        mMapView.onSaveInstanceState(outState);

    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    @Override
    public void onMapClick(LatLng latLng) {
        LatLonPoint point = new LatLonPoint(latLng.latitude,latLng.longitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // 200 is the search radius given to the reverse-geocode query.
        RegeocodeQuery query = new RegeocodeQuery(point, 200,
                GeocodeSearch.AMAP);
        // The lookup is asynchronous. lat and lon change right away, but mAddress and mTitle
        // change only when onRegeocodeSearched runs. Confirming before it returns pairs the new
        // coordinates with the previous address.
        geocoderSearch.getFromLocationAsyn(query);
        lat = latLng.latitude;
        lon = latLng.longitude;
        // Every marker currently on screen is removed, including the device-location marker, so
        // that only the tapped point stays marked.
        List<Marker> saveMarkerList = aMap.getMapScreenMarkers();
        if (null != saveMarkerList && saveMarkerList.size() > 0) {
            for (Marker marker : saveMarkerList) {
                marker.remove();
            }
        }
        MarkerOptions option = new MarkerOptions();
        option.position(latLng);
        BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.drawable.ic_cur_location);

        option.icon(des);
        aMap.addMarker(option);
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:

                // Checks run in order: an edit address was passed in; the point has moved from the
                // passed entity; no address is known; otherwise the result is returned without
                // asking.
                if (!StringUtil.isEmpty(mEditAddress)){

                    TipDialog tip = new TipDialog(SelectMapActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            switch (v.getId()){
                                // Confirming returns the current point, so the caller may replace
                                // its detailed address.
                                case R.id.dialog_btn_sure:

                                    MapEnitity map = new MapEnitity();
                                    map.setAddress(mAddress);
                                    map.setLat(lat);
                                    map.setLon(lon);
                                    map.setTitle(mTitle);

                                    Intent it = new Intent();
                                    it.putExtra("map", map);

                                    setResult(Activity.RESULT_OK, it);
                                    finish();

                                    break;
                                // Declining still returns the same point but adds "nofugai" set to
                                // true, which lets the caller tell the two answers apart.
                                case R.id.dialog_btn_cancel:

                                    MapEnitity maps = new MapEnitity();
                                    maps.setAddress(mAddress);
                                    maps.setLat(lat);
                                    maps.setLon(lon);
                                    maps.setTitle(mTitle);

                                    Intent its = new Intent();
                                    its.putExtra("map", maps);
                                    its.putExtra("nofugai",true);
                                    setResult(Activity.RESULT_OK, its);
                                    finish();

                                    break;

                            }
                        }
                    });
                    tip.setTitle("温馨提示");
                    tip.setMessage("是否自动替换详情地址");
                    tip.setBtnCancel("不需要");
                    tip.setBtnSure("好的");
                    tip.show();

                }else if (mMapEnitity != null && mMapEnitity.getLat() != lat){
                    TipDialog tip = new TipDialog(SelectMapActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            switch (v.getId()){
                                case R.id.dialog_btn_sure:

                                    MapEnitity map = new MapEnitity();
                                    map.setAddress(mAddress);
                                    map.setLat(lat);
                                    map.setLon(lon);
                                    map.setTitle(mTitle);

                                    Intent it = new Intent();
                                    it.putExtra("map", map);

                                    setResult(Activity.RESULT_OK, it);
                                    finish();

                                    break;

                                // Cancelling closes without setResult, so the caller receives
                                // RESULT_CANCELED and keeps its earlier point.
                                case R.id.dialog_btn_cancel:
                                    finish();
                                    break;
                            }
                        }
                    });
                    tip.setTitle("温馨提示");
                    tip.setMessage("您已选择地址，是否覆盖地址？");
                    tip.show();
                }else if (StringUtil.isEmpty(mAddress)){
                    TipDialog tip = new TipDialog(SelectMapActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            switch (v.getId()){
                                // Only the confirm button is handled here, and it leaves without a
                                // result.
                                case R.id.dialog_btn_sure:
                                    finish();
                                    break;
                            }
                        }
                    });
                    tip.setTitle("温馨提示");
                    tip.setMessage("您还没有选择地址，是否离开？");
                    tip.show();
                }else{
                    // The point has a known address and needs no question, so it is returned
                    // straight away.
                    MapEnitity map = new MapEnitity();
                    map.setAddress(mAddress);
                    map.setLat(lat);
                    map.setLon(lon);
                    map.setTitle(mTitle);

                    Intent it = new Intent();
                    it.putExtra("map", map);

                    setResult(Activity.RESULT_OK, it);
                    finish();
                }

                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

    }
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        if (geocodeResult.getGeocodeAddressList() == null ||geocodeResult.getGeocodeAddressList().size() == 0){

        }else{
            rl_shop.setVisibility(View.VISIBLE);
            // The region name is built by joining the province, city and district of the first
            // result.
            String name = geocodeResult.getGeocodeAddressList().get(0).getProvince()+geocodeResult.getGeocodeAddressList().get(0).getCity()+geocodeResult.getGeocodeAddressList().get(0).getDistrict();
            // The detailed address is the formatted address with that region prefix removed.
            mAddress = geocodeResult.getGeocodeAddressList().get(0).getFormatAddress().replace(name,"");

            tv_name.setText(name);
            tv_location.setText(mAddress);

            lon = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
            lat = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
        }

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 1000 is the search's success code; a failed lookup leaves no address for the new point.
        if (i != 1000 || regeocodeResult.getRegeocodeAddress() == null ){
            // Clearing both makes a later confirm reach the "no address" dialog, unless an edit
            // address or a moved latitude takes priority.
            mAddress = null;
            mTitle = null;
        }else{
            rl_shop.setVisibility(View.VISIBLE);
            String name = regeocodeResult.getRegeocodeAddress().getProvince()+regeocodeResult.getRegeocodeAddress().getCity()+regeocodeResult.getRegeocodeAddress().getDistrict();
            // For example, province "P", city "C" and district "D" give a name of "PCD", and a
            // formatted address of "PCD 12 Road" becomes " 12 Road".
            mAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress().replace(name,"");
            // The region prefix becomes the title returned in the MapEnitity, while the panel
            // shows it above the remaining address.
            mTitle = name;
            tv_name.setText(name);
            tv_location.setText(mAddress);

        }
    }
}
