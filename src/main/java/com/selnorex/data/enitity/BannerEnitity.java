/*
 * Banner with a read-only id and image plus a select flag that only setSelect changes.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class BannerEnitity extends BaseEnitity {

    private String id;
    private String image;
    /**
     * false until setSelect is called.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
