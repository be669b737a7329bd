/*
 * Declares the JPush message permission name as a string constant.
 */
package cn.com.ixnetix.zs;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.com.ixnetix.zs.permission.JPUSH_MESSAGE";
    }
}
