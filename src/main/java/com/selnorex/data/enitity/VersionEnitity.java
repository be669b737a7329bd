/*
 * A read-only record of a version string, a URL and a memo; it has no setters, so it is only read
 * after it has been filled.
 */
package com.selnorex.data.enitity;

import com.framework.base.BaseEnitity;

public class VersionEnitity extends BaseEnitity {

    private String version;
    private String url;
    private String memo;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMemo() {
        return memo;
    }
}
