/*
 * Product record with ids, name, price, image, introduction, category name, add_time, counters and
 * a list of GoodsImageEnitity. Only category_name, images and select have setters; the rest are
 * read-only here.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

import java.util.List;

public class ProductEnitity extends BaseEnitity {

    private String id;
    private String shop_id;
    private String goods_name;
    /**
     * Held as a String, so arithmetic needs parsing first.
     */
    private String goods_price;
    private String goods_image;
    private String introduction;
    private String category_name;
    private long add_time;
    private int is_entity;
    private int viewed;
    private int totalGoods;
    /**
     * null until setImages; independent of goods_image.
     */
    private List<GoodsImageEnitity> images;
    /**
     * false until setSelect is called.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public long getAdd_time() {
        return add_time;
    }

    public int getIs_entity() {
        return is_entity;
    }

    public int getViewed() {
        return viewed;
    }

    public int getTotalGoods() {
        return totalGoods;
    }

    public List<GoodsImageEnitity> getImages() {
        return images;
    }

    public void setImages(List<GoodsImageEnitity> images) {
        this.images = images;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
