/*
 * Builds the editor from the "flag" mode and runs a preview: a looping video in ExoPlayer, or
 * photos cycled every STILL_MS. The chosen effect overlay, frame and stickers are layered over the
 * preview. Music picked on another screen arrives through the static playBackgroundMusic and
 * musicChosen, which drive both the preview volume and the export. On export, buildOverlay
 * flattens the layers on the main thread. A background thread then writes either JPEG stills plus
 * an ffmpeg concat list (photo modes) or a PNG overlay (video mode) and hands a single ffmpeg
 * command to FfmpegRunner. Lifecycle callbacks stop the slideshow, player and song on pause and
 * restart them on resume.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerex.anniversaryvideomaker.Application;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.ResourceData;
import com.belrerex.anniversaryvideomaker.stickerView.StickerView;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.GridHelper;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.belrerex.anniversaryvideomaker.utils.RecyclerItemClickListener;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import app.adapter.FolderAdapter;
import app.adapter.TrimAdapter;
import databinding.LayoutUniversalBinding;
import ffmpeg.FfmpegListener;
import ffmpeg.FfmpegRunner;

/**
 * Editor and exporter of the three creation modes ("flag" extra): singlePhotoMode one edited photo,
 * slideshowMode a photo slideshow (Application.coverBitmaps, with transitions), videoMode one video
 * ("mPath" extra). The preview has the chosen effect overlay, frame and stickers on top; music,
 * text, stickers, frames and effects come from the tool tabs. Export stages its inputs in app
 * storage and renders with ffmpeg into DCIM/&lt;app_name&gt;/.
 */
