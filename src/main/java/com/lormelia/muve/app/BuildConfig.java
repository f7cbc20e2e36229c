package com.lormelia.muve.app;

/** Constantes propias de MuVe. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lormelia.muve.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.9.8";

    public static final boolean WEBVIEW_DEBUG = false;
    public static final String BASE_URL = "https://servidor.example/muve";
}
