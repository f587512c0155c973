package com.tallavel.livewallpaper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.tallavel.livewallpaper";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tencent";
    public static final int VERSION_CODE = 238;
    public static final String VERSION_NAME = "2.3.3";
    public static final boolean showAdButton = true;
    public static final boolean showBannerView = true;
    public static final boolean showComfirmBeforeDownloadAppOnBannerViewClick = false;
    public static final boolean showInterstitialAd = false;
    public static final boolean showRateButton = true;
    public static final boolean showSplashAd = true;
}
