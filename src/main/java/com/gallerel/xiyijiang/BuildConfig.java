package com.gallerel.xiyijiang;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.xiyijiang.app";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "xiyijiang_release";
    public static final int VERSION_CODE = 828;
    public static final String VERSION_NAME = "8.2.8";
    public static final String HOST_URL = "https://api.laundry.example/lndacc/soa/appApi/";
    public static final String CLOTHESTIDY_URL = "https://gw.laundry.example/lnd-order/lndacc/soa/";
    public static final String MESSAGE_URL = "https://gw.laundry.example/lnd-merchant/lndacc/soa/";
    public static final String NEW_URL = "https://gw.laundry.example/";
    public static final String QR_URL = "https://gw.laundry.example/h5/#/electronic/";
    public static final String PRINT_URL = "https://m.laundry.example";
    public static final String EMERGENCY_URL = "https://sapi.laundry.example/";
    public static final String OPEN_API_URL = "https://gw.laundry.example/lnd-open-api/lndacc/soa/";
    public static final boolean LOG_DEBUG = true;
}
