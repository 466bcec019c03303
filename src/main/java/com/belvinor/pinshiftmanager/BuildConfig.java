package com.belvinor.pinshiftmanager;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.belvinor.pinshiftmanager";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "2.21";
}
