/*
 * Completes a successful ffmpeg run on the UI thread: it deletes the dummy file in the app-name
 * folder under the registry's files directory, dismisses the progress dialog, and passes the share
 * step to the interstitial ad loader as a callback. The share screen therefore opens only when
 * that loader invokes the callback.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.content.Intent;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SuccessRunnable implements Runnable {
    public final VideoProgressListener parent;

    public SuccessRunnable(VideoProgressListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        String path = EffectRegistry.filesDirPath + File.separator + parent.activity.getString(R.string.app_name);
        File dummyFile = new File(path, parent.activity.getString(R.string.dummy_file_name));

        // A failed delete is only printed, and the flow still reaches the ad and the share screen.
        if (dummyFile.exists()) {
            try {
                FileUtils.delete(dummyFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        CreateVideoActivity.getProgressDialog(parent.activity).dismiss();
        EffectAdLoader.getInstance().showInterstitialAdGoogle(
                parent.activity,
                () -> shareVideo(parent.outputPath)
        );
    }

    /**
     * Opens the share screen for outputPath with isBack set to true, then finishes the creating
     * activity.
     */
    private void shareVideo(String filePath) {
        Intent intent = new Intent(parent.activity, ShareActivity.class);
        intent.putExtra("mPath", filePath);
        intent.putExtra("isBack", true);
        parent.activity.startActivity(intent);
        parent.activity.finish();
    }
}
