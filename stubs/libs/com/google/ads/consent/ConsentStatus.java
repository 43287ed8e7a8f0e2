// Stand-in for Google's consent SDK (com.google.ads.consent, not served here): the consent states.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
