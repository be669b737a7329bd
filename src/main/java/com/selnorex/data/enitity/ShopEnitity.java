/*
 * Represents one entry in a shop list, and the entry may also be an advertisement. Shop fields are
 * read-only, while image, ad name, ad type, URL and the ad and select flags can be set, so a list
 * can insert ad items or mark a selection on objects it already holds. Coordinates and distance
 * are Strings here and must be parsed before any numeric use such as Distance.getDistance.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class ShopEnitity extends BaseEnitity {

    private String id;
    private String shop_name;
    private String image;
    private String promotion;
    private String longitude;
    private String latitude;
    private String distance;
    private int is_entity;
    private int viewed;
    private int goods_total;
    /**
     * A long, so large time values do not overflow an int.
     */
    private long add_time;
    private String ad_name;
    private int adtype;
    private String url;
    /**
     * Marks the item as an advertisement instead of a shop; false by default.
     */
    private boolean ad;
    /**
     * Selection flag; it stays false until setSelect is called.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPromotion() {
        return promotion;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDistance() {
        return distance;
    }

    public int getIs_entity() {
        return is_entity;
    }

    public int getViewed() {
        return viewed;
    }

    public int getGoods_total() {
        return goods_total;
    }

    public long getAdd_time() {
        return add_time;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
