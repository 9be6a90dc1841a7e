/*
 * Exercises the editor in video mode, from gallery pick to shared export, and its effect store.
 * The export test follows the whole path: menu, gallery folder, video, aspect dialog, editor with
 * a frame, then the share intent. It then probes the output's size, codec, duration and the frame
 * colour at one corner. The store tests pick an effect, confirm the rewarded ad and wait for the
 * download dialog, then check the installed folder, the report call and each way the download can
 * fail. Installed effects live outside the test cache, so they are wiped before and after every
 * test.
 */
package com.belrerex.anniversaryvideomaker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CreateVideoActivity;
import com.belrerex.anniversaryvideomaker.act.EffectListActivity;
import com.belrerex.anniversaryvideomaker.act.GalleryVidActivity;
import com.belrerex.anniversaryvideomaker.act.MenuActivity;
import com.belrerex.anniversaryvideomaker.act.ShareActivity;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import api.ApiClient;

/** Video mode of the editor and its effect store. */
public class VideoEditTest extends VideoHostTest {

    /**
     * Running both before and after means no test sees or leaves an installed effect, which the
     * store filters on.
     */
    @Before
    @After
    public void removeInstalledEffects() throws IOException {
        FileUtils.deleteDirectory(effectFolder());
    }

    private Intent editor(File video) {
        return new Intent(app, CreateVideoActivity.class).putExtra("flag", EffectRegistry.videoMode)
                .putExtra("mPath", video.getAbsolutePath());
    }

    @Test
    public void aPickedVideoIsExportedAtTheChosenSizeAndShared() throws IOException {
        File video = video("clip.mp4", 2, true);
        // One video row in a "Camera" folder, with the 2000 ms length of the 2 s clip.
        videoRows.add(new Object[]{video.getAbsolutePath(), "Camera", 2000});
        // The menu only opens the gallery once media permissions are granted.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        launch(MenuActivity.class, new Intent()).videoButton.performClick();
        GalleryVidActivity gallery = launch(GalleryVidActivity.class, awaitStarted(5000));

        // A folder tap swaps the folder grid for its image grid, and a video tap there opens the
        // aspect dialog.
        cell(gallery.folderGrid, 0).performClick();
        assertEquals(View.VISIBLE, gallery.imageGrid.getVisibility());
        cell(gallery.imageGrid, 0).performClick();
        Dialog aspect = ShadowDialog.getLatestDialog();
        // The second aspect option is the one whose export is asserted below as 720 by 1280.
        aspect.findViewById(R.id.layoutOptionTwo).performClick();
        aspect.findViewById(R.id.btnConfirm).performClick();
        Intent edit = nextStarted();
        assertEquals(EffectRegistry.videoMode, edit.getIntExtra("flag", -1));
        assertEquals(video.getAbsolutePath(), edit.getStringExtra("mPath"));

        CreateVideoActivity editor = launch(CreateVideoActivity.class, edit);
        assertSame(editor.videoPlayer, editor.playerView.getPlayer());
        editor.frameTab.performClick();
        // The frame list reacts to touches through an item touch listener, so a real down and up
        // is sent instead of performClick.
        tap(editor.frameList, 0);
        assertNotNull(editor.frameBitmap);
        editor.exportButton.performClick();
        // Export runs off the main thread; the started share intent, up to 60 s later, marks the
        // end.
        Intent share = awaitStarted(60000);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isBack", false));
        assertTrue(editor.isFinishing());
        TextView progress = CreateVideoActivity.getProgressDialog(editor).findViewById(R.id.progress_text);
        // The progress dialog stays readable after export and must show the final 100 %.
        assertEquals("100 %", progress.getText().toString());
        File out = new File(share.getStringExtra("mPath"));
        assertEquals(exportFolder(), out.getParentFile());
        assertEquals("720", probe(out, "v:0", "stream=width"));
        assertEquals("1280", probe(out, "v:0", "stream=height"));
        assertEquals("aac", probe(out, "a:0", "stream=codec_name"));
        assertDuration(2, out);
        // The intermediate merge file is deleted once export is done.
        assertFalse(new File(EffectRegistry.filesDirPath + "/" + app.getString(R.string.app_name),
                app.getString(R.string.merge_file_name)).exists());
        // The corner lies in the padding (black) under the gold frame: the overlay is drawn over it.
        File corner = new File(dir, "corner.rgb");
        // Cropping an 8x8 block at (4,4) and scaling it to 1x1 averages that corner into one rgb24
        // pixel, so the file holds 3 bytes.
        ffmpeg("-i", out.getAbsolutePath(), "-frames:v", "1", "-vf", "crop=8:8:4:4,scale=1:1", "-f", "rawvideo",
                "-pix_fmt", "rgb24", corner.getAbsolutePath());
        byte[] rgb = Files.readAllBytes(corner.toPath());
        // Each byte is masked to 0..255 and compared with its expected value within a tolerance of
        // 40, which absorbs encoding loss.
        assertEquals(0xc9, rgb[0] & 0xff, 40);
        assertEquals(0xa2, rgb[1] & 0xff, 40);
        assertEquals(0x27, rgb[2] & 0xff, 40);
    }

