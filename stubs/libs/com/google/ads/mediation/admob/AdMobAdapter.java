// Stand-in for Google Mobile Ads' AdMob adapter (not served here): only names the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
