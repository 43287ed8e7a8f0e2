// Stand-in for Google's consent SDK (com.google.ads.consent, not served here): with no network it
// answers as for a user outside the EEA, on the main thread after the call returns.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.PERSONALIZED));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
