/*
 * Holds one region node with its parent id and an optional list of child regions, so regions can
 * form a tree. Only id, pid and region_name have setters; the open flag and the children are
 * read-only here.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

import java.util.List;

public class RegionEnitity extends BaseEnitity {

    /**
     * Id of this region; each child region points back to it through its pid.
     */
    private String id;
    private String pid;
    private String region_name;
    private int is_open;
    /**
     * Nested regions of the same type; this stays null unless something fills it, so check for
     * null before iterating.
     */
    private List<RegionEnitity> childCategory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public int getIs_open() {
        return is_open;
    }

    public List<RegionEnitity> getChildCategory() {
        return childCategory;
    }
}
