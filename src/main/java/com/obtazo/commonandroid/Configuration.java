package com.obtazo.commonandroid;

/**
 * Process-wide settings shared by the common code. The non-final ones are changed at run time
 * (the About screen's debug taps, remote config).
 */
public class Configuration {
    public static boolean IsDebugMode = false;

    // playback time after which the rating prompt may show: 30 minutes
    public static final long ContinuousPlaybackMillsWithoutRating = 30 * 60 * 1000L;

    public static long RewardAdCount = 1;
    public static boolean NSPShowMoreAds = false;
    public static long previewOnCloseAdsWaitMin = 5;

    // at most one help desk error report a day
    public static final long TimeSpanMillsToSendErrorReportForFreshdesk = 24 * 60 * 60 * 1000L;

    public static final String URL_NERO_ERROR_REPORT = System.getProperty("errorreport.url", "https://helpdesk.example/errorreport");
}
