/*
 * Abstract base for the photo tests. It runs with native graphics so bitmaps hold real pixels,
 * writes JPEG test images through MediaStore, and offers helpers to follow the next started screen
 * and open the gallery's first folder. resetStatics runs before and after every test because the
 * app keeps shared state in statics that would otherwise leak from one test into the next.
 * Launching, waiting and cell lookup come from HostTest.
 */
package com.belrerex.anniversaryvideomaker.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CreateVideoActivity;
import com.belrerex.anniversaryvideomaker.act.DragActivity;
import com.belrerex.anniversaryvideomaker.act.GalleryImgActivity;
import com.belrerex.anniversaryvideomaker.act.HomeActivity;
import com.belrerex.anniversaryvideomaker.act.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.adapter.FilterThumbAdapter;

/** Photo-area base: real pixels, GPUImage on the CPU, test images in MediaStore, statics reset. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhotoTest extends HostTest {

    /**
     * Running after as well as before means even a failing test leaves defaults for whatever runs
     * next.
     */
    @Before
    @After
    public void resetStatics() {
        Application.coverBitmaps.clear();
        // 1 is the aspect mode the dialog starts in, and the one tests expect when no dialog is
        // shown.
        Application.aspectMode = 1;
        DragActivity.pendingRefresh = false;
        DragActivity.pendingPosition = 0;
        // -1 means no filter thumbnail is selected.
        FilterThumbAdapter.selectedPosition = -1;
        CreateVideoActivity.musicChosen = false;
        GalleryImgActivity.folders.clear();
    }

    /** A plain-colour bitmap. */
    protected static Bitmap bitmap(int width, int height, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Adds a JPEG of that size and colour to MediaStore (folder DCIM/Trip); returns its file path. */
    protected String addImage(String name, int width, int height, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Every image gets the same relative path, so all added images fall into one gallery
        // folder, Trip.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Trip/");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // insert creates only the row. The DATA column gives the file path the store assigned, and
        // the pixels are written there next.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The folder is made first because FileOutputStream fails if the parent directory is
        // missing.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // A one-colour image keeps its width and height through JPEG compression at quality
            // 95, so size checks stay exact.
            bitmap(width, height, color).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    /** Waits for the next screen the app starts, checks its class and brings it up. */
    protected <T extends Activity> T follow(Class<T> type, long timeoutMs) {
        Intent intent = awaitStarted(timeoutMs);
        // Fails at once if the app started a different screen than the test expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Waits until the gallery listed its folders, then opens folder 0 through its cell. */
    protected void openFirstFolder(GalleryImgActivity gallery) {
        // folderAdapter is non-null only once the folder scan has finished, so clicking before
        // that would find no cell.
        waitFor("gallery folders", 10000, () -> gallery.folderAdapter != null);
        cell(gallery.folderGrid, 0).performClick();
        assertEquals(View.VISIBLE, gallery.imageGrid.getVisibility());
    }

    /** Home -> Menu (granting the media permissions) -> the entry's screen. */
    protected <T extends Activity> T openFromMenu(int entryId, Class<T> type) {
        // Permissions are granted before Home opens so the menu entries go straight to their
        // screens instead of stopping at a request.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home.findViewById(R.id.menu_btn).performClick();
        follow(MenuActivity.class, 1000).findViewById(entryId).performClick();
        return follow(type, 1000);
    }
}
