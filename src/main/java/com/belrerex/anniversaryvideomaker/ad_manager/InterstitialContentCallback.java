/*
 * Keeps EffectAdLoader's cached interstitial and flags in step with a shown ad, then hands control
 * back through the listener. Showing clears the cached ad. Dismissal resets the interval counters,
 * clears the flags, requests the next interstitial and calls the listener. A failed show clears
 * the flags and calls the listener without requesting.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialContentCallback extends FullScreenContentCallback {
    final EffectAdLoader adLoader;
    final Activity activity;
    final EffectAdLoader.FullScreenDismissListener listener;

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed
        EffectAdLoader.applyInterstitialIntervalFirst();
        EffectAdLoader.resetInterstitialInterval();
        adLoader.interstitialAd = null;
        adLoader.isInterstitialLoading = false;
        adLoader.isInterstitialShowing = false;
        // The replacement request starts before the listener runs, so it is already in flight
        // while the caller navigates.
        adLoader.loadInterstitialAds(activity);
        listener.onDismiss();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show
        adLoader.interstitialAd = null;
        adLoader.isInterstitialLoading = false;
        adLoader.isInterstitialShowing = false;
        listener.onDismiss();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown
        adLoader.interstitialAd = null;
        adLoader.isInterstitialShowing = true;
    }

    public InterstitialContentCallback(final EffectAdLoader adLoader, final Activity activity, final EffectAdLoader.FullScreenDismissListener listener) {
        this.adLoader = adLoader;
        this.activity = activity;
        this.listener = listener;
    }
}
