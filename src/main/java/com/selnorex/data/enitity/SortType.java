/*
 * Pairs a sort group title with its option strings. Both fields can be set freely, and the setter
 * stores the caller's list reference, so later changes to that list show through here.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

import java.util.List;

public class SortType extends BaseEnitity {

    private String sortTitle;
    private List<String> sortList;

    public String getSortTitle() {
        return sortTitle;
    }

    public void setSortTitle(String sortTitle) {
        this.sortTitle = sortTitle;
    }

    public List<String> getSortList() {
        return sortList;
    }

    public void setSortList(List<String> sortList) {
        this.sortList = sortList;
    }
}
