/*
 * Drives FilterActivity and its helper screens under Robolectric. Each test fills the static
 * Application.coverBitmaps with solid-colour bitmaps, opens the editor either directly or from a
 * DragActivity row, and judges the results by the centre pixel of thumbnails and of the preview.
 * The effects() helper waits for the adapter built off the main thread, and tap() sends down and
 * up events at a row's centre so the list's own click handling runs. CountingListener counts
 * sticker additions, so the sticker and text tools can be checked without reading pixels.
 */
package com.belrerex.anniversaryvideomaker.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.CropImageActivity;
import com.belrerex.anniversaryvideomaker.act.DragActivity;
import com.belrerex.anniversaryvideomaker.act.FilterActivity;
import com.belrerex.anniversaryvideomaker.act.TextAddActivity;
import com.belrerex.anniversaryvideomaker.cropLib.CropImage;
import com.belrerex.anniversaryvideomaker.stickerView.StickerView;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.adapter.FilterThumbAdapter;
import filter.FilterType;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import sticker.StickerItem;

/** FilterActivity, the photo editor, with its crop, effect, text, sticker and adjust tools. */
public class PhotoEditorTest extends PhotoTest {

    /**
     * A colour with three different channel values, so a desaturated result is told apart by the
     * channel-equality checks below.
     */
    private static final int ORANGE = Color.rgb(200, 120, 40);

    @Test
    public void editorToolsChangeThePhotoAndDoneSavesTheCanvas() {
        // Two covers, so the editor opens on position 1 and the saved bitmap is checked at that
        // index.
        Application.coverBitmaps.add(bitmap(400, 300, Color.GRAY));
        Application.coverBitmaps.add(bitmap(400, 300, ORANGE));
        DragActivity drag = launch(DragActivity.class, new Intent(app, DragActivity.class));
        // Tapping btn_save on row 1 opens the editor for that photo.
        row(drag.imageList, 1).findViewById(R.id.btn_save).performClick();
        FilterActivity editor = follow(FilterActivity.class, 1000);
        // A one-element array that the listener increments and the test reads after each tool.
        int[] added = {0};
        editor.stickerView.setStickerListener(new CountingListener(added));

        editor.filterTab.performClick();
        assertEquals(View.VISIBLE, editor.filterList.getVisibility());
        FilterThumbAdapter effects = effects(editor);
        // This taps the fifth effect, and the preview's centre must then equal that thumbnail's
        // centre.
        tap(editor.filterList, 4);
        assertEquals(centre(effects.filters.get(4).image), centre(preview(editor)));

        editor.adjustTab.performClick();
        assertEquals(View.VISIBLE, editor.adjustPanel.getVisibility());
        // Saturation 0 must leave the preview grey, with red, green and blue at the centre within
        // 8 of each other.
        editor.saturationBar.setProgress(0);
        int grey = centre(preview(editor));
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.green(grey), Color.blue(grey), 8);

        editor.stickerTab.performClick();
        assertEquals(View.VISIBLE, editor.stickerList.getVisibility());
        // Tapping the first sticker must add exactly one sticker.
        tap(editor.stickerList, 0);
        assertEquals(1, added[0]);

        editor.textTab.performClick();
        // The text tool opens another screen: its intent is caught, checked for isFilter, and
        // launched by hand.
        Intent textIntent = awaitStarted(1000);
        assertTrue(textIntent.getBooleanExtra("isFilter", false));
        TextAddActivity text = launch(TextAddActivity.class, textIntent);
        // Three fonts are offered, and picking the second must change the typeface object of the
        // input.
        assertEquals(3, text.fontGrid.getCount());
        Typeface before = text.textInput.getTypeface();
        // performItemClick needs the laid-out cell, which cell() waits for.
        text.fontGrid.performItemClick(cell(text.fontGrid, 1), 1, 1);
        assertNotSame(before, text.textInput.getTypeface());
        text.findViewById(R.id.rl_color).performClick();
        text.colorGrid.performItemClick(cell(text.colorGrid, 4), 4, 4);
        assertEquals(TextAddActivity.colorValues[4], text.textInput.getCurrentTextColor());
        text.textInput.setText("Happy anniversary");
        // Adding the text closes the text screen and puts a second sticker on the editor's
        // StickerView.
        text.addButton.performClick();
        idle(10);
        assertTrue(text.isFinishing());
        assertEquals(2, added[0]);

