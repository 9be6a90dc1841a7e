/*
 * Checks the preview screen for a single template. noSavedTemplate removes any unpacked folder and
 * zip before and after each test; magical builds the list entry with URLs on the test server;
 * openPreview launches the screen with it. The tests follow Next down two paths: download, unpack
 * and open the editor when nothing is saved, or open the editor at once from the saved folder. A
 * third test checks that the player survives a pause and resume during the download.
 */
package com.belrerex.anniversaryvideomaker.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CreateVideoMagicalActivity;
import com.belrerex.anniversaryvideomaker.act.PreviewActivity;
import com.belrerex.anniversaryvideomaker.model.MagicalData;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import prefs.PrefsHelper;

/** The preview plays the sample; Next downloads and unpacks the template once, then opens the editor. */
public class TemplatePreviewTest extends HostTest {

    private File folder;
    private File zipFile;

    @Before
    public void noSavedTemplate() throws Exception {
        // The unpacked template folder and its downloaded zip both live in the app's files folder.
        folder = new File(EffectRegistry.filesDirPath, "magical_1");
        zipFile = new File(EffectRegistry.filesDirPath, "magical_1.zip");
        FileUtils.deleteDirectory(folder);
        zipFile.delete();
    }

    @After
    public void removeTemplate() throws Exception {
        // Removes the template again, plus any slot pictures, so other tests start clean.
        noSavedTemplate();
        FileUtils.deleteDirectory(new File(MediaHelper.getTempDirectory()));
    }

    /** The list's entry for the first magical template (absolute URLs on the stand-in server). */
    static MagicalData magical(String base) {
        MagicalData data = new MagicalData();
        data.setEffectId("m1");
        data.setEffectName("Magical One");
        data.setEffectThumb(base + "files/magical_1.jpg");
        data.setEffectOutput(base + "files/magical_1.mp4");
        data.setEffectZip(base + "files/magical_1.zip");
        data.setEffectWidth(720);
        data.setEffectHeight(1280);
        data.setEffectDuration(6);
        return data;
    }

    private PreviewActivity openPreview() {
        return launch(PreviewActivity.class, new Intent().putExtra("mJoData", magical(server.baseUrl())));
    }

    @Test
    public void nextDownloadsUnpacksAndOpensEditor() {
        PreviewActivity preview = openPreview();
        // With no saved folder, the sample plays from the server's mp4 and the player is created
        // at launch.
        assertEquals(server.baseUrl() + "files/magical_1.mp4", preview.videoUrl);
        assertNotNull(preview.playerView.getPlayer());

        preview.nextButton.performClick();
        // Next shows the loading dialog captured here.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Download and unpack get up to 15 s before the editor must have been started.
        Intent editor = awaitStarted(15000);
        assertEquals(CreateVideoMagicalActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("m1", ((MagicalData) editor.getSerializableExtra("mJoData")).getEffectId());
        assertEquals("Downloading 100 %", ((TextView) loading.findViewById(R.id.status)).getText().toString());
        assertFalse(loading.isShowing());
        // The zip is fetched exactly once and saved at the source file's full length.
        assertEquals(1, server.hits("files/magical_1.zip"));
        assertEquals(new File("stubs/server-data/files/magical_1.zip").length(), zipFile.length());
        // The unpacked folder holds the template json, the two slot pictures, the audio and the
        // sample video.
        for (String name : new String[]{"json.txt", "1.jpg", "2.jpg", "audio.mp3", "magical_1.mp4"}) {
            assertTrue(name, new File(folder, name).isFile());
        }
    }

    @Test
    public void savedTemplateOpensAtOnceAndWipesTempImages() throws Exception {
        // The key argument is passed to the extract helper, as in the editor test's set-up.
        zip.ZipUtil.extract("stubs/server-data/files/magical_1.zip", EffectRegistry.filesDirPath, "anniv-template-key");
        File tempImage = new File(MediaHelper.getTempDirectory(), "1.jpg");
        FileUtils.copyFile(new File(folder, "2.jpg"), tempImage);
        // A stale slot picture is recorded under TmpPath0, as the crop screen would leave it.
        PrefsHelper.get("tempImage").putString("TmpPath0", tempImage.getPath());

        PreviewActivity preview = openPreview();
        // The sample plays from the saved folder.
        assertEquals(new File(folder, "magical_1.mp4").getAbsolutePath(), preview.videoUrl);
        preview.nextButton.performClick();
        // nextStarted rather than awaitStarted: with the template saved, the editor is expected to
        // be started already.
        Intent editor = nextStarted();
        assertEquals(CreateVideoMagicalActivity.class.getName(), editor.getComponent().getClassName());
        // The 1 s idle gives any background download a chance to run before checking that none
        // happened.
        idle(1000);
        assertEquals(0, server.hits("files/magical_1.zip"));
        // Each Next starts the template afresh: earlier slot pictures are gone.
        assertFalse(tempImage.getParentFile().exists());
        assertNull(PrefsHelper.get("tempImage").getString("TmpPath0"));
    }

    @Test
    public void returningDuringTheDownloadKeepsOnePlayer() {
        // An ActivityController lets the test drive pause and resume itself.
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("mJoData", magical(server.baseUrl()))).setup();
        PreviewActivity preview = screen.get();
        preview.nextButton.performClick();
        // Pausing and resuming while the download is still running must not create a second
        // player.
        screen.pause().resume();
        SimpleExoPlayer resumed = preview.player;
        assertNotNull(resumed);
        awaitStarted(15000);
        // Once the download has finished and the editor has started, the preview still holds the
        // same player instance.
        assertSame(resumed, preview.player);
    }
}
