/*
 * Holds one shop as shown on its detail page: description, contact, category, position, and
 * counters for likes, evaluations and WeChat clicks. Id, name, image, address, category name,
 * position and the two flags have getters only. The text, contact and counter fields also have
 * setters, so a page can update likes or counts locally after a user action. Position is stored as
 * doubles here, while ShopEnitity keeps it as Strings.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class ShopDetailEnitity extends BaseEnitity {

    private String id;
    private String shop_name;
    private String image;
    private String promotion;
    private String shop_description;
    private String phone;
    private String weixin;
    private String address;
    private String category_id;
    private String category_name;
    private double longitude;
    private double latitude;
    /**
     * An int here, unlike the String is_open below and the String is_entity in ShopAddEnitity.
     */
    private int is_entity;
    private String is_open;
    /**
     * isLike and totalLike are both settable, so a like toggle can update them in place without
     * reloading the shop.
     */
    private int isLike;
    private int totalLike;
    /**
     * Three separate evaluation counters; this class gives them no further meaning.
     */
    private int evaluate1;
    private int evaluate2;
    private int evaluate3;
    /**
     * The WeChat click count and total; both can be set.
     */
    private int weixin_click;
    private int weixin_total;

    public String getId() {
        return id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getImage() {
        return image;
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

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getAddress() {
        return address;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getIs_entity() {
        return is_entity;
    }

    public String getIs_open() {
        return is_open;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    public int getEvaluate1() {
        return evaluate1;
    }

    public void setEvaluate1(int evaluate1) {
        this.evaluate1 = evaluate1;
    }

    public int getEvaluate2() {
        return evaluate2;
    }

    public void setEvaluate2(int evaluate2) {
        this.evaluate2 = evaluate2;
    }

    public int getEvaluate3() {
        return evaluate3;
    }

    public void setEvaluate3(int evaluate3) {
        this.evaluate3 = evaluate3;
    }

    public int getWeixin_click() {
        return weixin_click;
    }

    public void setWeixin_click(int weixin_click) {
        this.weixin_click = weixin_click;
    }

    public int getWeixin_total() {
        return weixin_total;
    }

    public void setWeixin_total(int weixin_total) {
        this.weixin_total = weixin_total;
    }
}
