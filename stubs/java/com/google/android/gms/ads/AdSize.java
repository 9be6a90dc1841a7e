/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app
 * calls. Banner, native and interstitial loads report "no fill"; a rewarded ad loads and grants
 * its reward when shown. Results are posted to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Banner size in dp.
 */
public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Anchored adaptive banner for width dp: 50 dp high, as the SDK's smallest anchored banner.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK picks the height from the device and the width; this always gives 50 and ignores
        // the context.
        return new AdSize(width, 50);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
