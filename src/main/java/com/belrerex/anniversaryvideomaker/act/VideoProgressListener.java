/*
 * Receives ffmpeg callbacks and posts each one to the activity's UI thread as a FailureRunnable,
 * SuccessRunnable or ProgressRunnable. Those runnables read the activity and output path back from
 * this listener.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.util.Log;

import ffmpeg.FfmpegListener;

public class VideoProgressListener implements FfmpegListener {

    public final CreateVideoActivity activity;
    public final String outputPath;

    public VideoProgressListener(CreateVideoActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new FailureRunnable(this));
    }

    @Override
    public void onSuccess() {
        activity.runOnUiThread(new SuccessRunnable(this));
        Log.w("ffmpeg", "onSuccess()   ==> ");
    }

    @Override
    public void onProgress(float progress) {
        activity.runOnUiThread(new ProgressRunnable(this, progress));
    }
}
