package com.belrerex.anniversaryvideomaker.act;

import android.view.View;

/**
 * Shows the export button again and hides the progress bar, then dismisses the dialog.
 */
public class ConvertFailureRunnable implements Runnable {
    public final VideoConvertListener parent;

    public ConvertFailureRunnable(VideoConvertListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.exportButton.setVisibility(View.VISIBLE);
        parent.activity.progressBar.setVisibility(View.GONE);
        CreateVideoActivity.getProgressDialog(parent.activity).dismiss();
    }
}
