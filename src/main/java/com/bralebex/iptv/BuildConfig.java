package com.bralebex.iptv;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bralebex.iptv_100";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "releaseConfig";

    public static final long BUILD_TIME = 1758568774534L;

    public static final String VERSION_NAME = "2.0";

    public static final int VERSION_CODE = 34;
}
