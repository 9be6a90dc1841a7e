/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app
 * calls. Banner, native and interstitial loads report "no fill"; a rewarded ad loads and grants
 * its reward when shown. Results are posted to the main looper.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/**
 * Shows the media (image or video) of a native ad.
 */
public class MediaView extends FrameLayout {
    private MediaContent mediaContent;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content is only stored and nothing is drawn, whereas the SDK's MediaView displays the
     * image or video.
     */
    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
    }
}
