// Stand-in for Google's consent SDK (com.google.ads.consent, not served here): a form that loads at
// once and, when shown, closes as if the user chose non-personalized ads.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
