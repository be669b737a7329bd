/*
 * Category node with id, name and image, an optional list of child categories of the same type, a
 * select flag and menuResId. Children can nest to any depth.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

import java.util.List;

public class CategoryEnitity extends BaseEnitity {

    private String id;
    private String category_name;
    /**
     * Starts as "" rather than null and has no setter.
     */
    private String category_image = "";
    /**
     * null until setChildCategory is called.
     */
    private List<CategoryEnitity> childCategory;
    private boolean select;
    /**
     * 0 until setMenuResId is called.
     */
    private int menuResId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public List<CategoryEnitity> getChildCategory() {
        return childCategory;
    }

    public void setChildCategory(List<CategoryEnitity> childCategory) {
        this.childCategory = childCategory;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }
}
