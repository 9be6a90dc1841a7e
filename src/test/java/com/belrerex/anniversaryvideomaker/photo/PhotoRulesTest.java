/*
 * Robolectric tests that drive the gallery, drag, cover and editor screens by real clicks and
 * check the rules of the photo flow. A selection must hold 2 to 50 picks. The aspect dialog resets
 * to mode 1 each time it opens. Photos and covers are scaled to the chosen video width. Covers
 * wrap the photos exactly once. A stored frame position gives way to a new choice.
 * Application.coverBitmaps is the shared list passed from screen to screen, and the base class
 * clears it and the other statics around every test.
 */
package com.belrerex.anniversaryvideomaker.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CoverAddActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoActivity;
import com.belrerex.anniversaryvideomaker.act.DragActivity;
import com.belrerex.anniversaryvideomaker.act.GalleryImgActivity;
import com.belrerex.anniversaryvideomaker.model.ResourceData;
import com.belrerex.anniversaryvideomaker.utils.BitmapLoader;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Rules the photo jobs rest on: gallery scan, selection limits, aspect sizes, cover insertion, frame choice. */
public class PhotoRulesTest extends PhotoTest {

    @Test
    public void slideshowTakesTwoToFiftyPicks() throws Exception {
        // A single 64x48 image in DCIM/Trip, so the first folder holds exactly one cell.
        addImage("a.jpg", 64, 48, Color.RED);
        GalleryImgActivity gallery = launch(GalleryImgActivity.class, slideshowGallery());
        openFirstFolder(gallery);
        cell(gallery.imageGrid, 0).performClick();
        // With only one pick, Next shows a toast and never builds the options dialog, which is why
        // optionsDialog stays null.
        gallery.nextButton.performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(gallery.optionsDialog);

        // the same photo may be picked again; its cell counts the picks
        for (int i = 0; i < 50; i++) {
            // The earlier click plus these 50 make 51 picks of one photo, one over the cap.
            cell(gallery.imageGrid, 0).performClick();
        }
        assertEquals("51", gallery.countText.getText().toString());
        assertEquals("51", ((TextView) cell(gallery.imageGrid, 0).findViewById(R.id.countpos)).getText().toString());
        gallery.nextButton.performClick();
        // 51 is refused even though the count was accepted on the grid, so the cap is checked only
        // at Next.
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        assertNull(gallery.optionsDialog);

        // a tap on a pick in the strip drops it
        row(gallery.selectedRecycler, 0).findViewById(R.id.draglistimage).performClick();
        // Dropping one pick leaves 50, and the grid cell's counter drops with it.
        assertEquals(50, gallery.selectedList.size());
        assertEquals("50", ((TextView) cell(gallery.imageGrid, 0).findViewById(R.id.countpos)).getText().toString());
        gallery.nextButton.performClick();
        // Exactly 50 passes, so the upper bound is inclusive.
        assertTrue(gallery.optionsDialog.isShowing());
    }

