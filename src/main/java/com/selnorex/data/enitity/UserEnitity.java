/*
 * Holds a user's id, phone, shop id and an open flag. All four fields are Strings with plain
 * getters and setters and no checks, so any field that was never set reads as null.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class UserEnitity extends BaseEnitity {

    private String userId;
    private String phone;
    private String shop_id;
    /**
     * A String here, as in ShopDetailEnitity, while RegionEnitity keeps its open flag as an int.
     */
    private String is_open;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }
}
