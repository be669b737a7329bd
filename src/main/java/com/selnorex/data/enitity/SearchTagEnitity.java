/*
 * Carries one search tag string, read-only, with no setter.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class SearchTagEnitity extends BaseEnitity {

    private String tag;

    public String getTag() {
        return tag;
    }
}
