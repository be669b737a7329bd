/*
 * Ad record with name, type, image and url, readable through getters only; nothing in this class
 * sets them.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class AdEnitity extends BaseEnitity {

    private String ad_name;
    private int adtype;
    private String image;
    private String url;

    public String getAd_name() {
        return ad_name;
    }

    public int getAdtype() {
        return adtype;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
