// Stand-in for Google Mobile Ads (no ad service here): an ad load error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
