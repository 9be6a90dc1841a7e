/*
 * Builds the house ad panel in code rather than from a layout file, shaping its content for the
 * requested QKAdType, and forwards taps to a QKAdListener. It also offers openUrlInTab, a static
 * helper that opens a link in a Custom Tab.
 */
package com.belrerex.anniversaryvideomaker.ad_manager;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.belrerex.anniversaryvideomaker.R;

/**
 * House ad shown when Google ads are off or fail: a plain clickable panel. A click reports
 * onAdClick; the INTERSTITIAL type also has a Close button that reports onAdDismissed.
 */
public class QKAdView extends LinearLayout {

    public QKAdView(Activity activity, QKAdType type, final QKAdListener listener) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        // dp scales by the screen density and truncates. For example, 8 dp on a density-2.0 screen
        // gives 16 px, and on density 1.5 gives 12 px.
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(R.string.ads_house_title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setGravity(Gravity.CENTER);
        addView(title);

        // Banners show the title only; every other type also shows the body text.
        if (type != QKAdType.BANNER_AD) {
            TextView body = new TextView(activity);
            body.setText(R.string.ads_house_body);
            body.setTextColor(Color.DKGRAY);
            body.setGravity(Gravity.CENTER);
            addView(body);
        }
        // Only the two native types get a minimum height; the interstitial and the banner size
        // themselves to their content.
        if (type == QKAdType.NATIVE_LARGE) {
            setMinimumHeight(dp(200));
        } else if (type == QKAdType.NATIVE_SMALL) {
            setMinimumHeight(dp(90));
        }
        if (type == QKAdType.INTERSTITIAL) {
            // The close button takes its own click, so tapping it reports onAdDismissed and not
            // onAdClick.
            Button close = new Button(activity);
            close.setText(R.string.ads_close);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdDismissed();
                }
            });
            addView(close);
        }

        // The whole panel is clickable, so any tap outside the close button reports onAdClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens link in a Custom Tab; a null or blank link opens nothing.
     */
    public static void openUrlInTab(Activity activity, String link) {
        if (link == null || link.trim().isEmpty()) {
            return;
        }
        try {
            // The link is trimmed before parsing, so surrounding spaces never reach the Uri.
            new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(link.trim()));
        } catch (Exception e) {
            // A failed launch, such as when no app can show the link, is printed and otherwise
            // ignored, so the caller goes on as if nothing was opened.
            e.printStackTrace();
        }
    }

    public enum QKAdType {
        INTERSTITIAL, NATIVE_LARGE, NATIVE_SMALL, BANNER_AD
    }

    public interface QKAdListener {
        void onAdClick();

        void onAdDismissed();
    }
}