    @Test
    public void theGalleryRefusesGifsAndBackStepsOutToTheHub() {
        // A GIF, even with an upper-case extension, must be refused before any aspect dialog is
        // built.
        videoRows.add(new Object[]{new File(dir, "anim.GIF").getAbsolutePath(), "Downloads", 0});
        GalleryVidActivity gallery = launch(GalleryVidActivity.class, new Intent());
        cell(gallery.folderGrid, 0).performClick();
        cell(gallery.imageGrid, 0).performClick();
        assertEquals("Please Select only Images", ShadowToast.getTextOfLatestToast());
        assertNull(gallery.optionsDialog);

        // The first back returns from the image grid to the folder grid; only the second leaves
        // for the menu.
        gallery.backButton.performClick();
        assertEquals(View.VISIBLE, gallery.folderGrid.getVisibility());
        assertEquals(View.GONE, gallery.imageGrid.getVisibility());
        gallery.backButton.performClick();
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aFailedExportGivesTheExportButtonBack() throws IOException {
        File broken = new File(dir, "broken.mp4");
        // A text file named .mp4 makes the export fail inside the encoder, not before it starts.
        FileUtils.writeStringToFile(broken, "not a video", "UTF-8");
        CreateVideoActivity editor = launch(CreateVideoActivity.class, editor(broken));
        editor.exportButton.performClick();
        // The spinner shows right away; after the failure the export button returns, the spinner
        // and dialog go away and nothing is started.
        assertEquals(View.VISIBLE, editor.progressBar.getVisibility());
        waitFor("export failure", 20000, () -> editor.exportButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, editor.progressBar.getVisibility());
        assertFalse(CreateVideoActivity.getProgressDialog(editor).isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void theEffectStoreInstallsAnEffectThatTheEditorThenShows() {
        ActivityController<CreateVideoActivity> controller = Robolectric.buildActivity(CreateVideoActivity.class,
                editor(video("clip.mp4", 1, false))).setup();
        CreateVideoActivity editor = controller.get();
        editor.effectTab.performClick();
        assertEquals(View.VISIBLE, editor.effectPanel.getVisibility());
        // The editor lists only installed effects, and @Before removed them all.
        assertEquals(0, editor.effectAdapter.getItemCount());
        editor.effectStoreButton.performClick();
        Intent open = nextStarted();
        // The editor is paused while the store is in front; resuming it later makes it reload the
        // effect list.
        controller.pause();

        EffectListActivity store = launch(EffectListActivity.class, open);
        row(store.effectList, 0).findViewById(R.id.effectLabel).performClick();
        // Confirming plays the rewarded ad, then downloads the zip, unpacks it, reports the
        // download and closes the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_premium).performClick();
        waitFor("effect installed", 20000, store::isFinishing);
        assertEquals("Downloading 100 %", store.downloadText.getText().toString());
        // The download is reported to the server exactly once.
        assertEquals(1, server.hits("download_report"));
        File installed = new File(effectFolder(), "effect_hearts");
        // The zip is unpacked into a folder named after the effect, holding a cover file, and the
        // zip itself is removed.
        assertTrue(new File(installed, app.getString(R.string.cover)).isFile());
        assertFalse(new File(effectFolder(), "effect_hearts.zip").exists());

        controller.resume();
        assertEquals(1, editor.effectAdapter.getItemCount());
        row(editor.effectList, 0).performClick();
        // Selecting an effect stores its folder path and draws its overlay on the preview.
        assertEquals(installed.getAbsolutePath(), editor.selectedEffect);
        assertNotNull(editor.effectOverlay.getDrawable());
    }

    /** Opens the store and picks its first effect, whose premium dialog then shows. */
    private EffectListActivity pickFirstEffect() {
        EffectListActivity store = launch(EffectListActivity.class, new Intent());
        row(store.effectList, 0).findViewById(R.id.effectLabel).performClick();
        return store;
    }

    /** Watches the ad in the premium dialog and waits until the download dialog it opens has closed. */
    private void downloadUntilDialogCloses(EffectListActivity store) {
        Dialog premium = store.popupDialog;
        premium.findViewById(R.id.btn_premium).performClick();
        // The identity check skips the premium dialog itself: the wait ends only once a newer
        // dialog has replaced it and been dismissed.
        waitFor("download dialog closed", 20000, () -> store.popupDialog != premium && !store.popupDialog.isShowing());
    }

    @Test
    public void aBadZipAFailedReportOrAFailedDownloadClosesTheDownloadDialog() {
        EffectListActivity badZip = pickFirstEffect();
        // Pointing the zip URL at a PNG makes unpacking fail, and no effect folder may be left
        // behind.
        badZip.selectedEffectZipUrl = server.baseUrl() + "files/effect_hearts.png";
        downloadUntilDialogCloses(badZip);
        assertFalse(new File(effectFolder(), "effect_hearts").exists());

        EffectListActivity report = pickFirstEffect();
        // A base URL under a path the server does not serve makes the report call fail; it is
        // restored before the next case.
        ApiClient.baseUrl = server.baseUrl() + "missing/";
        downloadUntilDialogCloses(report);
        assertEquals(1, server.hits("missing/download_report"));
        ApiClient.baseUrl = server.baseUrl();

        EffectListActivity failed = pickFirstEffect();
        // With the server stopped the download itself fails, which ends in the generic toast.
        server.stop();
        downloadUntilDialogCloses(failed);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEffectPickedBeforeTheNextAdHasLoadedIsNotRewarded() {
        EffectListActivity store = pickFirstEffect();
        View second = row(store.effectList, 1).findViewById(R.id.effectLabel);
        Dialog premium = store.popupDialog;
        premium.findViewById(R.id.btn_premium).performClick();
        // The ad shows, rewards and closes; the next one is requested but not loaded yet.
        for (int i = 0; i < 20 && store.popupDialog == premium; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        second.performClick();
        store.popupDialog.findViewById(R.id.btn_premium).performClick();
        // Confirming the second pick before a new ad is ready gives this toast instead of a
        // reward.
        assertEquals("Watch full vide ad to use this effect", ShadowToast.getTextOfLatestToast());
        // The first effect's download still finishes and closes the store.
        waitFor("first effect installed", 20000, store::isFinishing);
    }

    @Test
    public void installedEffectsAreNotOfferedAgain() {
        // An existing folder named after an effect hides that effect, leaving only the one with id
        // "e2".
        new File(effectFolder(), "effect_hearts").mkdirs();
        EffectListActivity store = launch(EffectListActivity.class, new Intent());
        waitFor("effect list", 5000, () -> store.effectAdapter != null);
        assertEquals(1, store.effects.size());
        assertEquals("e2", store.effects.get(0).getId());

        // With both effects present the list is empty, so the empty view replaces the list.
        new File(effectFolder(), "effect_stars").mkdirs();
        EffectListActivity none = launch(EffectListActivity.class, new Intent());
        waitFor("effect list", 5000, () -> none.effectAdapter != null);
        assertEquals(0, none.effects.size());
        assertEquals(View.VISIBLE, none.emptyView.getVisibility());
        assertEquals(View.GONE, none.effectList.getVisibility());
    }
}
