/*
 * Drives the template editor end to end under Robolectric with native graphics. Before each test,
 * set-up unpacks a saved template, draws a red-and-blue photo and copies a song. The tests then
 * walk the editor through the gallery, crop and music list screens: each child screen is launched
 * from the Intent its parent started, and deliver feeds the child's result back. render waits for
 * the Share screen and returns the output file, which seconds, probe and colourAt inspect with
 * ffmpeg. The screens share static state (current music, render flag, device music selection,
 * gallery folders, temp image prefs), so cleanUp resets all of it between tests.
 */
package com.belrerex.anniversaryvideomaker.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrerex.anniversaryvideomaker.HostTest;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.AudioListActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoMagicalActivity;
import com.belrerex.anniversaryvideomaker.act.CropMagicalActivity;
import com.belrerex.anniversaryvideomaker.act.GalleryImgActivity;
import com.belrerex.anniversaryvideomaker.act.ShareActivity;
import com.belrerex.anniversaryvideomaker.model.ImageData;
import com.belrerex.anniversaryvideomaker.model.Music;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import prefs.PrefsHelper;

/** The template editor fills its slots from the gallery and crop screens, takes a song and renders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest extends HostTest {

    /**
     * Per-test temp folder holding the photo, the song and the one-pixel frame dump; cleanUp
     * deletes it.
     */
    private File work;
    private File photo;
    private File song;

    @Before
    public void savedTemplateAndMedia() throws Exception {
        // Unpacks the template zip into the app's files folder, so the editor opened by openEditor
        // finds the template already saved; cleanUp deletes the magical_1 folder this creates.
        zip.ZipUtil.extract("stubs/server-data/files/magical_1.zip", EffectRegistry.filesDirPath, "anniv-template-key");
        work = Files.createTempDirectory("template-media").toFile();
        // A square photo: blue left and right fifths, red in between.
        photo = new File(work, "photo.jpg");
        // A full-height 720:1280 window centred on this 1000x1000 square is about 562 px wide and
        // spans x≈219..781, all inside the red box, which is why the rendered slot later averages
        // to red.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=1000x1000", "-vf",
                "drawbox=x=200:y=0:w=600:h=1000:color=red:t=fill", "-frames:v", "1", photo.getPath());
        song = new File(work, "song.mp3");
        FileUtils.copyFile(new File("stubs/server-data/files/song_one.mp3"), song);
        // Every source the MediaPlayer shadow opens reports an 8000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    @After
    public void cleanUp() throws Exception {
        // These statics outlive the activities, so they are reset here to keep one test's choices
        // out of the next.
        CreateVideoMagicalActivity.currentMusic = null;
        AppFlags.fromTemplateRender = false;
        AudioListActivity.selectedDeviceMusicIndex = -1;
        AudioListActivity.deviceMusicAdapter = null;
        GalleryImgActivity.folders.clear();
        PrefsHelper.get("tempImage").clear();
        FileUtils.deleteDirectory(new File(EffectRegistry.filesDirPath, "magical_1"));
        // The temp directory holds the slot pictures the crop screen writes, such as 1.jpg.
        FileUtils.deleteDirectory(new File(MediaHelper.getTempDirectory()));
        FileUtils.deleteDirectory(work);
    }

    /**
     * Passes the same "mJoData" template entry the preview screen hands on, with URLs on this
     * test's server.
     */
    private CreateVideoMagicalActivity openEditor() {
        return launch(CreateVideoMagicalActivity.class,
                new Intent().putExtra("mJoData", TemplatePreviewTest.magical(server.baseUrl())));
    }

    /** Hands the result child finished with to parent, which started it with request. */
    private static void deliver(Activity child, Activity parent, Intent request) {
        // Reads the result code and Intent the child set before finishing.
        Intent result = shadowOf(child).getResultIntent();
        // The editor logs the result Intent with Gson, which cannot reflect into a JVM class loader.
        result.setExtrasClassLoader(null);
        // receiveResult runs the parent's onActivityResult with the original request, so the
        // crop's result must reach the gallery before the gallery's own result is read and
        // delivered to the editor.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), result);
    }

    /** Renders and returns the file Share was opened with. */
    private File render(CreateVideoMagicalActivity editor) {
        // Rendering runs in the background, so the next started activity is awaited for up to 60
        // s.
        editor.renderButton.performClick();
        Intent share = awaitStarted(60000);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The render dialog must have reached 100 % by the time Share is opened.
        assertEquals("100 %", ((TextView) editor.progressDialog.findViewById(R.id.txtRenderPer)).getText().toString());
        return new File(share.getStringExtra("mPath"));
    }

    private static double seconds(File video, String stream) {
        // A null stream asks for the container's duration; "a" or "v" asks for that stream's. The
        // probe output is parsed as seconds.
        return Double.parseDouble(probe(video, stream, stream == null ? "format=duration" : "stream=duration"));
    }

    /** Average colour of a frame at the given second. */
    private int colourAt(File video, String second) throws Exception {
        // ffmpeg seeks to the second, takes one frame and scales it to 1x1 with area averaging, so
        // the single rgb24 pixel (three bytes) is the frame's mean colour.
        File rgb = new File(work, "frame.rgb");
        ffmpeg("-ss", second, "-i", video.getPath(), "-frames:v", "1", "-vf", "scale=1:1:flags=area",
                "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] p = Files.readAllBytes(rgb.toPath());
        // The & 255 turns Java's signed bytes into 0..255; for example, byte -1 becomes 255.
        return Color.rgb(p[0] & 255, p[1] & 255, p[2] & 255);
    }

    private static boolean reddish(int c) {
        // The loose thresholds allow for colour drift from compression and scaling.
        return Color.red(c) > 170 && Color.green(c) < 80 && Color.blue(c) < 80;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 170 && Color.red(c) < 80 && Color.green(c) < 80;
    }

    @Test
    public void slotPhotoAndTrimmedSongRenderToShare() throws Exception {
        // Adds the photo under folder "Camera" and the song with length 8000 to the rows the test
        // base serves as device media once useMediaRows is called.
        imageRows.add(new Object[]{photo.getPath(), "Camera", null});
        audioRows.add(new Object[]{song.getPath(), null, 8000});
        useMediaRows();
        // The retriever shadow reports this duration and title for the song path; the trim dialog
        // shows the title.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song One");

        CreateVideoMagicalActivity editor = openEditor();
        // The template defines two picture slots.
        assertEquals(2, editor.imageContainer.getChildCount());

        // Slot 1 -> gallery (pick mode) -> folder -> photo -> crop to the slot's 720:1280.
        editor.imageContainer.findViewById(0).performClick();
        Intent galleryRequest = awaitStarted(5000);
        // Both pick screens are started with the template mode flag.
        assertEquals(EffectRegistry.templateMode, galleryRequest.getIntExtra("flag", -1));
        GalleryImgActivity gallery = launch(GalleryImgActivity.class, galleryRequest);
        // Folders load asynchronously, so the adapter is polled for up to 10 s; the idle
        // afterwards lets the grid lay out its children so getChildAt(0) exists.
        waitFor("folders", 10000, () -> gallery.folderAdapter != null);
        idle(100);
        gallery.folderGrid.getChildAt(0).performClick();
        idle(100);
        gallery.imageGrid.getChildAt(0).performClick();
        Intent cropRequest = awaitStarted(5000);
        assertEquals(photo.getPath(), cropRequest.getStringExtra("mUrl"));
        CropMagicalActivity crop = launch(CropMagicalActivity.class, cropRequest);
        crop.doneButton.performClick();
        deliver(crop, gallery, cropRequest);
        deliver(gallery, editor, galleryRequest);
        // Slot index 0 is saved as 1.jpg, and its path is kept under TmpPath0.
        File slotFile = new File(MediaHelper.getTempDirectory(), "1.jpg");
        assertEquals(slotFile.getAbsolutePath(), PrefsHelper.get("tempImage").getString("TmpPath0"));
        Bitmap slot = ((BitmapDrawable) editor.overlayViews.get(0).getDrawable()).getBitmap();
        // The crop scales the slot picture to the template's 720x1280.
        assertEquals(720, slot.getWidth());
        assertEquals(1280, slot.getHeight());

        // Song button -> music list (pick mode) -> device song -> Add Music -> long song: trim dialog.
        editor.audioButtonLayout.performClick();
        Intent musicRequest = awaitStarted(5000);
        assertEquals(EffectRegistry.templateMode, musicRequest.getIntExtra("flag", -1));
        AudioListActivity music = launch(AudioListActivity.class, musicRequest);
        waitFor("device songs", 10000, () -> music.deviceMusicList.getAdapter() != null);
        music.deviceTabButton.performClick();
        idle(100);
        // rr_1 is the row's clickable area that selects the song.
        music.deviceMusicList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rr_1).performClick();
        music.addMusicButton.performClick();
        // Add Music finishes the list, so its result is ready to deliver.
        assertTrue(music.isFinishing());
        deliver(music, editor, musicRequest);
        // An 8 s song is longer than the 6 s template, so the editor opens the trim dialog.
        Dialog trim = ShadowDialog.getLatestDialog();
        assertEquals("Song One", ((TextView) trim.findViewById(R.id.audio_name)).getText().toString());
        // Drag the 6 s window to the song's end: 2..8 s; -t takes the length, not the end.
        idle(100);
        CrystalRangeSeekbar bar = trim.findViewById(R.id.seekBar);
        float right = bar.getWidth() - 1, middle = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, middle, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, middle, 0));
        trim.findViewById(R.id.audio_done).performClick();
        // trimRange holds a start and a length: 8 s minus 6 s gives start 00:00:02, and the length
        // stays 6 s.
        assertEquals(editor.modeTrim, editor.audioMode);
        assertEquals("00:00:02.000", editor.trimRange[0]);
        assertEquals("00:00:06.000", editor.trimRange[1]);

        File video = render(editor);
        // The output lasts the template's 6 s and carries an audio stream.
        assertEquals(6.0, seconds(video, null), 0.2);
        assertEquals("audio", probe(video, "a", "stream=codec_type"));
        // The first 3 s show the user's cropped photo (all red), not the template's picture.
        assertTrue(Integer.toHexString(colourAt(video, "1")), reddish(colourAt(video, "1")));
    }

    /** What the music list hands back for a song of the given length. */
    private static void songPicked(CreateVideoMagicalActivity editor, File song, String lengthMs) {
        // Skips the music list: it sets the static currentMusic the editor reads and calls
        // onActivityResult directly with request code 852 and the song's path.
        Music music = new Music();
        music.setTitle("Short");
        music.setDuration(lengthMs);
        CreateVideoMagicalActivity.currentMusic = music;
        Intent result = new Intent().putExtra("mPath", song.getPath());
        // Same Gson class-loader reason as in deliver.
        result.setExtrasClassLoader(null);
        editor.onActivityResult(852, Activity.RESULT_OK, result);
    }

    @Test
    public void shortSongIsRepeatedToTheTemplateLengthOrPlayedOnceWhenMuted() throws Exception {
        File shortSong = new File(work, "short.mp3");
        // A 4 s sine tone, shorter than the 6 s template, so picking it opens the repeat/mute
        // dialog.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-c:a", "libmp3lame", shortSong.getPath());

        // Repeat: ceil(6/4) = 2 copies cut to 6 s; the video keeps its 6 s.
        CreateVideoMagicalActivity editor = openEditor();
        songPicked(editor, shortSong, "4000");
        // Choosing repeat appends "(Repeat)" to the shown title.
        ShadowDialog.getLatestDialog().findViewById(R.id.audioRepeat).performClick();
        assertEquals("Short(Repeat)", editor.titleText.getText().toString());
        File repeated = render(editor);
        assertEquals(6.0, seconds(repeated, null), 0.2);
        assertEquals(6.0, seconds(repeated, "a"), 0.2);

        // Mute: the song once in place of the template's audio, no -shortest.
        editor = openEditor();
        songPicked(editor, shortSong, "4000");
        ShadowDialog.getLatestDialog().findViewById(R.id.audioMute).performClick();
        assertEquals(editor.modeMute, editor.audioMode);
        File muted = render(editor);
        assertEquals(6.0, seconds(muted, "v"), 0.2);
        // Muted, the audio keeps the song's 4 s while the video keeps 6 s.
        assertEquals(4.0, seconds(muted, "a"), 0.2);
    }

    @Test
    public void fitPlacesTheWholePhotoOverItsBlurredCopy() throws Exception {
        // The slot's name and size set both the crop output's file name and its 720x1280 size.
        ImageData slot = new ImageData();
        slot.setImgName("2.jpg");
        slot.setImgWidth(720);
        slot.setImgHeight(1280);
        CropMagicalActivity crop = launch(CropMagicalActivity.class,
                new Intent().putExtra("mUrl", photo.getPath()).putExtra("mImgData", slot));
        // The preview tab shows the fit view: the whole photo over a blurred copy.
        crop.previewTabButton.performClick();
        waitFor("photo shown", 10000, () -> crop.previewImage.getDrawable() != null);
        idle(100);
        Bitmap blurred = ((BitmapDrawable) crop.blurBackground.getDrawable()).getBitmap();
        // setProgress alone does not re-blur, so the listener's onStopTrackingTouch is called as
        // the end of a drag would.
        crop.blurSeekBar.setProgress(20);
        shadowOf(crop.blurSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(crop.blurSeekBar);
        Bitmap stronger = ((BitmapDrawable) crop.blurBackground.getDrawable()).getBitmap();
        // A new blur produces a new bitmap rather than changing the old one.
        assertNotSame(blurred, stronger);
        // Blurred: the red/blue edge of the copy is a mix.
        int edge = stronger.getPixel(stronger.getWidth() / 5, stronger.getHeight() / 2);
        assertTrue(Integer.toHexString(edge), Color.red(edge) > 40 && Color.blue(edge) > 40);

        crop.doneButton.performClick();
        String path = shadowOf(crop).getResultIntent().getStringExtra("mPath");
        assertEquals(new File(MediaHelper.getTempDirectory(), "2.jpg").getAbsolutePath(), path);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(720, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        // The whole width of the photo is kept (blue edge at the left), the copy fills above it (red).
        int left = saved.getPixel(20, 640), top = saved.getPixel(360, 100);
        assertTrue(Integer.toHexString(left), bluish(left));
        assertTrue(Integer.toHexString(top), reddish(top));
    }
}
