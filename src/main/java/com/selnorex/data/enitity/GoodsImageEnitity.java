/*
 * One goods image with id and image value, both read-only.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class GoodsImageEnitity extends BaseEnitity {

    private String id;
    private String goods_image;

    public String getId() {
        return id;
    }

    public String getGoods_image() {
        return goods_image;
    }
}
