/*
 * A QKAdView listener whose click and dismissal callbacks both do nothing.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

class NoOpQKAdListener implements QKAdView.QKAdListener {
    final EffectAdLoader adLoader;

    public NoOpQKAdListener(EffectAdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdDismissed() {
    }
}
