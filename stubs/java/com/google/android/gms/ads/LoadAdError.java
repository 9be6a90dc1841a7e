/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app
 * calls. Banner, native and interstitial loads report "no fill"; a rewarded ad loads and grants
 * its reward when shown. Results are posted to the main looper.
 */
package com.google.android.gms.ads;

/**
 * Error reported by a failed load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
