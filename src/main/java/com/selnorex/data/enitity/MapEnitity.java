/*
 * Place record with title, address and lat/lon as doubles, all settable.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class MapEnitity extends BaseEnitity {

    private String title;
    private String address;
    /**
     * Both coordinates are 0.0 until set.
     */
    private double lat;
    private double lon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
