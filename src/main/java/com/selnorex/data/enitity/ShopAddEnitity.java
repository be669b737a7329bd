/*
 * Collects the values entered for a new shop: categories, images, text, contact, address parts,
 * map position, and identity and license documents. Each field has a plain getter and setter, and
 * nothing is validated or derived, so callers must fill the fields they need before handing the
 * object on. Unlike ShopDetailEnitity, the entity flag here is a String, not an int.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class ShopAddEnitity extends BaseEnitity {

    /**
     * Categories are kept as one String rather than a list, so any joining or splitting of several
     * ids is left to the caller.
     */
    private String category_ids;
    private String image;
    private String shop_name;
    private String promotion;
    private String shop_description;
    private String phone;
    /**
     * Province, city and area are separate Strings next to the free-text address; nothing here
     * checks that they agree with each other.
     */
    private String province;
    private String city;
    private String area;
    private String address;
    private String weixin;
    /**
     * A String here rather than an int, so compare it as text when reading it back.
     */
    private String is_entity;
    /**
     * Primitive doubles default to 0.0, so a shop whose position was never set reads as 0,0 rather
     * than as missing.
     */
    private double longitude;
    private double latitude;
    /**
     * Sits beside the single image field; both are opaque Strings to this class.
     */
    private String imageJson;
    /**
     * The license and the two identity-card fields, along with the name and number fields below,
     * are stored as given, with no checks on format or length.
     */
    private String license;
    private String idcard1;
    private String idcard2;
    private String truename;
    private String idcardnum;
    private String licensenum;
    private String trueshopname;

    public String getCategory_ids() {
        return category_ids;
    }

    public void setCategory_ids(String category_ids) {
        this.category_ids = category_ids;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getShop_description() {
        return shop_description;
    }

    public void setShop_description(String shop_description) {
        this.shop_description = shop_description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getIs_entity() {
        return is_entity;
    }

    public void setIs_entity(String is_entity) {
        this.is_entity = is_entity;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getImageJson() {
        return imageJson;
    }

    public void setImageJson(String imageJson) {
        this.imageJson = imageJson;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getIdcard1() {
        return idcard1;
    }

    public void setIdcard1(String idcard1) {
        this.idcard1 = idcard1;
    }

    public String getIdcard2() {
        return idcard2;
    }

    public void setIdcard2(String idcard2) {
        this.idcard2 = idcard2;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getIdcardnum() {
        return idcardnum;
    }

    public void setIdcardnum(String idcardnum) {
        this.idcardnum = idcardnum;
    }

    public String getLicensenum() {
        return licensenum;
    }

    public void setLicensenum(String licensenum) {
        this.licensenum = licensenum;
    }

    public String getTrueshopname() {
        return trueshopname;
    }

    public void setTrueshopname(String trueshopname) {
        this.trueshopname = trueshopname;
    }
}
