/*
 * Plays a looping preview of an effect video and, when the user taps next, makes sure the effect
 * archive is on disk before opening CreateVideoMagicalActivity. onCreate reads the MagicalData
 * extra and picks the local output file when it already sits in the effect's folder, or the output
 * value as a URI otherwise, then builds the player. The player is released in onPause and
 * onDestroy and rebuilt in onResume, and the download flow also releases and rebuilds it, so
 * initPlayer refuses to build a second instance. Next shows an interstitial, clears the temp
 * folder, and then either downloads and extracts the archive behind a progress dialog or, when the
 * project is already saved, goes straight to openCreateVideoWithAd. A storage permission result
 * for request code 300 re-enters the same prepareVideo path.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.MagicalData;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import databinding.LayoutUniversalBinding;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import downloader.DownloadError;
import downloader.DownloadListener;
import downloader.DownloadProgress;
import downloader.DownloadStatus;
import downloader.FileDownloader;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.util.Util;

import prefs.PrefsHelper;

import androidx.appcompat.view.ContextThemeWrapper;

import zip.ZipUtil;

public class PreviewActivity
        extends AppCompatActivity {

    /**
     * These flags are static and read by setFullScreen, so a change affects every later call in
     * the process, not just this screen.
     */
    public static boolean hideActionBar = true;
    public static boolean fullScreen    = true;
    public PlayerView          playerView;
    public SimpleExoPlayer     player;
    public ImageView           backButton;
    public AppCompatTextView   nextButton;
    /**
     * Set in onCreate before the first initPlayer call, because initPlayer parses it into the
     * media item on every build.
     */
    public String videoUrl = null;
    public int            downloadId = 0;
    /**
     * Read from the "mJoData" intent extra and forwarded under the same key to
     * CreateVideoMagicalActivity.
     */
    public MagicalData magicalData;

    /**
     * Follows ContextThemeWrapper chains only. Any other context type, or null, yields null.
     */
    public static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof AppCompatActivity)
            return (AppCompatActivity) context;
        if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * The context must lead to an Activity. Only ContextThemeWrapper is unwrapped when looking
     * for an AppCompatActivity, so any other wrapper falls back to the ContextWrapper walk in
     * getActivity.
     */
    public static Window getWindowFromContext(Context context) {
        if (getAppCompatActivity(context) != null)
            return getAppCompatActivity(context).getWindow();

        return getActivity(context).getWindow();
    }

    @SuppressLint("RestrictedApi")
    public static void setFullScreen(
            Context context) {
        // The action bar is hidden only when the flag is on and the context resolves to an
        // AppCompatActivity; turning off the show/hide animation first makes the hide take effect
        // without a transition.
        if (hideActionBar && getAppCompatActivity(context) != null) {
            ActionBar actionBar = getAppCompatActivity(context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        }
        // FLAG_FULLSCREEN is passed as both value and mask, so only that window flag is set and
        // all other flags stay as they were.
        if (fullScreen)
            getWindowFromContext(context).setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        playerView = findViewById(R.id.PreviewPlayer);
        backButton = findViewById(R.id.imgBack);
        nextButton = findViewById(R.id.nextButton);
        setFullScreen(this);
        // Initialized here and shut down in onDestroy; downloadVideo relies on this for getStatus,
        // resume and download.
        FileDownloader.initialize(getApplicationContext());
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.banner)), false);
        // The intent must carry a MagicalData under "mJoData", because the lines below dereference
        // it at once.
        magicalData = (MagicalData) getIntent().getSerializableExtra("mJoData");

        // If the effect's output file is already inside the folder for its zip, the absolute local
        // path is played; otherwise getEffectOutput is handed to the player unchanged as the URI.
        if(MediaHelper.isFileInFolder(magicalData.getEffectZip(), magicalData.getEffectOutput())) {
            videoUrl = MediaHelper.getAbsoluteFilePath(magicalData.getEffectZip(), magicalData.getEffectOutput());
        } else {
            videoUrl = magicalData.getEffectOutput();
        }

        MediaHelper.logError("DownloadVideo", "mUrl : " + videoUrl);
        backButton.setOnClickListener(v -> onBackClicked(v));
        nextButton.setOnClickListener(v -> onNextClicked(v));
        // Built here, so the onResume that follows finds a player and skips the rebuild.
        initPlayer();
    }

    // Supplied by native code; used to extract the downloaded effect archive.
    public native String GeneratePassword();

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaHelper.logWarning("PreviewActivity", "onDestroy");
        // The player is released before the downloader is shut down. Any download still running at
        // this point belongs to a destroyed screen.
        releasePlayer();
        FileDownloader.shutDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is null only after onPause or the download flow has released it, so coming
        // back to the screen restarts the preview.
        if (player == null)
            initPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 300 matches requestStoragePermissions, which asks for write at index 0 and read at
        // index 1, so the indices here follow that order.
        if (requestCode == 300 && grantResults.length > 0) {
            boolean writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writeRationale = shouldShowRequestPermissionRationale(permissions[0]);
            boolean readRationale = shouldShowRequestPermissionRationale(permissions[1]);

            // Both granted continues the flow. If the system will show no rationale for either
            // permission, the denial is treated as final and the dialog's positive button opens
            // this app's settings page.
            if (writeGranted && readGranted) {
                MediaHelper.logWarning("Permission", "Permission Granted, Now you can access Read State Permission Data.");
                prepareVideo();
            } else if (!writeRationale && !readRationale) {
                showDenyDialog((dialog, which) -> openAppSettings(dialog, which));
                MediaHelper.logWarning("Permission", "Permission Deny Dialog");
            } else {
                MediaHelper.logWarning("Permission", "Permission Denied, You cannot access Read State Permission Data.");
                // Otherwise the rationale dialog's OK asks for both permissions again, which comes
                // back into this method with the same code.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showPermissionRationale((dialog, which) -> requestStoragePermissions(dialog, which));
                }
            }
        }
    }

    public final void prepareVideo() {
        // Without a network connection nothing happens and no message is shown, even when the
        // project is already saved.
        if (MediaHelper.isNetworkAvailable(this)) {
            // The temp folder and its stored image list are cleared before each attempt, whichever
            // branch follows.
            deleteTempFolder();
            // isProjectSaved is checked against the effect zip value; when it returns true,
            // nothing is downloaded and the interstitial leads straight to the next screen.
            if (!MediaHelper.isProjectSaved(magicalData.getEffectZip())) {
                // The player is released before downloading; both download outcomes rebuild it
                // with initPlayer, which keeps one that onResume already rebuilt.
                releasePlayer();
                downloadVideo(this, magicalData);
            } else {
                MediaHelper.logError("DownloadVideo", "Already Exits...........******************");
                openCreateVideoWithAd();
            }
        }
    }

    private void openCreateVideo() {
        Intent intent = new Intent(this, CreateVideoMagicalActivity.class);
        intent.putExtra("mJoData", magicalData);
        startActivity(intent);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A "package" URI carrying this app's package name makes the settings action open this
        // app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void requestStoragePermissions(DialogInterface dialog, int which) {
        requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 300);
    }

    public final void showDenyDialog(DialogInterface.OnClickListener ok) {
        // The negative button has no listener, so it only dismisses the dialog and the permission
        // stays denied.
        new AlertDialog.Builder(this).setTitle("Permission Denied").setMessage("You need to allow access to the permissions. Without this permission you can't access your storage. Are you sure deny this permission?").setPositiveButton("Give Permission", ok).setNegativeButton("Deny Permission", null).create().show();
    }

    public final void showPermissionRationale(DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setMessage("You need to allow access to the permissions").setPositiveButton("OK", ok).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Walks any ContextWrapper chain through getBaseContext until an Activity is found; a context
     * that ends without one yields null.
     */
    public static Activity getActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof Activity)
            return (Activity) context;
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Builds the player unless one is already running, e.g. rebuilt by onResume during a download.
     */
    public final void initPlayer() {
        // A player that already exists is kept, so the calls in onResume and in both download
        // outcomes never stack two players.
        if (player != null) return;
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
            // The source is wrapped for looping and the repeat mode is set to all, so the preview
            // restarts each time it reaches the end.
            LoopingMediaSource wrappedSource = new LoopingMediaSource(mediaSource);
            player.prepare(wrappedSource);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            playerView.setVisibility(View.VISIBLE);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called any number of times. Nulling the field is what lets onResume and initPlayer
     * build a new player later.
     */
    public final void releasePlayer() {
        MediaHelper.logWarning("ExoMediaPlayer", "Release Player");
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public final void deleteTempFolder() {
        File tmp_folder = new File(MediaHelper.getTempDirectory());
        if (tmp_folder.exists()) {
            try {
                // The stored "tempImage" preference is cleared only when the folder exists, and
                // before the delete, so it is gone even if the delete then fails.
                PrefsHelper.get("tempImage").clear();
                FileUtils.deleteDirectory(tmp_folder);
                MediaHelper.logWarning("TempFolder", "Deleted TempFolder....**\t" + tmp_folder.getAbsolutePath());
            } catch (IOException e) {
                MediaHelper.logWarning("TempFolder", "Delete TempFolder Error : " + e.getMessage() + "\t" + tmp_folder.getAbsolutePath());
                e.printStackTrace();
            }
        } else {
            MediaHelper.logWarning("TempFolder", "Not Exits TempFolder..\t" + tmp_folder.getAbsolutePath());
        }
    }

    public final void downloadVideo(Activity activity, MagicalData magicalData) {
        // downloadId holds the id returned by FileDownloader.download, or 0 before any download
        // and after an error. A running download ignores repeat taps, and a paused one is resumed
        // instead of opening a second dialog.
        if (FileDownloader.getStatus(downloadId) == DownloadStatus.RUNNING) return;

        if (FileDownloader.getStatus(downloadId) == DownloadStatus.PAUSED) {
            FileDownloader.resume(downloadId);
            return;
        }

        // The dialog cannot be cancelled by back or outside touches, and its cancel button is
        // hidden, so only the completion or error callbacks dismiss it.
        Dialog dialog_loading = new Dialog(PreviewActivity.this);
        dialog_loading.setContentView(R.layout.dialog_loading);
        Objects.requireNonNull(dialog_loading.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_loading.setCancelable(false);
        dialog_loading.setCanceledOnTouchOutside(false);
        dialog_loading.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_loading.show();

        TextView status = dialog_loading.findViewById(R.id.status);
        TextView btnStop = dialog_loading.findViewById(R.id.btnCancel);
        btnStop.setVisibility(View.GONE);
        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(dialog_loading.findViewById(R.id.banner)), false);

        String fileUrl = magicalData.getEffectZip();
        // This one name is both the saved file name and the archive path given to ZipUtil.extract
        // after completion.
        String fileName = MediaHelper.getFolderName(fileUrl, true);
        // The start, pause and cancel hooks are empty. Progress updates go through
        // publishProgress, and the id that is returned is stored so later taps can see a running
        // or paused download.
        downloadId = FileDownloader.download(fileUrl, EffectRegistry.filesDirPath, fileName).build().setOnStartListener(() -> onDownloadStart()).setOnPauseListener(() -> onDownloadPause()).setOnCancelListener(() -> onDownloadCancel()).setOnProgressListener(progress -> {
            publishProgress(activity, status, progress);
        }).start(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                dialog_loading.dismiss();
                // The player is rebuilt first. The archive is then extracted into filesDirPath
                // with the password from GeneratePassword, and only then does the interstitial
                // lead on to the next screen.
                initPlayer();
                MediaHelper.logError("DownloadVideo", "Download Complete Successfully");
                ZipUtil.extract(EffectRegistry.filesDirPath + File.separator + fileName, EffectRegistry.filesDirPath, GeneratePassword());
                onDownloadFinished(PreviewActivity.this);
            }

            @Override
            public void onError(DownloadError error) {
                // Resetting the id to 0 means the next tap starts a new download instead of
                // matching this failed one.
                setDownloadId(PreviewActivity.this, 0);
                dialog_loading.dismiss();
                initPlayer();
                MediaHelper.logWarning("DownloadVideo", "Download Video Error : " + error + "\t" + fileUrl);
                // The folder derived from the effect zip is removed so a partial download does not
                // remain on disk.
                File delete_folder = new File(MediaHelper.getFolderPath(magicalData.getEffectZip()));
                if (delete_folder.exists()) {
                    try {
                        FileUtils.deleteDirectory(delete_folder);
                    } catch (IOException e) {
                        MediaHelper.logWarning("DownloadVideo", "Delete Video Error : " + e.getMessage() + "\t" + delete_folder.getAbsolutePath());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onNextClicked(View view) {
        // prepareVideo runs only from the interstitial's callback, so it starts once the ad step
        // hands control back.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
            prepareVideo();
        });
    }

    public static void onDownloadStart() {
    }

    public static void onDownloadPause() {
    }

    public static void onDownloadCancel() {
    }

    public static void updateProgress(DownloadProgress progress, TextView status) {
        // Integer percentage of bytes received: 512 of 2048 bytes gives 51200 / 2048 = 25, and
        // 2047 of 2048 truncates to 99, so 100 appears only when every byte has arrived.
        long percent = (progress.currentBytes * 100L) / progress.totalBytes;
        MediaHelper.logWarning("DownloadVideo", "Percent : " + percent + "%");
        status.setText("Downloading " + percent + " %");
    }

    public static void publishProgress(Activity context, TextView status, DownloadProgress progress) {
        // The update is posted with runOnUiThread, so the TextView is only touched on the UI
        // thread, whichever thread delivers progress.
        context.runOnUiThread(() -> updateProgress(progress, status));
    }

    /**
     * Lets the anonymous download listener hand off to the ad-then-next-screen step on this
     * activity.
     */
    public static void onDownloadFinished(PreviewActivity previewActivity) {
        previewActivity.openCreateVideoWithAd();
    }

    public final void openCreateVideoWithAd() {
        // The next screen opens only from the interstitial's callback. Both the saved-project path
        // and a completed download end here.
        EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> {
            openCreateVideo();
        });
    }


    public static void initPlayerFromActivity(PreviewActivity previewActivity) {
        previewActivity.initPlayer();
    }

    /**
     * Used by the download error callback to reset the id on the outer activity.
     */
    public static void setDownloadId(PreviewActivity previewActivity, int downloadId) {
        previewActivity.downloadId = downloadId;
    }
}
