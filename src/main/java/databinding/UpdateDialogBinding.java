/*
 * Exposes update_dialog's update button and LinearLayout root; inflate builds the layout and
 * defers to bind, which fails with NullPointerException if btn_update is missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.belrerex.anniversaryvideomaker.R;

/**
 * View binding for update_dialog.
 */
public final class UpdateDialogBinding {
    private final LinearLayout rootView;
    public final AppCompatButton btnUpdate;

    private UpdateDialogBinding(LinearLayout rootView, AppCompatButton btnUpdate) {
        this.rootView = rootView;
        this.btnUpdate = btnUpdate;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static UpdateDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind sees the layout root, then added to parent only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.update_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UpdateDialogBinding bind(View rootView) {
        AppCompatButton btnUpdate = rootView.findViewById(R.id.btn_update);
        if (btnUpdate == null) {
            throw new NullPointerException("Missing required view in update_dialog");
        }
        // A root other than a LinearLayout causes ClassCastException here.
        return new UpdateDialogBinding((LinearLayout) rootView, btnUpdate);
    }
}