public class CreateVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /** Shown length of each photo in the slideshow and of a single photo without music. */
    private static final int STILL_MS = 2000;
    /** Frames of one slideshow transition, one per grid cell along a side (22); together 1 s. */
    private static final int TRANSITION_FRAMES = (int) GridHelper.cellSize;
    /**
     * Length of a whole transition; each of its TRANSITION_FRAMES stills lasts TRANSITION_MS /
     * TRANSITION_FRAMES.
     */
    private static final int TRANSITION_MS = 1000;
    /**
     * Image every installed effect folder is expected to hold; selectEffect decodes it as that
     * effect's overlay.
     */
    private static final String OVERLAY_FILE = "overlay.png";
    /**
     * Name of the trimmed song inside the app's audio folder. Whether this file exists decides
     * musicChosen.
     */
    private static final String MUSIC_FILE = "Video_music.mp3";

    /** Sticker layer of the running editor; TextAddActivity adds text stickers to it. */
    public static StickerView stickerView;
    /** Chosen song, looping while the editor is shown; see playBackgroundMusic. */
    public static MediaPlayer musicPlayer;
    /**
     * Static so it outlives the music screen. It is set by playBackgroundMusic and reset only in
     * onCreate. It mutes the preview video and adds the song to every export command.
     */
    public static boolean musicChosen = false;

    public AppCompatImageView backButton;
    public AppCompatTextView titleText;
    public AppCompatButton exportButton;
    public ProgressBar progressBar;
    public ConstraintLayout previewContainer;
    public FrameLayout previewFrame;
    public ImageView previewImage, effectOverlay, frameOverlay;
    public PlayerView playerView;
    public SimpleExoPlayer videoPlayer;
    public RecyclerView stickerList, frameList, effectList;
    public LinearLayout toolTabs, effectPanel;
    public AppCompatTextView musicTab, textTab, stickerTab, frameTab, effectTab;
    public AppCompatButton effectStoreButton;
    public Dialog progressDialog;

    /**
     * Compared with EffectRegistry.videoMode and slideshowMode. Any other value takes the
     * single-photo paths.
     */
    public int mode;
    public String videoPath;
    /**
     * Read once in onCreate for video mode. It is 0 when the length can't be read, and then export
     * adds no -t limit.
     */
    public long videoDurationMs;

    public ArrayList<ResourceData> frames = new ArrayList<>();
    public TrimAdapter frameAdapter;
    /**
     * Index into frames of the shown frame, or -1 when none is shown. frameBitmap holds its
     * decoded image for buildOverlay.
     */
    public int selectedFrame = -1;
    public Bitmap frameBitmap;

    public ArrayList<String> effectFolders = new ArrayList<>();
    public FolderAdapter effectAdapter;
    /**
     * Absolute folder path of the shown effect, or null. It is matched against effectFolders by
     * string equality.
     */
    public String selectedEffect;
    public Bitmap effectBitmap;

    /**
     * Main-looper handler, so slideshowStep can set previewImage directly.
     */
    private final Handler previewHandler = new Handler(Looper.getMainLooper());
    /**
     * Slideshow position, wrapped by modulo: with 3 covers it runs 1, 2, 0, 1 and so on.
     */
    private int previewIndex = 0;
    /**
     * Advances the photo preview and posts itself again after STILL_MS, so one post keeps it
     * cycling until removeCallbacks. With no covers it returns without rescheduling, which ends
     * the chain.
     */
    private final Runnable slideshowStep = new Runnable() {
        @Override
        public void run() {
            if (Application.coverBitmaps.isEmpty()) {
                return;
            }
            previewIndex = (previewIndex + 1) % Application.coverBitmaps.size();
            previewImage.setImageBitmap(Application.coverBitmaps.get(previewIndex));
            previewHandler.postDelayed(this, STILL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_video);

        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        exportButton = findViewById(R.id.export_button);
        progressBar = findViewById(R.id.export_progress);
        previewContainer = findViewById(R.id.preview_container);
        previewFrame = findViewById(R.id.preview_frame);
        previewImage = findViewById(R.id.preview_image);
        playerView = findViewById(R.id.player_view);
        effectOverlay = findViewById(R.id.effect_overlay);
        frameOverlay = findViewById(R.id.frame_overlay);
        stickerList = findViewById(R.id.sticker_list);
        frameList = findViewById(R.id.frame_list);
        effectList = findViewById(R.id.effect_list);
        effectPanel = findViewById(R.id.effect_panel);
        effectStoreButton = findViewById(R.id.effect_store_button);
        toolTabs = findViewById(R.id.tool_tabs);
        musicTab = findViewById(R.id.music_tab);
        textTab = findViewById(R.id.text_tab);
        stickerTab = findViewById(R.id.sticker_tab);
        frameTab = findViewById(R.id.frame_tab);
        effectTab = findViewById(R.id.effect_tab);

        // The launching intent must carry extras, or these calls throw. videoPath is read in every
        // mode but used only in video mode.
        Bundle extras = getIntent().getExtras();
        mode = extras.getInt("flag");
        videoPath = extras.getString("mPath");

        titleText.setText("Create Video");
        titleText.setSelected(true);
        exportButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.create_ad)), true);

        // A new editor starts without music; the song file of an earlier session stays unused.
        stopBackgroundMusic();
        musicChosen = false;

        // aspectMode 1 gives a square preview and any other value 9:16. buildOverlay stretches the
        // sticker layer from this frame to the video size, so a ratio that differs from the
        // video's distorts the stickers.
        ConstraintSet set = new ConstraintSet();
        set.clone(previewContainer);
        set.setDimensionRatio(previewFrame.getId(), Application.aspectMode == 1 ? "1:1" : "9:16");
        set.applyTo(previewContainer);

        // Stored in the static field so other screens reach this editor's layer. It stays unlocked
        // for editing and is locked only briefly inside buildOverlay.
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        MediaHelper.setupStickerList(this, stickerList, stickerView);

        setupFrames();
        setupEffects();

        // Video mode reads the clip length once, which feeds getVideoLengthMs and the export's -t
        // limit. The other modes show the first cover photo, if there is one.
        if (mode == EffectRegistry.videoMode) {
            previewImage.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            videoDurationMs = readDurationMs(videoPath);
        } else {
            playerView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            if (!Application.coverBitmaps.isEmpty()) {
                previewImage.setImageBitmap(Application.coverBitmaps.get(0));
            }
        }

        backButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        musicTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        frameTab.setOnClickListener(this);
        effectTab.setOnClickListener(this);
        effectStoreButton.setOnClickListener(this);
        // Stickers are the starting tab. This direct call skips the interstitial that tab clicks
        // go through.
        selectTab(stickerTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning here also drops a selected effect whose folder has disappeared meanwhile.
        loadEffectFolders();
        // onPause releases the song, but musicChosen survives, so returning from any screen
        // restarts the music here.
        if (musicChosen && musicPlayer == null) {
            playBackgroundMusic(this);
        }
        if (mode == EffectRegistry.videoMode) {
            startVideoPlayer();
        } else if (mode == EffectRegistry.slideshowMode) {
            // Removing first keeps a single slideshowStep chain running even if onResume runs
            // twice without a pause in between.
            previewHandler.removeCallbacks(slideshowStep);
            previewHandler.postDelayed(slideshowStep, STILL_MS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything started in onResume is released here, so a hidden editor plays nothing and
        // holds no player.
        previewHandler.removeCallbacks(slideshowStep);
        releaseVideoPlayer();
        stopBackgroundMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats onPause's cleanup. Each release step checks for null, so a second call does
        // nothing.
        previewHandler.removeCallbacks(slideshowStep);
        releaseVideoPlayer();
        stopBackgroundMusic();
    }

    @Override
    public void onClick(View view) {
        // Back and export act at once. Music, text and store open other screens. The remaining ids
        // (sticker, frame and effect tabs) switch tabs. All of these except back and export first
        // go through the interstitial, which then runs the given callback.
        int id = view.getId();
        if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.export_button) {
            startExport();
        } else if (id == R.id.music_tab) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openMusic);
        } else if (id == R.id.text_tab) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openTextAdd);
        } else if (id == R.id.effect_store_button) {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::openEffectStore);
        } else {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, () -> selectTab(view));
        }
    }

    /** Marks the tab and shows its list; music and text open their own screens instead. */
    public final void selectTab(View tab) {
        // Only stickerTab, frameTab and effectTab have panels, so any other view hides all three.
        // Every child of toolTabs is dimmed to 0.6 alpha except the chosen one.
        stickerList.setVisibility(tab == stickerTab ? View.VISIBLE : View.GONE);
        frameList.setVisibility(tab == frameTab ? View.VISIBLE : View.GONE);
        effectPanel.setVisibility(tab == effectTab ? View.VISIBLE : View.GONE);
        for (int i = 0; i < toolTabs.getChildCount(); i++) {
            View child = toolTabs.getChildAt(i);
            child.setActivated(child == tab);
            child.setAlpha(child == tab ? 1f : 0.6f);
        }
    }

    private void openMusic() {
        Intent intent = new Intent(this, AudioListActivity.class);
        intent.putExtra("flag", mode);
        // Passes whole seconds, so 8000 ms gives 8. withMusic false keeps an earlier song's length
        // out of the single-photo length.
        intent.putExtra("duration", getVideoLengthMs(false) / 1000);
        startActivity(intent);
    }

    private void openTextAdd() {
        Intent intent = new Intent(this, TextAddActivity.class);
        intent.putExtra("isFilter", false);
        startActivity(intent);
    }

    private void openEffectStore() {
        startActivity(new Intent(this, EffectListActivity.class));
    }

    // ----------------------------------------------------------------------------------------
    // Frames and effects
    // ----------------------------------------------------------------------------------------

    /** Frames are the images in the assets folder "Frames". */
    public final void setupFrames() {
        try {
            // Sorted so the list order is stable. Each entry is an asset path "Frames/<name>" that
            // selectFrame decodes when tapped. A failed listing leaves the list empty, but the
            // adapter is still attached.
            String[] names = getAssets().list("Frames");
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    ResourceData data = new ResourceData();
                    data.setUrl("Frames/" + name);
                    frames.add(data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        frameAdapter = new TrimAdapter(this, frames);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setAdapter(frameAdapter);
        frameList.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> selectFrame(position)));
    }

    /** Shows the frame over the preview; tapping the shown frame again removes it. */
    public final void selectFrame(int position) {
        if (position < 0 || position >= frames.size()) {
            return;
        }
        // Tapping the selected frame clears its flag and the bitmap. The shared setImageBitmap
        // below then receives null and hides the frame.
        if (position == selectedFrame) {
            frames.get(position).setSelected(false);
            frameAdapter.notifyDataSetChanged();
            selectedFrame = -1;
            frameBitmap = null;
        } else {
            frameAdapter.selectItem(position);
            selectedFrame = position;
            frameBitmap = MediaHelper.loadAssetBitmap(this, frames.get(position).getUrl());
        }
        frameOverlay.setImageBitmap(frameBitmap);
    }

    public final void setupEffects() {
        // The adapter holds effectFolders itself, so loadEffectFolders only refills that list and
        // notifies.
        effectAdapter = new FolderAdapter(effectFolders, this);
        effectAdapter.setListener(this::selectEffect);
        effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(effectAdapter);
    }

    /**
     * Lists the installed effects: the folders unpacked from store zips into
     * MEDIA_FOLDER/&lt;app_name_unformatted&gt;/&lt;effect&gt;/. Runs again on every return, so
     * an effect installed in the store shows up at once.
     */
    public final void loadEffectFolders() {
        // Cleared and refilled in place because effectAdapter holds this same list object.
        effectFolders.clear();
        File root = new File(EffectRegistry.MEDIA_FOLDER + File.separator + getString(R.string.app_name_unformatted)
                + File.separator + getString(R.string.effect));
        // listFiles returns null while the folder does not exist, which leaves the list empty.
        // Plain files are skipped, and only directories count as effects.
        File[] children = root.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    effectFolders.add(child.getAbsolutePath());
                }
            }
        }
        // When the selected effect's folder has vanished, its bitmap is cleared too, so
        // buildOverlay stops drawing an effect that is no longer listed.
        if (selectedEffect != null && !effectFolders.contains(selectedEffect)) {
            selectedEffect = null;
            effectBitmap = null;
            effectOverlay.setImageBitmap(null);
        }
        effectAdapter.notifyDataSetChanged();
    }

    /** Shows the effect's overlay over the preview; tapping the shown effect again removes it. */
    public final void selectEffect(int position) {
        if (position < 0 || position >= effectFolders.size()) {
            return;
        }
        String folder = effectFolders.get(position);
        if (folder.equals(selectedEffect)) {
            selectedEffect = null;
            effectBitmap = null;
        } else {
            selectedEffect = folder;
            // decodeFile returns null when the overlay image is missing or unreadable. The effect
            // is then marked selected but draws nothing.
            effectBitmap = BitmapFactory.decodeFile(folder + File.separator + OVERLAY_FILE);
        }
        effectOverlay.setImageBitmap(effectBitmap);
    }

    // ----------------------------------------------------------------------------------------
    // Preview players
    // ----------------------------------------------------------------------------------------

    public final void startVideoPlayer() {
        // Returns early when a player already exists, so repeated onResume calls don't build a
        // second one.
        if (videoPlayer != null || videoPath == null) {
            return;
        }
        try {
            videoPlayer = new SimpleExoPlayer.Builder(this).build();
            videoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
            // Looping keeps the preview running for as long as the user edits.
            videoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            // The chosen song replaces the video's own sound, in the preview as in the export.
            videoPlayer.setVolume(musicChosen ? 0f : 1f);
            videoPlayer.prepare();
            videoPlayer.setPlayWhenReady(true);
            playerView.setPlayer(videoPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseVideoPlayer() {
        if (videoPlayer != null) {
            // The player is detached from the view before it is released. Setting the field to
            // null lets startVideoPlayer build a fresh player on the next resume.
            playerView.setPlayer(null);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Fixed location of the trimmed song under filesDirPath/<folder_name>/<audio_folder_name>. The
     * preview, getVideoLengthMs and both exports all read this one file.
     */
    private static File getMusicFile(Context context) {
        File folder = new File(EffectRegistry.filesDirPath + File.separator + context.getString(R.string.folder_name),
                context.getString(R.string.audio_folder_name));
        return new File(folder, MUSIC_FILE);
    }

    /**
     * Called by AudioListActivity after it trimmed the chosen song: marks music as chosen and plays
     * the song (looping) until the editor pauses. Export then uses that file as the sound track.
     */
    public static void playBackgroundMusic(Activity activity) {
        // A previous player is stopped first, so only one song plays at a time. musicChosen
        // follows whether the file exists, not whether playback starts: a failed prepare releases
        // the player but leaves musicChosen true.
        stopBackgroundMusic();
        File music = getMusicFile(activity);
        musicChosen = music.exists();
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(music.getAbsolutePath());
            musicPlayer.setLooping(true);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopBackgroundMusic();
        }
    }

    public static void stopBackgroundMusic() {
        // MediaPlayer.stop throws IllegalStateException when the player never reached a playable
        // state. It is caught so release still runs.
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Returns the file's duration in ms, or 0 when the metadata is missing or the file can't be
     * read. The retriever is released in finally on every path.
     */
    private static long readDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Length of the video in ms. Slideshow: 2 s per photo plus 1 s per transition. Single photo:
     * 2 s, or as long as the chosen song when withMusic and the song is longer. Video: its own
     * length.
     */
    public final long getVideoLengthMs(boolean withMusic) {
        // Slideshow with 3 photos: 3 × 2000 + 2 × 1000 = 8000 ms. With no photos the transition
        // count is clamped at 0, so the result is 0.
        if (mode == EffectRegistry.videoMode) {
            return videoDurationMs;
        }
        if (mode == EffectRegistry.slideshowMode) {
            int count = Application.coverBitmaps.size();
            return (long) count * STILL_MS + (long) Math.max(0, count - 1) * TRANSITION_MS;
        }
        long length = STILL_MS;
        // For a single photo with a 5000 ms song: max(2000, 5000) = 5000. A song shorter than 2 s,
        // or one whose length reads as 0, leaves 2000.
        if (withMusic && musicChosen) {
            length = Math.max(length, readDurationMs(getMusicFile(this).getAbsolutePath()));
        }
        return length;
    }

    // ----------------------------------------------------------------------------------------
    // Export
    // ----------------------------------------------------------------------------------------

    /** Progress dialog of the export (layout progress_dialog), made once per editor. */
    public static Dialog getProgressDialog(CreateVideoActivity activity) {
        // Built and cached on the first export only. Later exports reuse it, so the ad inside it
        // is bound once.
        if (activity.progressDialog == null) {
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.progress_dialog);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.progressDialog = dialog;
            EffectAdLoader.getInstance().showUniversalAd(activity, LayoutUniversalBinding.bind(dialog.findViewById(R.id.native_ad_admob)), false);
        }
        return activity.progressDialog;
    }

    public final void startExport() {
        // The export button is hidden while the export runs. An invisible button takes no clicks,
        // so a second tap cannot start another export.
        exportButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Dialog dialog = getProgressDialog(this);
        TextView progressText = dialog.findViewById(R.id.progress_text);
        progressText.setText("0 %");
        dialog.show();

        // The overlay is built here on the main thread because it reads views. Only the file work
        // and ffmpeg run on the new thread.
        final Bitmap overlay = buildOverlay();
        final String outputPath = createOutputPath();
        if (mode == EffectRegistry.videoMode) {
            final VideoConvertListener listener = new VideoConvertListener(this, outputPath);
            new Thread(() -> exportVideo(overlay, outputPath, listener)).start();
        } else {
            final VideoProgressListener listener = new VideoProgressListener(this, outputPath);
            new Thread(() -> exportPhotos(overlay, outputPath, listener)).start();
        }
    }

    /**
     * Effect overlay, frame and stickers at the video size, stretched from the preview like the
     * preview shows them. The sticker view is captured locked, so its handles are left out.
     */
    public final Bitmap buildOverlay() {
        // Layers are drawn in the order effect, frame, stickers, so stickers end up on top. A null
        // source rect stretches each whole bitmap to fill the target, whatever its own size.
        int width = Application.getVideoWidth();
        int height = Application.getVideoHeight();
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        Rect target = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (effectBitmap != null) {
            canvas.drawBitmap(effectBitmap, null, target, paint);
        }
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, target, paint);
        }
        // A sticker view that is not yet laid out has no size to capture, so its stickers are
        // skipped.
        if (stickerView.getWidth() > 0 && stickerView.getHeight() > 0) {
            stickerView.setLocked(true);
            Bitmap stickers = MediaHelper.viewToBitmap(stickerView);
            stickerView.setLocked(false);
            canvas.drawBitmap(stickers, null, target, paint);
        }
        return overlay;
    }

    /** New file in DCIM/&lt;app_name&gt;/, the folder My creations lists. */
    public final String createOutputPath() {
        // The millisecond timestamp keeps file names distinct between exports.
        return new File(MediaHelper.getOutputDirectory(), "Video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    private File getWorkFile(int nameId) {
        // Work files live in filesDirPath/<app_name>/ and are overwritten on every export. nameId
        // is a string resource that holds the file name.
        File folder = new File(EffectRegistry.filesDirPath + File.separator + getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, getString(nameId));
    }

    private static String seconds(long ms) {
        // Locale.US keeps '.' as the decimal mark that ffmpeg parses; 2500 ms gives "2.500".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /**
     * Photo modes: every photo (and every transition frame) becomes a still of the video size with
     * the overlay on it, listed with its duration in an ffmpeg concat list (the dummy file); ffmpeg
     * turns the list, and the song when chosen, into the video.
     */
    private void exportPhotos(Bitmap overlay, String outputPath, FfmpegListener listener) {
        try {
            // Stills go under filesDirPath/<mDirectory>/<tempDirectory>, apart from the list file
            // in getWorkFile's folder.
            File stillFolder = new File(EffectRegistry.filesDirPath + File.separator + getString(R.string.mDirectory),
                    getString(R.string.tempDirectory));
            if (!stillFolder.exists()) {
                stillFolder.mkdirs();
            }
            // Removes the stills of an earlier export, so the folder holds only this run's frame_
            // files.
            File[] old = stillFolder.listFiles();
            if (old != null) {
                for (File file : old) {
                    if (file.getName().startsWith("frame_")) {
                        file.delete();
                    }
                }
            }

            // withMusic true lets a single photo last as long as the song. In the slideshow each
            // photo stays STILL_MS, and in the single-photo mode the one still spans the whole
            // length.
            long lengthMs = getVideoLengthMs(true);
            long stillMs = mode == EffectRegistry.slideshowMode ? STILL_MS : lengthMs;
            int width = Application.getVideoWidth();
            int height = Application.getVideoHeight();
            StringBuilder list = new StringBuilder("ffconcat version 1.0\n");
            // Printed to six decimals, so the TRANSITION_FRAMES entries of one transition add up
            // to about TRANSITION_MS.
            String frameDuration = String.format(Locale.US, "%.6f", TRANSITION_MS / 1000.0 / TRANSITION_FRAMES);
            int index = 0;
            String lastStill = null;
            Bitmap previous = null;
            // The single-photo mode uses only the first cover, through min(1, size).
            int count = mode == EffectRegistry.slideshowMode ? Application.coverBitmaps.size() : Math.min(1, Application.coverBitmaps.size());
            for (int i = 0; i < count; i++) {
                // Every photo is letterboxed to the video size first, so stills and transition
                // masks all share one size.
                Bitmap current = fitToVideo(Application.coverBitmaps.get(i), width, height);
                if (previous != null) {
                    for (int k = 0; k < TRANSITION_FRAMES; k++) {
                        // Transitions alternate: a circle reveal into an odd-indexed photo and a
                        // dissolve into an even one. For example, photo 1 gets a circle and photo
                        // 2 a dissolve.
                        Bitmap frame = i % 2 == 1 ? circleRevealFrame(previous, current, k) : dissolveFrame(previous, current, k);
                        lastStill = writeStill(stillFolder, index++, frame, overlay);
                        list.append("file '").append(lastStill).append("'\nduration ").append(frameDuration).append('\n');
                    }
                }
                // A copy is written because writeStill paints the overlay into its bitmap, and
                // current must stay clean for the next transition.
                lastStill = writeStill(stillFolder, index++, current.copy(Bitmap.Config.ARGB_8888, true), overlay);
                list.append("file '").append(lastStill).append("'\nduration ").append(seconds(stillMs)).append('\n');
                // previous holds the letterboxed photo without the overlay. Each transition frame
                // therefore gets the overlay exactly once, from writeStill.
                previous = current;
            }
            // The concat demuxer shows the last entry for its duration only when it is listed twice.
            list.append("file '").append(lastStill).append("'\n");

            File listFile = getWorkFile(R.string.dummy_file_name);
            Writer writer = new OutputStreamWriter(new FileOutputStream(listFile), "UTF-8");
            try {
                writer.write(list.toString());
            } finally {
                writer.close();
            }

            StringBuilder cmd = new StringBuilder();
            // -safe 0 lets the concat list name absolute paths.
            cmd.append("-f concat -safe 0 -i ").append(listFile.getAbsolutePath());
            if (musicChosen) {
                // -stream_loop -1 repeats the song without end, so it covers a video longer than
                // itself. The -t below ends the output.
                cmd.append(" -stream_loop -1 -i ").append(getMusicFile(this).getAbsolutePath());
            }
            cmd.append(" -map 0:v");
            if (musicChosen) {
                cmd.append(" -map 1:a -c:a aac");
            }
            // fps=25 turns the per-still durations into a constant frame rate. -t cuts the output
            // at the computed length, since the looped song never ends on its own.
            cmd.append(" -vf fps=25,format=yuv420p -c:v libx264 -preset ultrafast -t ").append(seconds(lengthMs));
            cmd.append(" -y ").append(outputPath);
            MediaHelper.logInfo("CreateVideo", cmd.toString());
            // The length is passed in microseconds (ms × 1000), and at least 1.
            FfmpegRunner.execute(cmd.toString(), Math.max(1L, lengthMs * 1000L), listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure before ffmpeg starts, such as a failed write, is reported to the same
            // listener.
            listener.onFailure();
        }
    }

    /**
     * Video mode: the overlay is written as a PNG (the merge file) and laid over the video, which
     * is scaled and padded to the video size; the chosen song replaces the video's sound.
     */
    private void exportVideo(Bitmap overlay, String outputPath, FfmpegListener listener) {
        try {
            // The quality argument is ignored for PNG, which is lossless.
            File overlayFile = getWorkFile(R.string.merge_file_name);
            OutputStream out = new FileOutputStream(overlayFile);
            try {
                overlay.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // ffmpeg arguments are split on spaces, so a path with spaces is copied first.
            String input = videoPath.contains(" ") ? MediaHelper.copyToTemp(videoPath) : videoPath;
            int width = Application.getVideoWidth();
            int height = Application.getVideoHeight();

            StringBuilder cmd = new StringBuilder();
            cmd.append("-i ").append(input);
            // -f png_pipe makes ffmpeg read the overlay file as PNG whatever its name is.
            cmd.append(" -f png_pipe -i ").append(overlayFile.getAbsolutePath());
            if (musicChosen) {
                cmd.append(" -stream_loop -1 -i ").append(getMusicFile(this).getAbsolutePath());
            }
            // The clip is scaled to fit inside the video size, keeping its aspect, and centred on
            // padding. For example, 1920x1080 into 720x1280 becomes 720x405 with about 437 rows
            // above it. The overlay is then drawn at 0:0 across the whole frame.
            cmd.append(" -filter_complex [0:v]scale=").append(width).append(':').append(height)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(width).append(':').append(height)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1[base];[base][1:v]overlay=0:0,format=yuv420p[v]");
            cmd.append(" -map [v]");
            if (musicChosen) {
                // With a song, -shortest ends the output with the video, because the looped song
                // never ends. Without one, 0:a? keeps the clip's own sound if it has any and does
                // not fail when it has none.
                cmd.append(" -map 2:a -shortest");
            } else {
                cmd.append(" -map 0:a?");
            }
            cmd.append(" -c:v libx264 -preset ultrafast -c:a aac");
            // -t is added only when the length was read. When it is 0, ffmpeg runs to the end of
            // the input.
            if (videoDurationMs > 0) {
                cmd.append(" -t ").append(seconds(videoDurationMs));
            }
            cmd.append(" -y ").append(outputPath);
            MediaHelper.logInfo("CreateVideo", cmd.toString());
            FfmpegRunner.execute(cmd.toString(), Math.max(1L, videoDurationMs * 1000L), listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure();
        }
    }

    /** The photo scaled to fit inside width x height, centred on black. */
    private static Bitmap fitToVideo(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        // A 1000x500 photo into 720x1280: scale = min(0.72, 2.56) = 0.72. It is drawn 720x360 from
        // y 460 to 820, with black above and below.
        float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
        float drawWidth = source.getWidth() * scale;
        float drawHeight = source.getHeight() * scale;
        RectF target = new RectF((width - drawWidth) / 2f, (height - drawHeight) / 2f,
                (width + drawWidth) / 2f, (height + drawHeight) / 2f);
        canvas.drawBitmap(source, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Writes frame (with the overlay drawn on it) as the JPEG frame_NNNNN.jpg; returns its path. */
    private static String writeStill(File folder, int index, Bitmap frame, Bitmap overlay) throws IOException {
        // The overlay is painted into frame itself, so callers must pass a bitmap they no longer
        // need clean. %05d keeps names in order: index 7 gives frame_00007.jpg.
        new Canvas(frame).drawBitmap(overlay, 0, 0, null);
        File file = new File(folder, String.format(Locale.US, "frame_%05d.jpg", index));
        OutputStream out = new FileOutputStream(file);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Frame k of a circle reveal: the next photo shows through a circle from the centre that grows
     * to the half diagonal (GridHelper.computeRadius) by the last frame.
     */
    private static Bitmap circleRevealFrame(Bitmap from, Bitmap to, int k) {
        int width = from.getWidth();
        int height = from.getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The radius grows linearly with k. Frame 0 has 1/TRANSITION_FRAMES of the full radius and
        // the last frame (k = TRANSITION_FRAMES - 1) the whole radius, so the new photo covers the
        // frame just before its own still.
        float radius = GridHelper.computeRadius(width, height) * (k + 1) / TRANSITION_FRAMES;
        new Canvas(mask).drawCircle(width / 2f, height / 2f, radius + 1, GridHelper.fillPaint);
        return revealThroughMask(from, to, mask);
    }

    /**
     * Frame k of a dissolve: the picture is a cellSize x cellSize grid (GridHelper.grid) and each
     * frame uncovers more random cells of the next photo, all of them by the last frame.
     */
    private static Bitmap dissolveFrame(Bitmap from, Bitmap to, int k) {
        int cells = (int) GridHelper.cellSize;
        // GridHelper.grid is shared static state. Within one transition k must run from 0 upward,
        // and the reset at k = 0 clears the previous transition's cells.
        if (k == 0) {
            GridHelper.resetGrid();
        }
        // Counts the cells already uncovered by earlier frames of this transition.
        int shown = 0;
        for (int[] row : GridHelper.grid) {
            for (int cell : row) {
                shown += cell;
            }
        }
        // TRANSITION_FRAMES equals cells, so the target is cells × (k + 1). That uncovers one
        // side's worth of cells per frame and reaches all cells × cells at the last frame.
        int target = cells * cells * (k + 1) / TRANSITION_FRAMES;
        // Random picks that land on an uncovered cell are retried. The loop ends only while k
        // stays below TRANSITION_FRAMES, so that the target never exceeds the number of cells.
        while (shown < target) {
            int i = GridHelper.random.nextInt(GridHelper.cellSizeMinusOne + 1);
            int j = GridHelper.random.nextInt(GridHelper.cellSizeMinusOne + 1);
            if (GridHelper.grid[i][j] == 0) {
                GridHelper.grid[i][j] = 1;
                shown++;
            }
        }
        int width = from.getWidth();
        int height = from.getHeight();
        // Float division places cell edges at fractional pixels, so the cells spread over the
        // whole width and height.
        float cellWidth = width / GridHelper.cellSize;
        float cellHeight = height / GridHelper.cellSize;
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        for (int i = 0; i < cells; i++) {
            for (int j = 0; j < cells; j++) {
                if (GridHelper.grid[i][j] == 1) {
                    // The last column and row reach the edge, so rounding leaves no gap.
                    float right = i == GridHelper.cellSizeMinusOne ? width : (i + 1) * cellWidth;
                    float bottom = j == GridHelper.cellSizeMinusOne ? height : (j + 1) * cellHeight;
                    canvas.drawRect(i * cellWidth, j * cellHeight, right, bottom, GridHelper.fillPaint);
                }
            }
        }
        return revealThroughMask(from, to, mask);
    }

    /** from, with to drawn where the mask is opaque. Uses (and changes) the mask bitmap. */
    private static Bitmap revealThroughMask(Bitmap from, Bitmap to, Bitmap mask) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the to image only where the mask is opaque, turning the mask into a cut-out
        // of the new photo. That cut-out is then drawn over a copy of from, so from itself is left
        // unchanged.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        new Canvas(mask).drawBitmap(to, 0, 0, paint);
        Bitmap frame = from.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(frame).drawBitmap(mask, 0, 0, null);
        return frame;
    }
}
