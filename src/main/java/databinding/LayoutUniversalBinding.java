/*
 * Gives typed access to the ad slot's views: bind looks up three placeholder views and the ad
 * container inside a card root and rejects, with NullPointerException, a root lacking any of them.
 * ExitBottomDialogBinding calls bind on the view it finds under layout_universal, so that view
 * must itself be the MaterialCardView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrerex.anniversaryvideomaker.R;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding for layout_universal (the ad slot): root card, three placeholders and the ad
 * container.
 */
public final class LayoutUniversalBinding {
    private final MaterialCardView rootView;
    public final View bannerPlaceholder;
    public final View nativeLargePlaceholder;
    public final View nativeSmallPlaceholder;
    public final FrameLayout adContainer;

    private LayoutUniversalBinding(MaterialCardView rootView, View bannerPlaceholder, View nativeLargePlaceholder, View nativeSmallPlaceholder, FrameLayout adContainer) {
        this.rootView = rootView;
        this.bannerPlaceholder = bannerPlaceholder;
        this.nativeLargePlaceholder = nativeLargePlaceholder;
        this.nativeSmallPlaceholder = nativeSmallPlaceholder;
        this.adContainer = adContainer;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    public static LayoutUniversalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, then added by hand, so bind receives the card rather than
        // parent.
        View root = inflater.inflate(R.layout.layout_universal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView is the layout's root card (or the include that carries it).
     */
    public static LayoutUniversalBinding bind(View rootView) {
        // findViewById checks rootView itself and then its descendants; the first view found with
        // each id is the one taken.
        View bannerPlaceholder = rootView.findViewById(R.id.banner_placeholder);
        View nativeLargePlaceholder = rootView.findViewById(R.id.native_large_placeholder);
        View nativeSmallPlaceholder = rootView.findViewById(R.id.native_small_placeholder);
        FrameLayout adContainer = rootView.findViewById(R.id.container);
        if (bannerPlaceholder == null || nativeLargePlaceholder == null || nativeSmallPlaceholder == null || adContainer == null) {
            throw new NullPointerException("Missing required view in layout_universal");
        }
        // The cast throws ClassCastException when rootView is not a MaterialCardView.
        return new LayoutUniversalBinding((MaterialCardView) rootView, bannerPlaceholder, nativeLargePlaceholder, nativeSmallPlaceholder, adContainer);
    }
}
