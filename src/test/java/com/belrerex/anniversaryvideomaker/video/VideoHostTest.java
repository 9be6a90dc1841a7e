/*
 * Holds the shared fixture for the video tests and the helpers that make media and send touches.
 * JUnit runs this class's @Before after the superclass's set-up and its @After before the
 * superclass's tear-down. setUpMedia seeds the per-test state the activities read, and
 * resetStatics clears the static fields they keep between runs. video() and song() write real
 * files with ffmpeg and register their durations, so the app's metadata reads agree with what
 * probe later measures. tap() and drag() build raw MotionEvents in the target view's own
 * coordinates.
 */
package com.belrerex.anniversaryvideomaker.video;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.AudioListActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoMagicalActivity;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdModel;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import prefs.PrefsHelper;

/**
 * Base of the video-area tests: a MediaStore with the rows a test adds, a registered token, the
 * server's rewarded ads switched on, a media player that accepts any source, and media made with
 * ffmpeg. Real graphics, so the editor's overlay PNG is a real image.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class VideoHostTest extends HostTest {
    /**
     * Per-test folder for generated media, under the cache dir; set in setUpMedia, so it is only
     * valid after set-up.
     */
    protected File dir;

    @Before
    public void setUpMedia() {
        useMediaRows();
        // Every data source reports an 8000 ms duration with no preparation delay, so previews
        // start even for files that do not exist.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // A fresh token from the server is stored where the app looks for it, so API calls are
        // accepted.
        PrefsHelper.getInstance().putString(EffectRegistry.tokenKey, server.newToken());
        EffectMyApplication.setAdModel(new Gson().fromJson("{\"adsRewarded\":\"Yes\"}", EffectAdModel.class));
        // Clearing the loading flag lets the first rewarded-ad request of a test go ahead.
        EffectAdLoader.getInstance().isRewardedLoading = false;
        dir = new File(app.getCacheDir(), "media");
        dir.mkdirs();
    }

    @After
    public void resetStatics() {
        // These statics outlive any single activity, so without this reset a test would inherit
        // the previous test's music, selections, aspect mode and flags.
        EffectMyApplication.setAdModel(new EffectAdModel());
        CreateVideoActivity.stopBackgroundMusic();
        CreateVideoActivity.musicChosen = false;
        CreateVideoMagicalActivity.currentMusic = null;
        if (AudioListActivity.mediaPlayer != null) {
            // The preview player is released before the field is cleared, so its resources do not
            // leak into the next test.
            AudioListActivity.mediaPlayer.release();
            AudioListActivity.mediaPlayer = null;
        }
        AudioListActivity.selectedDeviceMusicIndex = -1;
        AudioListActivity.selectedFileIndex = -1;
        AudioListActivity.selectedPackIndex = -1;
        Application.aspectMode = 1;
        AppFlags.fromTemplateRender = false;
    }

    /** A 320x240 test video of the given length (with a tone when sound), known to the metadata retriever. */
    protected File video(String name, int seconds, boolean sound) {
        File file = new File(dir, name);
        String length = String.valueOf(seconds);
        if (sound) {
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + length, "-f", "lavfi",
                    "-i", "sine=duration=" + length, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", file.getAbsolutePath());
        } else {
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + length, "-c:v", "libx264",
                    "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getAbsolutePath());
        }
        // The duration is registered in milliseconds as a string: 3 seconds becomes "3000".
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        return file;
    }

    /** An 8 s VBR mp3: silent for 4 s, then noise; known to the metadata retriever. */
    protected File song(File file) {
        // The fade-in starting at 4 s keeps the first 4 s silent, and -q:a 2 encodes variable bit
        // rate, so bit rate tracks loudness.
        ffmpeg("-f", "lavfi", "-i", "anoisesrc=d=8:a=0.5", "-af", "afade=t=in:st=4:d=0.05", "-c:a", "libmp3lame",
                "-q:a", "2", file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        return file;
    }

    protected File exportFolder() {
        // Exports go to a folder named after the app inside the public DCIM directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), app.getString(R.string.app_name));
    }

    protected File effectFolder() {
        return new File(EffectRegistry.MEDIA_FOLDER + "/" + app.getString(R.string.app_name_unformatted) + "/" + app.getString(R.string.effect));
    }

    protected void assertDuration(double seconds, File media) {
        // Durations are probed from the container and accepted within 0.2 s, so 3.05 passes for 3.
        assertEquals(seconds, Double.parseDouble(probe(media, null, "format=duration")), 0.2);
    }

    /** Taps a list's row the way a finger does (for lists with an item touch listener). */
    protected void tap(RecyclerView list, int position) {
        View child = row(list, position);
        // The row's centre in the list's coordinates, since the events go to the list rather than
        // to the row.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, read as a tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags a range bar's nearer thumb from one value to another (bar from 0 to max, thumbs 10 dp). */
    protected void drag(View bar, float from, float to, float max) {
        // A 10 dp thumb radius is scaled to pixels by the density; the track runs from paddingLeft
        // plus radius to width minus paddingRight minus radius.
        float radius = 10 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + radius;
        float width = bar.getWidth() - bar.getPaddingRight() - radius - left;
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // A value v maps to left + v / max * width; with max 8, from 0 is left and to 4 is the
        // track's midpoint.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + from / max * width, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left + to / max * width, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + to / max * width, y, 0));
    }
}
