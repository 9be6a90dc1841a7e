/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app
 * calls. Banner, native and interstitial loads report "no fill"; a rewarded ad loads and grants
 * its reward when shown. Results are posted to the main looper.
 */
package com.google.android.gms.ads.initialization;

/**
 * Result of MobileAds.initialize (no adapters in the stand-in).
 */
public interface InitializationStatus {
}
