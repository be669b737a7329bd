/*
 * Shows one shop's location, read-only. It reads a MapEnitity from the "map" extra, fills the name
 * and address bar, places a marker at the shop's coordinates and centers the camera there. The
 * AMap MapView has to be told about each lifecycle event, so onCreate, onSaveInstanceState,
 * onResume, onPause and onDestroy all forward to it.
 */
package com.selnorex.ui.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixnetix.zs.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.framework.base.BaseFragmentActivity;
import com.selnorex.data.enitity.MapEnitity;

/**
 * 查看店铺位置：地图以店铺为中心并标出，下方显示店名和地址（只读，选点见 SelectMapActivity）
 */
public class CheckMapActivity extends BaseFragmentActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the map-picking layout; rl_shop is made visible below so the shop bar shows.
        setContentView(R.layout.activity_select_map);
        setStatusBarTint(this);
        initNavigation();
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("店铺位置");

        // This extra is required; if it is absent, map is null and the lines that follow throw.
        MapEnitity map = (MapEnitity) getIntent().getSerializableExtra("map");
        findViewById(R.id.rl_shop).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_name)).setText(map.getTitle());
        ((TextView) findViewById(R.id.tv_location)).setText(map.getAddress());

        mMapView = (MapView) findViewById(R.id.map);
        // Must be called with the saved state before getMap so the map view is set up.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        // LatLng takes latitude first, then longitude, the reverse of the order
        // Distance.getDistance uses.
        LatLng latlng = new LatLng(map.getLat(), map.getLon());
        aMap.addMarker(new MarkerOptions().position(latlng).title(map.getTitle())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cur_location)));
        // Moves the camera at once, with no animation, to the marker at zoom 17.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // A plain finish here, unlike the animated finish the other screens use.
                finish();
                break;
        }
    }
}
