/*
 * Binds no_internet_dialog's retry button: inflate creates the layout, adds it to parent on
 * request, and passes the root to bind, which throws NullPointerException when btn_retry is
 * absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.belrerex.anniversaryvideomaker.R;

/**
 * View binding for no_internet_dialog.
 */
public final class NoInternetDialogBinding {
    private final LinearLayout rootView;
    public final AppCompatButton btnRetry;

    private NoInternetDialogBinding(LinearLayout rootView, AppCompatButton btnRetry) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NoInternetDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps the returned view the layout root; it is added to
        // parent only on request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.no_internet_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NoInternetDialogBinding bind(View rootView) {
        AppCompatButton btnRetry = rootView.findViewById(R.id.btn_retry);
        if (btnRetry == null) {
            throw new NullPointerException("Missing required view in no_internet_dialog");
        }
        // The root must be a LinearLayout for this cast.
        return new NoInternetDialogBinding((LinearLayout) rootView, btnRetry);
    }
}