        // Done must write the canvas, at the canvas size, into coverBitmaps at position 1, close
        // the editor, and ask DragActivity to refresh that row.
        editor.actionButton.performClick();
        Bitmap saved = Application.coverBitmaps.get(1);
        assertEquals(editor.canvasLayout.getWidth(), saved.getWidth());
        assertEquals(editor.canvasLayout.getHeight(), saved.getHeight());
        // Saved without the current sticker's frame and handles; the layer stays unlocked, so they still show.
        assertFalse(saved.sameAs(MediaHelper.viewToBitmap(editor.canvasLayout)));
        // Once the layer is locked, the live canvas must match the saved bitmap pixel for pixel.
        editor.stickerView.setLocked(true);
        assertTrue(saved.sameAs(MediaHelper.viewToBitmap(editor.canvasLayout)));
        assertTrue(editor.isFinishing());
        assertTrue(DragActivity.pendingRefresh);
        assertEquals(1, DragActivity.pendingPosition);
    }

    @Test
    public void effectListHoldsTheRegistrysFiltersInOrderAndPreviewsTheTappedOne() {
        // A single 200x200 orange cover, with the editor opened on it directly in slideshow mode.
        Application.coverBitmaps.add(bitmap(200, 200, ORANGE));
        FilterActivity editor = launch(FilterActivity.class, new Intent(app, FilterActivity.class)
                .putExtra("mPos", 0).putExtra("flag", EffectRegistry.slideshowMode));
        FilterThumbAdapter effects = effects(editor);
        // Expected order of the effects: entry i must be the FilterType subclass whose name starts
        // with names[i].
        String[] names = {"First", "Second", "Third", "Fourth", "Fifth", "Sixth", "Seventh", "Eighth", "Ninth", "Tenth",
                "Eleventh", "Twelfth", "Thirteenth", "Fourteenth", "Fifteenth", "Sixteenth", "Seventeenth", "Eighteenth",
                "Nineteenth", "Twentieth", "TwentyFirst", "TwentySecond", "TwentyThird", "TwentyFourth", "TwentyFifth",
                "TwentySixth", "TwentySeventh", "TwentyEighth", "TwentyNinth", "Thirtieth", "ThirtyFirst", "ThirtySecond",
                "ThirtyThird", "ThirtyFourth", "ThirtyFifth"};
        assertEquals(names.length, effects.getItemCount());
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            FilterType filter = effects.filters.get(i).filter;
            assertEquals(names[i] + "FilterType", filter.getClass().getSimpleName());
            // A fresh GPUImage per filter renders the cover independently, giving the centre
            // colour that the thumbnail must match.
            GPUImage gpu = new GPUImage(app);
            gpu.setFilter(filter);
            int expected = centre(gpu.getBitmapWithFilterApplied(Application.coverBitmaps.get(0)));
            assertEquals(expected, centre(effects.filters.get(i).image));
            colours.add(expected);
        }
        // More than 30 distinct centre colours among the 35 effects, so nearly every effect must
        // change this photo differently.
        assertTrue("the filters differ", new HashSet<>(colours).size() > 30);

        editor.filterTab.performClick();
        idle(10);
        // first the thumbnail bound last when the list was laid out, tapped where it lies
        View last = editor.filterList.getChildAt(editor.filterList.getChildCount() - 1);
        tap(editor.filterList, last);
        // getChildAdapterPosition maps the tapped view back to its effect index, and from there to
        // its expected colour.
        assertEquals((int) colours.get(editor.filterList.getChildAdapterPosition(last)), centre(preview(editor)));
        // Going 7, then 0, then 7 again checks that an effect can be reapplied after another one,
        // and 34 reaches the end, which row() scrolls to.
        for (int i : new int[]{7, 0, 7, 34}) {
            tap(editor.filterList, i);
            assertEquals("after tapping " + i, (int) colours.get(i), centre(preview(editor)));
        }
    }

    @Test
    public void cropRotatesFlipsAndCutsThePhotoAndTheEditorKeepsTheResult() throws Exception {
        // left two thirds red, right third blue
        Bitmap photo = bitmap(300, 200, Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x 0..200, leaving x 200..300 blue.
        new Canvas(photo).drawRect(0, 0, 200, 200, red);
        Application.coverBitmaps.add(photo);
        FilterActivity editor = launch(FilterActivity.class, new Intent(app, FilterActivity.class)
                .putExtra("mPos", 0).putExtra("flag", EffectRegistry.slideshowMode));
        // The crop tool must start the crop screen for a result with request code 203.
        editor.cropTab.performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(203, request.requestCode);
        CropImageActivity crop = launch(CropImageActivity.class, request.intent);
        // The crop view's image rectangle is null until the image is loaded, so the test waits for
        // it.
        waitFor("crop image", 5000, () -> crop.cropImageView.getWholeImageRect() != null);
        assertEquals(new Rect(0, 0, 300, 200), crop.cropImageView.getWholeImageRect());

        // Rotate right, flip vertically, then a 240x200 crop taken from x 50..290 of the source.
        crop.rotateRightButton.performClick();
        crop.flipVerticalButton.performClick();
        crop.cropImageView.setCropRect(new Rect(50, 0, 290, 200));
        crop.cropButton.performClick();
        waitFor("crop result", 5000, crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(90, CropImage.getActivityResult(result).getRotation());
        assertEquals(new Rect(50, 0, 290, 200), CropImage.getActivityResult(result).getCropRect());

        // Handing the result back must make the editor replace coverBitmaps[0] with the cropped
        // picture.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        // 240x200 cut, turned to 200x240 (red above blue), flipped (blue above red), fitted to 800 high
        Bitmap cropped = Application.coverBitmaps.get(0);
        assertEquals(800, cropped.getHeight());
        // Fitting 200x240 to 800 high gives a width of 200 × 800 / 240 = 666.7, allowing 2 for
        // rounding.
        assertEquals(666, cropped.getWidth(), 2);
        // y 80 lies in the top part and y 720 in the bottom, which after the flip must be blue and
        // red.
        assertTrue(isBlue(cropped.getPixel(cropped.getWidth() / 2, 80)));
        assertTrue(isRed(cropped.getPixel(cropped.getWidth() / 2, 720)));
        // The preview must show the very bitmap object now held in coverBitmaps.
        assertEquals(cropped, ((BitmapDrawable) editor.previewImage.getDrawable()).getBitmap());
    }

    /** Waits for the effect list the editor builds on a worker thread. */
    private FilterThumbAdapter effects(FilterActivity editor) {
        waitFor("effect thumbnails", 20000, () -> editor.filterList.getAdapter() != null);
        return (FilterThumbAdapter) editor.filterList.getAdapter();
    }

    /** A finger tap on a row of a RecyclerView. */
    private void tap(RecyclerView list, int position) {
        // row() scrolls the position into view first, so any index can be tapped.
        tap(list, row(list, position));
    }

    private void tap(RecyclerView list, View view) {
        // getX and getY are the view's position inside the list, the same coordinates the list's
        // touch events use, so the tap lands at the row's centre.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point, well under the long-press delay, so it counts
        // as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Views post their click on ACTION_UP, so idling runs it before the caller reads the
        // preview.
        idle(10);
    }

    private static Bitmap preview(FilterActivity editor) {
        return ((BitmapDrawable) editor.previewImage.getDrawable()).getBitmap();
    }

    private static int centre(Bitmap b) {
        // Centre pixel by integer halving; for 400x300 that is (200, 150).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static boolean isRed(int c) {
        // Accepts a mostly red pixel such as (230, 10, 20) and rejects a blend such as (128, 0,
        // 128).
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    private static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    /** Counts the stickers added to a StickerView. */
    private static class CountingListener implements StickerView.StickerListener {
        /**
         * The array is shared with the test, and only onStickerAdded changes it.
         */
        private final int[] added;

        CountingListener(int[] added) {
            this.added = added;
        }

        @Override public void onStickerAdded(StickerItem item) { added[0]++; }
        @Override public void onStickerClicked(StickerItem item) {}
        @Override public void onStickerDeleted(StickerItem item) {}
        @Override public void onStickerDragFinished(StickerItem item) {}
        @Override public void onStickerTouchedDown(StickerItem item) {}
        @Override public void onStickerZoomFinished(StickerItem item) {}
        @Override public void onStickerFlipped(StickerItem item) {}
        @Override public void onStickerDoubleTapped(StickerItem item) {}
    }
}
