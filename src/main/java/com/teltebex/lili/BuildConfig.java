package com.teltebex.lili;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.teltebex.lili";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "LiLi";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "";
}
