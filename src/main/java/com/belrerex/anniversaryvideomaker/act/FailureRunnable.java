/*
 * Posted by VideoProgressListener on failure: it shows the export button again, hides the progress
 * bar, and dismisses the progress dialog.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.view.View;

public class FailureRunnable implements Runnable {
    public final VideoProgressListener parent;

    public FailureRunnable(VideoProgressListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.exportButton.setVisibility(View.VISIBLE);
        parent.activity.progressBar.setVisibility(View.GONE);
        CreateVideoActivity.getProgressDialog(parent.activity).dismiss();
    }
}
