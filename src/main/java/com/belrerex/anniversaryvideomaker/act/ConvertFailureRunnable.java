package com.belrerex.anniversaryvideomaker.act;

/**
 * Only dismisses the dialog; the export button and progress bar are left as they are.
 */
public class ConvertFailureRunnable implements Runnable {
    public final VideoConvertListener parent;

    public ConvertFailureRunnable(VideoConvertListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        CreateVideoActivity.getProgressDialog(parent.activity).dismiss();
    }
}
