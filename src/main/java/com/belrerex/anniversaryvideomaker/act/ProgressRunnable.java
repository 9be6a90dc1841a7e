/*
 * Posted by VideoProgressListener to show an ffmpeg progress fraction as a whole percent in the
 * progress dialog. Values outside 0 to 100 are only logged.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.util.Log;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.R;

public class ProgressRunnable implements Runnable {

    public final VideoProgressListener parent;
    public final float progress;

    public ProgressRunnable(VideoProgressListener parent, float progress) {
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    public void run() {

        TextView progressTextView = CreateVideoActivity.getProgressDialog(parent.activity).findViewById(R.id.progress_text);


        // The cast truncates toward zero: 0.999 shows 99, and -0.005 becomes 0 and shows 0 %.
        int progressPercent = (int) (progress * 100);
        if (progressPercent >= 0 && progressPercent <= 100)
            progressTextView.setText(progressPercent + " %");
        else {
            Log.w("ffmpeg", "onProgress() ********************" + progressPercent + "********************");
        }
    }
}
