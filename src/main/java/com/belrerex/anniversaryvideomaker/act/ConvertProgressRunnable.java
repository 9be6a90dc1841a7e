/*
 * Runs on the UI thread to show an export progress fraction as a whole percent in the progress
 * dialog's text view, and only logs a warning when the percent falls outside 0 to 100.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.util.Log;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.R;

public class ConvertProgressRunnable implements Runnable {

    public final VideoConvertListener parent;
    public final float progress;

    public ConvertProgressRunnable(VideoConvertListener parent, float progress) {
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    public void run() {

        TextView progressTextView = CreateVideoActivity.getProgressDialog(parent.activity).findViewById(R.id.progress_text);

        // The cast truncates toward zero: 0.456 gives 45 and is shown, while 1.2 gives 120 and is
        // only logged.
        int progressPercent = (int) (progress * 100);
        if (progressPercent >= 0 && progressPercent <= 100)
            progressTextView.setText(progressPercent + " %");
        else {
            Log.w("ffmpeg", "onProgress() ********************" + progressPercent + "********************");
        }
    }
}