    @Test
    public void aspectDialogStartsSquareEachTimeAndSizesPhotosAndCovers() throws Exception {
        // Two 400x300 images, a 4:3 shape, so the scaled height can be checked below.
        addImage("a.jpg", 400, 300, Color.RED);
        addImage("b.jpg", 400, 300, Color.BLUE);
        GalleryImgActivity gallery = launch(GalleryImgActivity.class, slideshowGallery());
        openFirstFolder(gallery);
        cell(gallery.imageGrid, 0).performClick();
        cell(gallery.imageGrid, 1).performClick();
        gallery.nextButton.performClick();
        Dialog first = gallery.optionsDialog;
        // Portrait sets aspectMode to 2 and moves the tick from the first row to the second.
        first.findViewById(R.id.portrait).performClick();
        assertEquals(2, Application.aspectMode);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ticksecomndialog).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.tickfirstdialog).getVisibility());
        // Cancelling without Next leaves the portrait choice in the static, but the next opening
        // must not keep it.
        first.cancel();

        gallery.nextButton.performClick();
        Dialog second = gallery.optionsDialog;
        // The dialog reopened puts aspectMode back to 1 and the tick back on the first row.
        assertEquals(1, Application.aspectMode);
        assertEquals(View.VISIBLE, second.findViewById(R.id.tickfirstdialog).getVisibility());
        second.findViewById(R.id.portrait).performClick();
        second.findViewById(R.id.landscape).performClick();
        // After landscape the mode reads 1 again, the same value the dialog starts with.
        assertEquals(1, Application.aspectMode);
        second.findViewById(R.id.portrait).performClick();
        second.findViewById(R.id.next_popup).performClick();

        // The drag screen starts only after the photos are loaded and scaled, hence the long wait.
        DragActivity drag = follow(DragActivity.class, 10000);
        // 4:3 photos fitted to the 720 wide video
        for (Bitmap photo : Application.coverBitmaps) {
            assertEquals(720, photo.getWidth());
            // 400x300 fitted to width 720 gives 720 * 300 / 400 = 540.
            assertEquals(540, photo.getHeight());
        }
        drag.nextButton.performClick();
        CoverAddActivity covers = follow(CoverAddActivity.class, 1000);
        // Portrait puts the start covers under the 720 folder, with index 0 meaning no cover.
        assertEquals(Arrays.asList("Cover/720/start/00_none.png", "Cover/720/start/01_heart.png",
                "Cover/720/start/02_rings.png"), urls(covers.startCovers));
        row(covers.startRecycler, 1).findViewById(R.id.image_pick).performClick();
        covers.nextButton.performClick();
        // Two photos plus the start cover make 3, because no end cover was picked.
        assertEquals(3, Application.coverBitmaps.size());
        assertEquals(720, Application.coverBitmaps.get(0).getWidth());
        // The cover is sized to the full portrait frame, 720x1280, not to the photo's 4:3 shape.
        assertEquals(1280, Application.coverBitmaps.get(0).getHeight());
    }

    @Test
    public void coversGoAroundThePhotosOnceHoweverOftenNextIsTapped() {
        Bitmap a = bitmap(80, 60, Color.RED);
        Bitmap b = bitmap(80, 60, Color.BLUE);
        // The photos go straight into the shared list, so the gallery and drag steps are skipped.
        Application.coverBitmaps.addAll(Arrays.asList(a, b));
        CoverAddActivity covers = launch(CoverAddActivity.class,
                new Intent(app, CoverAddActivity.class).putExtra("flag", EffectRegistry.slideshowMode));
        // No dialog ran, so aspectMode keeps the reset value 1 and the covers come from the 800
        // folder.
        assertEquals("Cover/800/end/02_circle.png", covers.endCovers.get(2).getUrl());
        row(covers.startRecycler, 2).findViewById(R.id.image_pick).performClick();
        covers.endTabButton.performClick();
        assertEquals(View.VISIBLE, covers.endListLayout.getVisibility());
        // The start cover is index 2 and the end cover is index 1; the end list shows only after
        // its tab is tapped.
        row(covers.endRecycler, 1).findViewById(R.id.image_pick).performClick();

        covers.nextButton.performClick();
        Intent create = nextStarted();
        assertEquals(CreateVideoActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(EffectRegistry.slideshowMode, create.getIntExtra("flag", -1));
        // The list is now start cover, a, b, end cover.
        assertCovered(a, b);

        // back from the editor, Next again: the covers are not added a second time
        covers.nextButton.performClick();
        // A second Next must not wrap the list again, so the size stays 4 rather than growing to
        // 6.
        assertCovered(a, b);
        // Kept so the test can check later that this exact cover was taken out.
        Bitmap start = Application.coverBitmaps.get(0);

        // start cover set back to none
        covers.startTabButton.performClick();
        row(covers.startRecycler, 0).findViewById(R.id.image_pick).performClick();
        covers.nextButton.performClick();
        // With the start cover set to none, the old start cover is removed and the end one stays:
        // a, b, end cover.
        assertEquals(3, Application.coverBitmaps.size());
        assertSame(a, Application.coverBitmaps.get(0));
        assertSame(b, Application.coverBitmaps.get(1));
        assertFalse(Application.coverBitmaps.contains(start));
    }

    @Test
    public void aScanStillRunningWhenTheGalleryIsRotatedDoesNotMixIntoTheNewOnesFolders() {
        CountDownLatch rotated = new CountDownLatch(1);
        // The first row's path is an object whose toString blocks until the latch opens. The first
        // activity's scan stalls there while the activity is recreated.
        imageRows.add(new Object[]{new Object() {
            @Override
            public String toString() {
                try {
                    rotated.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return "/sdcard/DCIM/Trip/a.jpg";
            }
        }, "Trip", 0});
        imageRows.add(new Object[]{"/sdcard/DCIM/Trip/b.jpg", "Trip", 0});
        useMediaRows();
        ActivityController<GalleryImgActivity> screen = Robolectric.buildActivity(GalleryImgActivity.class, slideshowGallery()).setup();
        GalleryImgActivity before = screen.get();
        // The rebuilt activity starts its own scan while the old one is still blocked.
        screen.recreate();
        // The old scan is released only after the new screen exists, so both scans run into the
        // static folder list.
        rotated.countDown();
        waitFor("both scans", 10000, () -> before.folderAdapter != null && screen.get().folderAdapter != null);
        // Even with two scans writing, the static list holds one Trip folder with two images, not
        // a duplicate folder or four entries.
        assertEquals(1, GalleryImgActivity.folders.size());
        assertEquals(2, GalleryImgActivity.folders.get(0).getGalleryImageData().size());
    }

    @Test
    public void aMediaUriWithNoRowGivesItsOwnPath() {
        // No image with id 999 was added, so the URI has no row behind it.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        // With no row to read, getRealPathFromUri falls back to the URI's own path part.
        assertEquals(gone.getPath(), BitmapLoader.getRealPathFromUri(gone.toString()));
    }

    @Test
    public void aFrameIsMarkedAndKeptThoughTheStoredOneCameFromALongerList() {
        // Position 5 is stored, while the test then picks index 1.
        app.getSharedPreferences("frame", 0).edit().putInt("position", 5).commit();
        Application.coverBitmaps.add(bitmap(80, 60, Color.RED));
        CreateVideoActivity editor = launch(CreateVideoActivity.class,
                new Intent(app, CreateVideoActivity.class).putExtra("flag", EffectRegistry.singlePhotoMode));
        // selectFrame(1) marks frame 1 as selected and overwrites the stored position with 1.
        editor.selectFrame(1);
        assertTrue(editor.frames.get(1).isSelected());
        assertEquals(1, app.getSharedPreferences("frame", 0).getInt("position", -1));
    }

    /** start cover, a, b, end cover, the covers at the square video size */
    private static void assertCovered(Bitmap a, Bitmap b) {
        List<Bitmap> list = Application.coverBitmaps;
        assertEquals(4, list.size());
        assertSame(a, list.get(1));
        assertSame(b, list.get(2));
        // 800 is the square size that aspectMode 1 gives the covers.
        assertEquals(800, list.get(0).getWidth());
        assertEquals(800, list.get(3).getHeight());
    }

    private Intent slideshowGallery() {
        return new Intent(app, GalleryImgActivity.class).putExtra("flag", EffectRegistry.slideshowMode);
    }

    private static List<String> urls(List<ResourceData> covers) {
        // The cover URLs are copied into a list so the whole sequence can be compared in one
        // assertion.
        String[] urls = new String[covers.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = covers.get(i).getUrl();
        }
        return Arrays.asList(urls);
    }
}
