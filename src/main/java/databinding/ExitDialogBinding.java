/*
 * Binds exit_dialog's exit and cancel buttons to fields: inflate builds the layout and passes its
 * root to bind, which fails fast with NullPointerException if either button id is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.belrerex.anniversaryvideomaker.R;

/**
 * View binding for exit_dialog.
 */
public final class ExitDialogBinding {
    private final LinearLayout rootView;
    public final AppCompatButton btnExit;
    public final AppCompatButton btnCancel;

    private ExitDialogBinding(LinearLayout rootView, AppCompatButton btnExit, AppCompatButton btnCancel) {
        this.rootView = rootView;
        this.btnExit = btnExit;
        this.btnCancel = btnCancel;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ExitDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied after inflating with false, so the binding wraps the layout
        // root, not parent; parent may be null only when attachToParent is false.
        View root = inflater.inflate(R.layout.exit_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExitDialogBinding bind(View rootView) {
        AppCompatButton btnExit = rootView.findViewById(R.id.btn_exit);
        AppCompatButton btnCancel = rootView.findViewById(R.id.btn_cancel);
        if (btnExit == null || btnCancel == null) {
            throw new NullPointerException("Missing required view in exit_dialog");
        }
        // The cast assumes the layout root is a LinearLayout.
        return new ExitDialogBinding((LinearLayout) rootView, btnExit, btnCancel);
    }
}
