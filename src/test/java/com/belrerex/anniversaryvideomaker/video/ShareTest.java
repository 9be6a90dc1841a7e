/*
 * Tests the share screen and the My creations list. ShareActivity is opened with an mPath video
 * and an isBack flag; the tests check its looping player, the ACTION_SEND intents it starts, and
 * the toasts it shows when the target app or the video is missing. They also check where back
 * leads, which depends on isBack and on AppFlags.fromTemplateRender. The creations test fills the
 * export folder with two copies of one clip, then deletes one entry and opens the other from the
 * list's row views.
 */
package com.belrerex.anniversaryvideomaker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CreationActivity;
import com.belrerex.anniversaryvideomaker.act.MenuActivity;
import com.belrerex.anniversaryvideomaker.act.ShareActivity;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Share and My creations. */
public class ShareTest extends VideoHostTest {

    private ShareActivity share(File video, boolean isBack) {
        return launch(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("mPath", video.getAbsolutePath())
                .putExtra("isBack", isBack));
    }

    /**
     * Registering a package with the shadow package manager is what makes the screen treat that
     * app as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareLoopsTheVideoAndHandsItToAnInstalledAppOrTheShareSheet() {
        File video = video("clip.mp4", 1, false);
        ShareActivity share = share(video, true);
        // The screen's player is bound to its view, loops the whole clip and starts playing as
        // soon as it is ready.
        assertSame(share.player, share.playerView.getPlayer());
        assertEquals(Player.REPEAT_MODE_ALL, share.player.getRepeatMode());
        assertTrue(share.player.getPlayWhenReady());

        install("com.facebook.katana");
        share.facebookButton.performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // A send aimed at one app carries that app's package and the video's file Uri as the
        // stream.
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.shareButton.performClick();
        Intent sheet = nextStarted();
        assertEquals(Intent.ACTION_SEND, sheet.getAction());
        // The generic share has no package set, so any app can take it, and its text carries the
        // app's store link.
        assertNull(sheet.getPackage());
        assertEquals(Uri.fromFile(video), sheet.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sheet.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
    }

    @Test
    public void returningToTheScreenReleasesTheOldPlayer() {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("mPath", video("clip.mp4", 1, false).getAbsolutePath());
        ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        SimpleExoPlayer first = screen.get().player;
        // Pausing and resuming builds a new player; the old one's playback thread ending shows it
        // was released, not just replaced.
        screen.pause().resume();
        assertNotSame(first, screen.get().player);
        waitFor("old player released", 5000, () -> !first.getPlaybackLooper().getThread().isAlive());
    }

    @Test
    public void sharingNeedsTheTargetAppAndTheVideo() {
        File video = video("clip.mp4", 1, false);
        ShareActivity share = share(video, true);
        // With no matching package installed, the button shows a toast and starts nothing.
        share.whatsAppButton.performClick();
        assertEquals("WhatsApp is not Installed.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        install("com.instagram.android");
        // Here the app is installed but the video is gone, so the failure comes from the missing
        // file and gives a different toast.
        video.delete();
        share.instagramButton.performClick();
        assertEquals("Something went wrong...!!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void backFollowsIsBackAndFlagOne() {
        File video = video("clip.mp4", 1, false);
        // After a template render, back only finishes the screen, and it also clears the flag for
        // later screens.
        AppFlags.fromTemplateRender = true;
        ShareActivity afterTemplate = share(video, true);
        afterTemplate.backButton.performClick();
        assertTrue(afterTemplate.isFinishing());
        assertNull(nextStarted());
        assertFalse(AppFlags.fromTemplateRender);

        // With the flag now cleared and isBack true, back leads to the main menu.
        ShareActivity afterExport = share(video, true);
        afterExport.backButton.performClick();
        assertTrue(afterExport.isFinishing());
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With isBack false, as when opened from My creations, the system back returns to the
        // creations list.
        ShareActivity fromCreations = share(video, false);
        fromCreations.onBackPressed();
        assertTrue(fromCreations.isFinishing());
        assertEquals(CreationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void myCreationsListsTheExportsOpensOneAndDeletesOne() throws IOException {
        File folder = exportFolder();
        // The folder is emptied first so the list holds exactly the two files copied here.
        FileUtils.deleteDirectory(folder);
        folder.mkdirs();
        File first = new File(folder, "Video_1.mp4");
        File second = new File(folder, "Video_2.mp4");
        FileUtils.copyFile(video("clip.mp4", 1, false), first);
        FileUtils.copyFile(first, second);

        CreationActivity creations = launch(CreationActivity.class, new Intent());
        assertEquals(View.GONE, creations.emptyView.getVisibility());
        assertEquals(2, creations.recyclerView.getAdapter().getItemCount());
        // The "tool" view of a row deletes that file from disk and removes the row from the
        // adapter.
        row(creations.recyclerView, 1).findViewById(R.id.tool).performClick();
        assertFalse(second.exists());
        assertEquals(1, creations.recyclerView.getAdapter().getItemCount());

        // The "material" view opens the share screen with isBack false, and the list screen
        // finishes.
        row(creations.recyclerView, 0).findViewById(R.id.material).performClick();
        Intent open = nextStarted();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getAbsolutePath(), open.getStringExtra("mPath"));
        assertFalse(open.getBooleanExtra("isBack", true));
        assertTrue(creations.isFinishing());
        // The export folder is in shared external storage rather than under dir, so it is removed
        // here.
        FileUtils.deleteDirectory(folder);
    }
}
