/*
 * Walks the photo creation flows screen by screen: Menu's permission request with code 300, the
 * gallery pick and its options dialog, DragActivity's reordering, FilterActivity's save,
 * CoverAddActivity's start and end covers, and CreateVideoActivity's export. Pictures are added
 * with addImage, and the exported video is measured with ffprobe from HostTest. dragRow() reorders
 * rows through the list's ItemTouchHelper using synthetic touch events, and exported() waits for
 * the share screen and checks where the file was written.
 */
package com.belrerex.anniversaryvideomaker.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CoverAddActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoActivity;
import com.belrerex.anniversaryvideomaker.act.DragActivity;
import com.belrerex.anniversaryvideomaker.act.FilterActivity;
import com.belrerex.anniversaryvideomaker.act.GalleryImgActivity;
import com.belrerex.anniversaryvideomaker.act.GalleryVidActivity;
import com.belrerex.anniversaryvideomaker.act.HomeActivity;
import com.belrerex.anniversaryvideomaker.act.MenuActivity;
import com.belrerex.anniversaryvideomaker.act.ShareActivity;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The creation jobs of the photo modes, from Home's Menu to the exported video. */
public class PhotoJobsTest extends PhotoTest {

    @Test
    public void menuAsksForMediaAccessThenOpensEachEntry() {
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.menu_btn).performClick();
        MenuActivity menu = follow(MenuActivity.class, 1000);

