/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app
 * calls. Banner, native and interstitial loads report "no fill"; a rewarded ad loads and grants
 * its reward when shown. Results are posted to the main looper.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
