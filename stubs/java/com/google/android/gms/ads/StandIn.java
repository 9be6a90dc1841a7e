/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app
 * calls. Banner, native and interstitial loads report "no fill"; a rewarded ad loads and grants
 * its reward when shown. Results are posted to the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Helper of the stand-in (not an SDK class): posts callbacks to the main looper, where the SDK
 * delivers them, and makes the "no fill" load error.
 */
public final class StandIn {
    private StandIn() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static LoadAdError noFill() {
        // Code 3 matches the SDK's AdRequest.ERROR_CODE_NO_FILL, which this AdRequest does not
        // define.
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