        // Without access, the slideshow entry only asks for it: Robolectric records a permission
        // intent, and no screen is opened.
        menu.slideshowButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(300, request.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // A second poll comes back empty, so nothing was started alongside the request.
        assertNull(nextStarted());

        // Both permissions denied: a toast explains why, and still no screen opens.
        menu.onRequestPermissionsResult(300, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Allow access to your photos and videos to continue", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The permissions are granted on the shadow app before the granted result arrives, so any
        // fresh permission check passes as well.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        menu.onRequestPermissionsResult(300, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The slideshow entry then opens GalleryImgActivity with flag slideshowMode and closes the
        // menu.
        Intent slideshow = nextStarted();
        assertEquals(GalleryImgActivity.class.getName(), slideshow.getComponent().getClassName());
        assertEquals(EffectRegistry.slideshowMode, slideshow.getIntExtra("flag", -1));
        assertTrue(menu.isFinishing());

        // With access already granted, the other entries open their galleries straight away.
        menu.photoButton.performClick();
        Intent single = nextStarted();
        assertEquals(GalleryImgActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(EffectRegistry.singlePhotoMode, single.getIntExtra("flag", -1));

        menu.videoButton.performClick();
        assertEquals(GalleryVidActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void slideshowIsPickedReorderedEditedCoveredAndExported() throws Exception {
        // A landscape red image and a portrait blue one.
        addImage("a.jpg", 400, 300, Color.RED);
        addImage("b.jpg", 300, 400, Color.BLUE);
        GalleryImgActivity gallery = openFromMenu(R.id.slideshow_button, GalleryImgActivity.class);
        openFirstFolder(gallery);
        // Two taps select two photos, which the count text must report.
        cell(gallery.imageGrid, 0).performClick();
        cell(gallery.imageGrid, 1).performClick();
        assertEquals("2", gallery.countText.getText().toString());
        gallery.nextButton.performClick();
        // Portrait is chosen in the options dialog, which the export later shows as 720x1280.
        gallery.optionsDialog.findViewById(R.id.portrait).performClick();
        gallery.optionsDialog.findViewById(R.id.next_popup).performClick();

        DragActivity drag = follow(DragActivity.class, 10000);
        // The bitmap objects are kept so the test can check by identity that the drag swapped
        // them.
        Bitmap first = Application.coverBitmaps.get(0);
        Bitmap second = Application.coverBitmaps.get(1);
        dragRow(drag.imageList, 0, 1);
        assertSame(second, Application.coverBitmaps.get(0));
        assertSame(first, Application.coverBitmaps.get(1));

        // Editing row 1 opens the editor on position 1, the row that now holds the first picked
        // photo.
        row(drag.imageList, 1).findViewById(R.id.btn_save).performClick();
        FilterActivity editor = follow(FilterActivity.class, 1000);
        assertEquals(1, editor.position);
        editor.actionButton.performClick();
        assertTrue(editor.isFinishing());
        // Saving must put a new bitmap object at position 1.
        assertNotSame(first, Application.coverBitmaps.get(1));
        assertTrue(DragActivity.pendingRefresh);

        drag.nextButton.performClick();
        CoverAddActivity covers = follow(CoverAddActivity.class, 1000);
        // Picks the second start cover and the third end cover; together with the two photos that
        // makes four bitmaps.
        row(covers.startRecycler, 1).findViewById(R.id.image_pick).performClick();
        covers.endTabButton.performClick();
        row(covers.endRecycler, 2).findViewById(R.id.image_pick).performClick();
        covers.nextButton.performClick();
        assertEquals(4, Application.coverBitmaps.size());

        CreateVideoActivity create = follow(CreateVideoActivity.class, 1000);
        create.exportButton.performClick();
        // Allows up to three minutes for the export to reach the share screen.
        File video = exported(180000);
        assertEquals("720", probe(video, "v:0", "stream=width"));
        assertEquals("1280", probe(video, "v:0", "stream=height"));
        // 4 stills of 2 s and 3 transitions of 1 s
        assertEquals(11.0, Double.parseDouble(probe(video, null, "format=duration")), 0.3);
    }

    @Test
    public void singlePhotoIsPickedEditedAndExported() throws Exception {
        addImage("c.jpg", 300, 400, Color.GREEN);
        addImage("d.jpg", 300, 400, Color.RED);
        GalleryImgActivity gallery = openFromMenu(R.id.photo_button, GalleryImgActivity.class);
        openFirstFolder(gallery);
        // a first tap whose dialog is cancelled, then the photo wanted
        cell(gallery.imageGrid, 0).performClick();
        gallery.optionsDialog.cancel();
        cell(gallery.imageGrid, 1).performClick();
        // The cancelled first tap leaves no selection, so only the second image is kept.
        assertEquals(1, gallery.selectedList.size());
        // The kept path must be that of the second image in the first folder.
        assertEquals(GalleryImgActivity.folders.get(0).getGalleryImageData().get(1).getImagePath(),
                gallery.selectedList.get(0).getFilepath());
        gallery.optionsDialog.findViewById(R.id.next_popup).performClick();

        FilterActivity editor = follow(FilterActivity.class, 10000);
        // Single-photo mode puts exactly the picked photo in coverBitmaps.
        assertEquals(1, Application.coverBitmaps.size());
        Bitmap picked = Application.coverBitmaps.get(0);
        editor.actionButton.performClick();
        // Saving in the editor must replace it with a new bitmap object.
        assertNotSame(picked, Application.coverBitmaps.get(0));

        CreateVideoActivity create = follow(CreateVideoActivity.class, 1000);
        create.exportButton.performClick();
        File video = exported(120000);
        // The single photo exports as a square 800x800 video about 2 s long.
        assertEquals("800", probe(video, "v:0", "stream=width"));
        assertEquals("800", probe(video, "v:0", "stream=height"));
        assertEquals(2.0, Double.parseDouble(probe(video, null, "format=duration")), 0.3);
    }

    /** Long-press drag of a row onto another, through the list's ItemTouchHelper. */
    private void dragRow(RecyclerView list, int from, int to) {
        // Both rows are fetched, and so laid out, before the drag so that their positions are
        // known.
        View source = row(list, from);
        View target = row(list, to);
        float x = source.getX() + source.getWidth() / 2f, y = source.getY() + source.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down event gives ItemTouchHelper a start point, and the cast below requires the
        // helper to be the list's first item decoration.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((ItemTouchHelper) list.getItemDecorationAt(0)).startDrag(list.findContainingViewHolder(source));
        // a little past the target's centre, so the dragged row overlaps it by more than half
        float tx = x + (target.getX() - source.getX()) * 1.2f, ty = y + (target.getY() - source.getY()) * 1.2f;
        // Four moves of a quarter each; for example, i = 2 puts the finger halfway to (tx, ty),
        // and idling between moves lets the helper swap rows as it passes.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 4, y + (ty - y) * i / 4, 0));
            idle(20);
        }
        // The up event at the target drops the row, and idling for a second runs what the drop
        // posted before coverBitmaps is read.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, tx, ty, 0));
        idle(1000);
    }

    /** Waits for the export to open the share screen; returns the video it names, in DCIM/app_name. */
    private File exported(long timeoutMs) {
        // The export must end by starting ShareActivity with the file path in mPath.
        Intent share = awaitStarted(timeoutMs);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("mPath"));
        // The video must sit in the app-named folder inside the public DCIM directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                app.getString(R.string.app_name)), video.getParentFile());
        // A length above zero also rules out a missing file, whose length is 0.
        assertTrue(video.length() > 0);
        return video;
    }
}
