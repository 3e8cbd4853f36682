package com.garsaria;

/**
 * Permission name strings; the two SIP ones are platform permissions and JPUSH_MESSAGE is
 * package-scoped to com.garsaria.
 */
public final class Manifest {
    public static final class permission {
        public static final String CONFIGURE_SIP="android.permission.CONFIGURE_SIP";
        public static final String JPUSH_MESSAGE="com.garsaria.permission.JPUSH_MESSAGE";
        public static final String USE_SIP="android.permission.USE_SIP";
    }
}
