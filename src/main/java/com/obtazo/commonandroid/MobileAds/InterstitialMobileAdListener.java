package com.obtazo.commonandroid.MobileAds;

import com.google.android.gms.ads.AdError;

/**
 * Callbacks of one interstitial shown by InterstitialMobileAdsManager.show.
 */
public interface InterstitialMobileAdListener {
    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdShowedFullScreenContent();
}
