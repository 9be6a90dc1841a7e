/*
 * Receives ffmpeg callbacks for the conversion step and posts each one to the activity's UI thread
 * as a matching Convert runnable. Those runnables read the activity and output path back from this
 * listener.
 */
package com.belrerex.anniversaryvideomaker.act;

import ffmpeg.FfmpegListener;

import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

public class VideoConvertListener implements FfmpegListener {

    public final CreateVideoActivity activity;
    public final String outputPath;

    public VideoConvertListener(CreateVideoActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new  ConvertFailureRunnable(this));
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new  ConvertSuccessRunnable(this));
        // The log is written right after posting, so it may appear before the success work runs.
        MediaHelper.logWarning("ffmpeg", "onSuccess()   ==> ");
    }

    @Override
    public void onProgress(float progress) {
        activity.runOnUiThread(new  ConvertProgressRunnable(this,progress));
    }
}
