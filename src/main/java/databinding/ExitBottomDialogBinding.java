/*
 * Holds typed references to the views of exit_bottom_dialog: inflate creates the layout and hands
 * its root to bind, which looks up the two buttons and the nested ad slot, then wraps the slot in
 * its own LayoutUniversalBinding. A missing view fails at bind time with NullPointerException
 * rather than later at first use.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.belrerex.anniversaryvideomaker.R;

/**
 * View binding for exit_bottom_dialog.
 */
public final class ExitBottomDialogBinding {
    private final LinearLayout rootView;
    public final AppCompatButton btnExit;
    public final AppCompatButton btnQureka;
    public final LayoutUniversalBinding layoutUniversal;

    private ExitBottomDialogBinding(LinearLayout rootView, AppCompatButton btnExit, AppCompatButton btnQureka, LayoutUniversalBinding layoutUniversal) {
        this.rootView = rootView;
        this.btnExit = btnExit;
        this.btnQureka = btnQureka;
        this.layoutUniversal = layoutUniversal;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ExitBottomDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and adds the root by hand, so bind always gets the layout root;
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.exit_bottom_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExitBottomDialogBinding bind(View rootView) {
        AppCompatButton btnExit = rootView.findViewById(R.id.btn_exit);
        AppCompatButton btnQureka = rootView.findViewById(R.id.btn_qureka);
        View layoutUniversal = rootView.findViewById(R.id.layout_universal);
        if (btnExit == null || btnQureka == null || layoutUniversal == null) {
            throw new NullPointerException("Missing required view in exit_bottom_dialog");
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new ExitBottomDialogBinding((LinearLayout) rootView, btnExit, btnQureka, LayoutUniversalBinding.bind(layoutUniversal));
    }
}
