// Stand-in for Google Mobile Ads (no ad service here): the initialization result.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
