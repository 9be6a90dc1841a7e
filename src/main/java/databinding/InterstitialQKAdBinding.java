/*
 * Wraps interstitial_qk_ad, whose FrameLayout root holds a FrameLayout with id container that bind
 * exposes as adContainer; inflate creates the layout, adds it to parent on request and delegates
 * to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrerex.anniversaryvideomaker.R;

/**
 * View binding for interstitial_qk_ad.
 */
public final class InterstitialQKAdBinding {
    private final FrameLayout rootView;
    public final FrameLayout adContainer;

    private InterstitialQKAdBinding(FrameLayout rootView, FrameLayout adContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static InterstitialQKAdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.interstitial_qk_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InterstitialQKAdBinding bind(View rootView) {
        // The same container id is looked up by LayoutUniversalBinding; findViewById takes the
        // first match within this root's subtree.
        FrameLayout adContainer = rootView.findViewById(R.id.container);
        if (adContainer == null) {
            throw new NullPointerException("Missing required view in interstitial_qk_ad");
        }
        // Throws ClassCastException if the layout root is not a FrameLayout.
        return new InterstitialQKAdBinding((FrameLayout) rootView, adContainer);
    }
}
