package com.evlenia.niannian.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.evlenia.niannian.app";
    public static final String BUILD_TYPE = "release";
    public static final String CASDOOR_CLIENT_ID = "YOUR_CASDOOR_CLIENT_ID";
    public static final boolean DEBUG = false;
    public static final String GIT_SHA = "84e732e";
    public static final String OAUTH_LOGOUT_REDIRECT_URI = "https://iam.example/oauth/logout/android";
    public static final String OAUTH_REDIRECT_URI = "https://iam.example/oauth/callback/android";
    public static final int VERSION_CODE = 1151;
    public static final String VERSION_NAME = "1.9.0";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final boolean WECHAT_LOGIN_ENABLED = true;
    public static final String WECHAT_VARIANT = "android-release";
    public static final String WORK_AGENT_BASE_URL = "https://work.example";
}
