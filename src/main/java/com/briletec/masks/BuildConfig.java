package com.briletec.masks;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.briletec.masks.free";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "free";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    public static final boolean IS_PAID = false;
    public static final String LVL_KEY = "YOUR_LVL_PUBLIC_KEY";
}
