/*
 * Previews a template effect video on a loop, lets the user fill each image slot and pick a song,
 * then renders the result with FFmpeg. onCreate takes the intent's MagicalData and fills in its
 * command and slot lists through loadEffectConfig. It then builds one card per image slot and
 * starts the looping ExoPlayer preview. Picked images and songs come back through
 * onActivityResult: image paths are stored in the "tempImage" prefs under TmpPath plus the slot
 * index, and the song dialogs set audioMode and trimRange. On render, buildAndRunCommand turns
 * file names in the effect command into full paths, applyAudioMode splices the song in according
 * to audioMode, and runFfmpeg shows progress and opens ShareActivity on success. isPlaybackBlocked
 * keeps the preview stopped while a song dialog is pending.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import ffmpeg.FfmpegListener;
import ffmpeg.FfmpegRunner;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.ImageData;
import com.belrerex.anniversaryvideomaker.model.MagicalData;
import com.belrerex.anniversaryvideomaker.model.Music;
import com.belrerex.anniversaryvideomaker.model.StaticData;
import com.belrerex.anniversaryvideomaker.utils.AppFlags;
import com.belrerex.anniversaryvideomaker.utils.JsonData;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateVideoMagicalActivity extends AppCompatActivity {

    /**
     * Copied from the intent's MagicalData before loadEffectConfig runs; runFfmpeg multiplies it
     * by 1000000 for FfmpegRunner.execute.
     */
    public int durationSeconds;
    /**
     * Comes from the "mJoData" intent extra and is then filled with the command and the image and
     * static lists by loadEffectConfig; every later step reads from it.
     */
    public MagicalData magicalData;
    public LinearLayout imageContainer;
    public ImageView previewImage;
    public LinearLayout audioButtonLayout;
    public AppCompatButton renderButton;
    /**
     * Set by buildAndRunCommand, appended as the last argument of the command, and used again in
     * onSuccess to find the folder to rename.
     */
    public String outputPath;
    /**
     * One entry per image slot; its order fixes the slot index used for view ids, overlayViews
     * positions and the TmpPath/TmpPathDefault pref keys.
     */
    public ArrayList<ImageData> imageDataList;
    /**
     * Filled only when rendering; applyAudioMode reads its size, so buildAndRunCommand must set it
     * before applyAudioMode runs.
     */
    public ArrayList<StaticData> staticDataList;
    /**
     * Replaced on each showLoadingDialog call and dismissed by the FFmpeg success and failure
     * callbacks; onProgress looks up its percentage text view.
     */
    public Dialog progressDialog;
    public PlayerView playerView;
    /**
     * Null means no preview player exists; onResume rebuilds the player only in that case.
     */
    public SimpleExoPlayer exoPlayer;
    /**
     * Either an absolute path inside the effect folder or the effect output value as given;
     * startVideoPlayer parses it with Uri.parse.
     */
    public String videoUri = null;
    /**
     * Only read in this class; getDuration is parsed as milliseconds and getTitle fills the title
     * text.
     */
    public static Music currentMusic;
    /**
     * Stays -1 until a slot is tapped; the image-picker result indexes overlayViews with it.
     */
    public int selectedImageIndex = -1;
    public ArrayList<ImageView> overlayViews = new ArrayList<>();// overlay views laid over each image slot, indexed like the slots
    /**
     * modeDefault leaves the command's audio untouched in applyAudioMode; each of the other three
     * selects a branch there.
     */
    public final int modeDefault = 1, modeTrim = 2, modeRepeat = 3, modeMute = 4;
    /**
     * Mute and Repeat in the warning dialog set modeMute and modeRepeat, Done in the trim dialog
     * sets modeTrim, and Cancel leaves the previous value.
     */
    public int audioMode = modeDefault;
    public AppCompatTextView titleText;
    /**
     * Selected trim start and length, formatted by MediaHelper.formatDuration when the trim dialog
     * is confirmed.
     */
    public String[] trimRange = new String[2];
    /**
     * Taken from the audio picker's "mPath" extra; applyAudioMode inserts it as an extra -i input.
     */
    public String songPath = null;
    /**
     * Set when a song comes back, before onResume runs, so the preview stays stopped until a
     * dialog button clears it and calls startVideoPlayer.
     */
    public boolean isPlaybackBlocked = false;
    /**
     * Used only to preview the song in the trim dialog; stopAudioPlayer releases and nulls it, and
     * showTrimDialog creates a fresh one.
     */
    public MediaPlayer audioPlayer = new MediaPlayer();

    /**
     * Reads json.txt from the effect's folder and decodes the text with JsonData.decode. It parses
     * the result as JSON: "cmd" becomes the effect command, each "image" entry an ImageData with
     * name, width and height, and each "static" entry a StaticData name. The setters run only
     * after everything has parsed, so a read or parse failure is logged and the same MagicalData
     * comes back with its command and lists unchanged.
     */
    public static MagicalData loadEffectConfig(String zipPath, MagicalData magicalData) {
        File file = new File(MediaHelper.getFolderPath(zipPath), "json.txt");
        StringBuilder text = new StringBuilder();
        JsonData data = new JsonData();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline before the whole text is
                // decoded.
                text.append(line + "\n");
            }
            bufferedReader.close();

            String decodedString = new String(data.decode((text).toString()));
            JSONObject jsonObject = new JSONObject(decodedString);
            String TAG = "effectJson";

            MediaHelper.logWarning(TAG, "Effect : " + decodedString);

            String effectCommand = jsonObject.getString("cmd").trim();

            JSONArray jsonImageArray = jsonObject.getJSONArray("image");
            ArrayList<ImageData> imageArray = new ArrayList<>();

            for (int i = 0; i < jsonImageArray.length(); i++) {
                JSONObject imageJson = jsonImageArray.getJSONObject(i);
                // Names are trimmed and lowercased; buildAndRunCommand finds them in the command
                // with case-sensitive String.replace.
                String name = imageJson.getString("name").trim().toLowerCase();
                // Width and height are JSON strings parsed to int; a non-numeric value throws and
                // lands in the generic catch, so nothing is set.
                int imgWidth = Integer.parseInt(imageJson.getString("width").trim());
                int imgHeight = Integer.parseInt(imageJson.getString("height").trim());
                ImageData imgData = new ImageData();
                imgData.setImgName(name);
                imgData.setImgWidth(imgWidth);
                imgData.setImgHeight(imgHeight);
                imageArray.add(imgData);
            }

            JSONArray jsonStaticArray = jsonObject.getJSONArray("static");
            ArrayList<StaticData> staticArray = new ArrayList<>();
            for (int i = 0; i < jsonStaticArray.length(); i++) {
                JSONObject staticJson = jsonStaticArray.getJSONObject(i);
                String name = staticJson.getString("name").trim().toLowerCase();
                StaticData staticData = new StaticData();
                staticData.setStaticName(name);
                staticArray.add(staticData);
            }

            // log the command in chunks of 1000 characters
            for (int i = 0; i <= (effectCommand.length() / 1000); i++) {
                int start_pos = i * 1000;
                int end_pos = (i + 1) * 1000;
                if (end_pos > effectCommand.length()) {
                    end_pos = effectCommand.length();
                }
                MediaHelper.logWarning(TAG, i + " effectCmd : " + effectCommand.substring(start_pos, end_pos));
            }

            magicalData.setEffectCommand(effectCommand);
            magicalData.setImageArray(imageArray);
            magicalData.setStaticArray(staticArray);
        } catch (IOException e) {
            MediaHelper.logError("getCommand()", "Error occured while reading text file!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return magicalData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        MediaHelper.logWarning("onActivityResult",
                "CREATE 0 > " + "\tRequest : " + requestCode + "\tResult : " + resultCode + "\t" + new Gson().toJson(data));

        // 687 is the request code openGallery uses.
        if (requestCode == 687 && resultCode == RESULT_OK && data != null) {
            //image select
            String imgPath = data.getStringExtra("mPath");
            MediaHelper.logWarning("onActivityResult", "CREATE 1 > mPath :" + imgPath + "\ttempSelectedImg : " + selectedImageIndex);
            // selectedImageIndex was set by the slot tap, and overlayViews holds the overlay for
            // each slot in slot order.
            ImageView currentImageView = overlayViews.get(selectedImageIndex);
            // A null or "NA" path means no image: the overlay goes back to img_empty and "NA" is
            // stored, which buildAndRunCommand treats as an unpicked slot.
            if (imgPath != null && !imgPath.equalsIgnoreCase("NA")) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The file is decoded at full size as ARGB_8888 (4 bytes per pixel) and shown on
                // the slot's overlay, above the default thumbnail.
                Bitmap bmp = BitmapFactory.decodeFile(imgPath, opt);
                currentImageView.setImageBitmap(bmp);
                // buildAndRunCommand reads this key back as "TmpPath" + i to choose the temp copy
                // of the slot's image.
                prefs.PrefsHelper.get("tempImage").putString("TmpPath" + selectedImageIndex, imgPath);
            } else {
                currentImageView.setImageResource(R.drawable.img_empty);
                prefs.PrefsHelper.get("tempImage").putString("TmpPath" + selectedImageIndex, "NA");
            }
            currentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (requestCode == 852 && resultCode == RESULT_OK && data != null) {
            // With no currentMusic the result is dropped: songPath keeps its old value and the
            // preview is not blocked.
            if (currentMusic != null) {
                songPath = data.getStringExtra("mPath");
                isPlaybackBlocked = true;
                // The preview player is released so it stays silent while the trim or warning
                // dialog is open.
                releasePlayer();
                // getDuration() is compared against effect seconds × 1000, so it holds the song
                // length in milliseconds. A song shorter than the effect gets the mute/repeat
                // choice; otherwise the trim dialog opens.
                if ((magicalData.getEffectDuration() * 1000) > Integer.parseInt(currentMusic.getDuration())) {
                    showDurationWarningDialog();
                } else {
                    showTrimDialog(songPath);
                }

            }
        } else {
            MediaHelper.logWarning("onActivityResult", "Canceled.....**" + "\tRequest : " + requestCode + "\tResult : " + resultCode);
        }
        // super runs after the result has been handled, so the base class still receives it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the template mode flag and the tapped slot's ImageData to GalleryImgActivity; the
     * result returns under 687 and is applied to the overlay at selectedImageIndex.
     */
    private void openGallery(ImageData imageData) {
        Intent intent = new Intent(CreateVideoMagicalActivity.this, GalleryImgActivity.class);
        intent.putExtra("flag", EffectRegistry.templateMode);
        intent.putExtra("mImgData", imageData);
        startActivityForResult(intent, 687);
    }

    /**
     * Opens AudioListActivity with the template mode flag; the result returns under 852 and is
     * read together with the static currentMusic.
     */
    private void openAudioList(){
        Intent intent = new Intent(CreateVideoMagicalActivity.this, AudioListActivity.class);
        intent.putExtra("flag", EffectRegistry.templateMode);
        startActivityForResult(intent, 852);
    }

    /**
     * Shown when the song is shorter than the effect. This non-cancelable dialog lets the user
     * choose Mute or Repeat. Either button closes the dialog, clears isPlaybackBlocked, restarts
     * the preview and sets audioMode, and the title text shows the choice as a suffix.
     */
    public final void showDurationWarningDialog() {
        Dialog audioSettingsDialog = new Dialog(this);
        audioSettingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioSettingsDialog.setContentView(R.layout.dialog_audio_settings);

        Window window = audioSettingsDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        audioSettingsDialog.setCancelable(false);
        // Copies the current window attributes and reapplies full width with wrap-content height
        // after setLayout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        audioSettingsDialog.show();

        // The buttons are looked up after show(), once the content view is attached.
        AppCompatButton audioMute = audioSettingsDialog.findViewById(R.id.audioMute);
        AppCompatButton audioRepeat = audioSettingsDialog.findViewById(R.id.audioRepeat);

        // In modeMute, applyAudioMode maps the song input's audio as it is, with no repeat, trim
        // or -shortest.
        audioMute.setOnClickListener(v -> {
            titleText.setText(currentMusic.getTitle() + "(Muted)");
            // The isShowing check restarts the preview only on the tap that closes the dialog;
            // audioMode is set either way.
            if (audioSettingsDialog.isShowing()) {
                audioSettingsDialog.cancel();
                isPlaybackBlocked = false;
                startVideoPlayer();
            }
            audioMode = modeMute;
        });

        audioRepeat.setOnClickListener(v -> {
            if (audioSettingsDialog.isShowing()) {
                audioSettingsDialog.cancel();
                isPlaybackBlocked = false;
                startVideoPlayer();
            }
            titleText.setText(currentMusic.getTitle() + "(Repeat)");
            audioMode = modeRepeat;
        });
    }

    /**
     * Opens a non-cancelable trim dialog for the chosen song. A range seek bar in whole seconds
     * covers the song's length, with the gap between its thumbs fixed at the effect's duration.
     * While the dialog is open, the song plays through audioPlayer from the selected start. Done
     * stores start and length in trimRange and sets modeTrim; Cancel only stops the song and
     * resumes the preview, keeping the previous audioMode and trimRange.
     */
    public final void showTrimDialog(String path) {

        Dialog trimDialog = new Dialog(this);
        trimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        trimDialog.setContentView(R.layout.dialog_trim_audio);

        Window window = trimDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        trimDialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        trimDialog.show();

        TextView audioName = trimDialog.findViewById(R.id.audio_name);
        TextView startTime = trimDialog.findViewById(R.id.start_time);
        TextView endTime = trimDialog.findViewById(R.id.end_time);
        TextView minTime = trimDialog.findViewById(R.id.min_time);
        TextView maxTime = trimDialog.findViewById(R.id.max_time);
        TextView audioCancel = trimDialog.findViewById(R.id.audio_cancel);
        TextView audioDone = trimDialog.findViewById(R.id.audio_done);
        CrystalRangeSeekbar audioSeekBar = trimDialog.findViewById(R.id.seekBar);

        audioName.setText(currentMusic.getTitle());
        Log.w("MagicalVideo", "Show Trim Dialog...............");
        // Releases and replaces the field's player; prepare() is synchronous, so playback starts
        // before the dialog's controls are wired up.
        stopAudioPlayer();
        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // formatElapsedMillis takes milliseconds: the min label shows 0 and the max label the
        // song's full length.
        minTime.setText(AudioListActivity.formatElapsedMillis(0));
        maxTime.setText(AudioListActivity.formatElapsedMillis(Long.parseLong(currentMusic.getDuration())));
        startTime.setText(AudioListActivity.formatElapsedMillis(0));
        // The end label starts at the effect duration, which matches the initial range from 0 with
        // the fixed gap.
        endTime.setText(AudioListActivity.formatElapsedMillis(magicalData.getEffectDuration() * 1000));

        // Example: a duration of "95500" ms gives 95 seconds as the bar's maximum, because integer
        // division drops the last 500 ms.
        int audioDurSecs = (int) (Long.parseLong(currentMusic.getDuration()) / 1000);
        audioSeekBar.setMinValue(0);
        audioSeekBar.setMaxValue(audioDurSecs);
        // Fixing the gap at the effect's seconds keeps max − min equal to the effect duration, so
        // the trimmed length always fits the video.
        audioSeekBar.setFixGap(magicalData.getEffectDuration());
        audioSeekBar.apply();

        // Fires when a drag ends, so the preview jumps only once per drag; the change listener
        // below updates the labels on every move.
        audioSeekBar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) -> {
            seekPreview(minValue, maxValue);
        });

        audioSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                MediaHelper.logWarning("valueChanged", AudioListActivity.formatElapsedMillis(minValue.longValue() * 1000) + " == " + AudioListActivity.formatElapsedMillis(maxValue.longValue() * 1000));
                startTime.setText(AudioListActivity.formatElapsedMillis(minValue.longValue() * 1000));
                endTime.setText(AudioListActivity.formatElapsedMillis(maxValue.longValue() * 1000));
            }
        });

        // Example: thumbs at 10 and 35 seconds store formatDuration(10000) and
        // formatDuration(25000), which applyAudioMode uses as -ss and -t.
        audioDone.setOnClickListener(v -> {
            audioMode = modeTrim;
            trimRange[0] = MediaHelper.formatDuration(audioSeekBar.getSelectedMinValue().longValue() * 1000);
            trimRange[1] = MediaHelper.formatDuration((audioSeekBar.getSelectedMaxValue().longValue() - audioSeekBar.getSelectedMinValue().longValue()) * 1000);
            titleText.setText(currentMusic.getTitle());
            // The preview song is stopped before the dialog closes, so it does not play over the
            // restarted video.
            stopAudioPlayer();
            if (trimDialog.isShowing()) {
                trimDialog.cancel();
                isPlaybackBlocked = false;
                startVideoPlayer();
            }
        });

        audioCancel.setOnClickListener(v -> {
            stopAudioPlayer();
            if (trimDialog.isShowing()) {
                trimDialog.cancel();
                isPlaybackBlocked = false;
                startVideoPlayer();
            }
        });
    }

    /**
     * Converts the left thumb's seconds to milliseconds, seeks the preview song there and plays
     * from that point.
     */
    private void seekPreview(Number minValue, Number maxValue) {
        MediaHelper.logWarning("FinalSeekBar", AudioListActivity.formatElapsedMillis(minValue.longValue() * 1000) + " == " + AudioListActivity.formatElapsedMillis(maxValue.longValue() * 1000));
        audioPlayer.seekTo(minValue.intValue() * 1000);
        audioPlayer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_magical_preview);

        imageContainer = findViewById(R.id.image_layout);
        previewImage = findViewById(R.id.iv_previewImg);
        audioButtonLayout = findViewById(R.id.audio_button_layout);
        renderButton = findViewById(R.id.btn_render);
        titleText = findViewById(R.id.title);

        playerView = findViewById(R.id.player_view);

        // Binds a banner from EffectAdLoader into the included bannerLay layout.
        EffectAdLoader.getInstance().showUniversalAd(CreateVideoMagicalActivity.this, databinding.LayoutUniversalBinding.bind(findViewById(R.id.bannerLay)), false);
        titleText.setSelected(true);
        // The intent must carry a MagicalData under "mJoData"; its duration is captured before
        // loadEffectConfig fills in the rest.
        magicalData = (MagicalData) getIntent().getSerializableExtra("mJoData");
        durationSeconds = magicalData.getEffectDuration();

        magicalData = loadEffectConfig(magicalData.getEffectZip(), magicalData);

        // A preview file found inside the effect folder is used by absolute path; otherwise the
        // effect output value is handed to the player unchanged.
        if (MediaHelper.isFileInFolder(magicalData.getEffectZip(), magicalData.getEffectOutput())) {
            videoUri = MediaHelper.getAbsoluteFilePath(magicalData.getEffectZip(), magicalData.getEffectOutput());
        } else {
            videoUri = magicalData.getEffectOutput();
        }

        // Tapping the preview image acts as the back button.
        previewImage.setOnClickListener(v -> {
            onBackPressed();
        });
        // Rendering starts from the callback handed to showInterstitialAdGoogle, not directly on
        // tap.
        renderButton.setOnClickListener(v -> {
            EffectAdLoader.getInstance().showInterstitialAdGoogle(this, this::renderIfReady);
        });
        audioButtonLayout.setOnClickListener(v -> openAudioPicker());

        // Every card is an image_width square with item_padding margins left and right; one params
        // object is shared by all cards.
        int imgSize = (int) (getResources().getDimension(R.dimen.image_width));
        MediaHelper.logWarning("SSDP", "Width:" + imgSize);
        int padding = (int) getResources().getDimension(R.dimen.item_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                imgSize, imgSize);
        params.setMargins(padding, 0, padding, 0);

        imageDataList = magicalData.getImageArray();
        // Stores the slot count next to the per-slot path keys in the same prefs group.
        prefs.PrefsHelper.get("tempImage").putInt("TmpImageLength", imageDataList.size());
        for (int imgIndex = 0; imgIndex < imageDataList.size(); imgIndex++) {
            CardView cardView = new CardView(CreateVideoMagicalActivity.this);
            cardView.setLayoutParams(params);
            cardView.setRadius(MediaHelper.dpToPx(5));
            cardView.setElevation(MediaHelper.dpToPx(2));
            cardView.setPreventCornerOverlap(false);
            imageContainer.addView(cardView);

            FrameLayout layout = new FrameLayout(CreateVideoMagicalActivity.this);
            layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cardView.addView(layout);

            ImageView imageView = new ImageView(CreateVideoMagicalActivity.this);
            // The view id equals the slot index, and the click handler reads it back into
            // selectedImageIndex, which onActivityResult later uses.
            imageView.setId(imgIndex);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.img_temp);

            String tmpPath = MediaHelper.getFilePathInFolder(magicalData.getEffectZip(), imageDataList.get(imgIndex).getImgName());
            MediaHelper.logWarning("LoadStaticImage", "VideoEdit_ImgPath :" + tmpPath);
            // "NA" means the slot image was not found in the effect folder, so the placeholder
            // stays.
            if (tmpPath.equalsIgnoreCase("NA")) {
                imageView.setImageResource(R.drawable.img_temp);
            } else {
                // Glide skips both memory and disk caches, so the current file on disk is loaded
                // each time.
                Glide.with(this).load(tmpPath).apply(new RequestOptions().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
            }
            layout.addView(imageView);
            // TmpPathDefault plus the index records the effect's own image path, or "NA", for the
            // slot.
            prefs.PrefsHelper.get("tempImage").putString("TmpPathDefault" + imgIndex, tmpPath);

            imageView.setOnClickListener(v -> {
                selectedImageIndex = imageView.getId();
                openImageEditor(magicalData.getImageArray().get(selectedImageIndex));
            });

            // Added after the thumbnail so it draws on top; overlayViews therefore lines up with the
            // slot indices.
            ImageView overlayView = new ImageView(CreateVideoMagicalActivity.this);
            overlayView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayView.setImageResource(R.drawable.img_empty);
            layout.addView(overlayView);
            overlayViews.add(overlayView);
        }

        // The preview starts only after all slots and overlays have been built.
        startVideoPlayer();
    }

    /**
     * Opens the gallery for the slot's ImageData from the callback given to EffectAdLoader.
     */
    public final void openImageEditor(ImageData imageData){
        EffectAdLoader.getInstance().showInterstitialAdGoogle(CreateVideoMagicalActivity.this, () -> openGallery(imageData));
    }

    /**
     * Opens the audio list from the callback given to EffectAdLoader.
     */
    public final void openAudioPicker(){
        EffectAdLoader.getInstance().showInterstitialAdGoogle(CreateVideoMagicalActivity.this, this::openAudioList);
    }

    /**
     * Renders only when the slot list was loaded; otherwise a short toast is shown.
     */
    public final void renderIfReady() {
        if (imageDataList != null) {
            buildAndRunCommand();
        } else {
            Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nulling the field after release makes a second call do nothing, so onDestroy can call it
     * after the trim dialog has already stopped the song.
     */
    public final void stopAudioPlayer() {
        if (audioPlayer != null) {
            MediaHelper.logError("MediaPlayer", "StopPlayer..");
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Builds a new ExoPlayer on each call. Callers release the old one first, or check it is null
     * as onResume does. The video is wrapped in LoopingMediaSource and repeat-all is also set, so
     * it loops without end. While isPlaybackBlocked is set, nothing is built.
     */
    public final void startVideoPlayer() {
        if (isPlaybackBlocked)
            return;
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            // The user agent string is built from the app name resource.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(Uri.parse(videoUri)));
            MediaSource loopingSource = new LoopingMediaSource(videoSource);
            Log.w("MagicalVideo", "Play Video");

            exoPlayer.prepare(loopingSource);
            exoPlayer.setPlayWhenReady(true);
            playerView.setPlayer(exoPlayer);
            playerView.setVisibility(View.VISIBLE);

            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field lets onResume see that a new player is needed.
     */
    public final void releasePlayer() {
        MediaHelper.logWarning("ExoMediaPlayer", "Release Player");
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaHelper.logWarning("PreviewActivity", "onDestroy");
        releasePlayer();
        stopAudioPlayer();
        cleanup.ResourceCleaner.releaseAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaHelper.logWarning("ExoMediaPlayer", "onResume()");
        if (exoPlayer == null)
            startVideoPlayer();
    }

    /**
     * Builds the FFmpeg command from the effect's template. Static file names become effect-folder
     * paths, and image names become temp-folder or effect-folder paths. It then appends the output
     * options, applies the audio mode and hands the result to runFfmpeg.
     */
    public final void buildAndRunCommand() {

        outputPath = MediaHelper.createVideoOutputPath();
        staticDataList = magicalData.getStaticArray();
        String myCommand = magicalData.getEffectCommand();
        // Every occurrence of each static name is replaced, e.g. "frame.png" becomes the effect
        // folder path + "/frame.png".
        for (int i = 0; i < staticDataList.size(); i++) {
            String fileName = staticDataList.get(i).getStaticName();
            myCommand = myCommand.replace(fileName, MediaHelper.getFolderPath(magicalData.getEffectZip()) + "/" + fileName);
            MediaHelper.logError("StatisData", fileName);
        }

        // user-picked images come from the temp folder, the rest from the effect folder
        imageDataList = magicalData.getImageArray();
        for (int i = 0; i < imageDataList.size(); i++) {
            String tmpPath = prefs.PrefsHelper.get("tempImage").getString("TmpPath" + i);
            // The temp copy is used only when the slot has a stored pick (not null or "NA") and
            // getTempFilePath finds the name; otherwise the effect folder copy is used.
            if (tmpPath != null && !tmpPath.equalsIgnoreCase("NA") && !MediaHelper.getTempFilePath(imageDataList.get(i).getImgName()).equalsIgnoreCase("NA")) {
                myCommand = myCommand.replace(imageDataList.get(i).getImgName(), MediaHelper.getTempDirectory() + "/" + imageDataList.get(i).getImgName());
            } else {
                myCommand = myCommand.replace(imageDataList.get(i).getImgName(), MediaHelper.getFolderPath(magicalData.getEffectZip()) + "/" + imageDataList.get(i).getImgName());
            }
            MediaHelper.logError("ImageData", imageDataList.get(i).getImgName());
        }

        // Appends -y to overwrite, 8 threads, audio stream copy and the output path last;
        // applyAudioMode removes " -c:a copy" whenever a song is added.
        myCommand += " " + "-y" + " " + "-threads" + " " + "8" + " " + "-c:a copy" + " " + outputPath;

        String TAG = "MyCommand";
        MediaHelper.logWarning(TAG, "BEfore Audio : >> " + myCommand);

        myCommand = applyAudioMode(myCommand);

        MediaHelper.logWarning(TAG, "**********\nFinal : >> " + myCommand + "\n*******************");
        runFfmpeg(myCommand);
    }

    /**
     * Rewrites the command for the chosen audio mode through exact string replacements. The
     * template is expected to contain " -filter_complex" and " -map [final] -map <image count>:a".
     * The song is inserted as a new input before the filter graph, so its input index is images +
     * statics. Any text not found is left as it is, and modeDefault returns the command unchanged.
     */
    public final String applyAudioMode(String myCommand) {

        int inputCount = imageDataList.size();
        int audioIndex = imageDataList.size() + staticDataList.size();
        MediaHelper.logError("AddAudio", "*************************************");
        if (audioMode == modeTrim) {
            // -ss and -t sit before -i, so they cut only the song input, and -shortest ends the
            // output with the shorter stream.
            myCommand = myCommand
                    .replace(" -filter_complex",
                            " -ss " + trimRange[0]
                                    + " -t " + trimRange[1]
                                    + " -i " + songPath
                                    + " -filter_complex")
                    .replace(" -map [final] -map " + inputCount + ":a",
                            " -map [final] -map " + audioIndex + ":a -shortest")
                    .replace(" -c:a copy", "");
        } else if (audioMode == modeRepeat) {

            // A 10000 ms song against a 25 s effect gives repeatCount 25000/10000 rounded up = 3
            // copies, and atrim cuts the joined audio to the effect's 25 s.
            int songDuration = (Integer.parseInt(currentMusic.getDuration()));
            int requiredDuration = (magicalData.getEffectDuration() * 1000);
            // Song and effect lengths are both in milliseconds before the division.
            int repeatCount = (int) Math.ceil((double) requiredDuration / songDuration);

            // Ensures at least one copy of the song is concatenated.
            int totalSongRepeat = Math.max(repeatCount, 1);
            MediaHelper.logWarning("AudioRepeat", "Song Duration : " + repeatCount + "\tLooping : " + totalSongRepeat);

            String strRepeat = "";
            // Each [n] refers to the song input again, concat joins the copies into one audio
            // stream and atrim cuts it to the effect's length, labelled repeataudio.
            for (int i = 0; i < totalSongRepeat; i++) {
                // Example: with audioIndex 5 and 3 copies this builds
                // "[5][5][5]concat=n=3:v=0:a=1,atrim=duration=25[repeataudio];" for a 25-second
                // effect.
                strRepeat += "[" + audioIndex + "]";
            }
            strRepeat += "concat=n=" + totalSongRepeat + ":v=0:a=1,atrim=duration=" + magicalData.getEffectDuration() + "[repeataudio];";

            MediaHelper.logInfo("AudioRepeat", "**********StrRepeat : " + strRepeat);

            // The match includes the trailing space, so the repeat chain goes at the start of the
            // filter graph, and the audio map points at its [repeataudio] label.
            myCommand = myCommand
                    .replace(" -filter_complex ",
                            " -i " + songPath
                                    + " -filter_complex " + strRepeat)
                    .replace(" -map [final] -map " + inputCount + ":a",
                            " -map [final] -map [repeataudio] -shortest")
                    .replace(" -c:a copy", "");

        } else if (audioMode == modeMute) {
            // Adds the song as an input and maps its audio as it is, without -shortest.
            myCommand = myCommand
                    .replace(" -filter_complex",
                            " -i " + songPath
                                    + " -filter_complex")
                    .replace(" -map [final] -map " + inputCount + ":a",
                            " -map [final] -map " + audioIndex + ":a")
                    .replace(" -c:a copy", "");
        }
        return myCommand;
    }

    /**
     * Shows the loading dialog and runs the command through FfmpegRunner.execute with
     * durationSeconds × 1000000. Every listener callback posts its work to the UI thread, where
     * the dialog is updated or dismissed.
     */
    public final void runFfmpeg(final String command) {

        showLoadingDialog("Rendering Video...");

        MediaHelper.logWarning("RunCommand", command);

        FfmpegRunner.execute(command, durationSeconds * 1000000, new FfmpegListener() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The folder named from outputPath by getFolderName is renamed to
                        // getCleanFolderName, and the share screen gets the new name's absolute
                        // path.
                        File oldFolder = new File(MediaHelper.getOutputDirectory(), MediaHelper.getFolderName(outputPath, true));
                        File newFolder = new File(MediaHelper.getOutputDirectory(), MediaHelper.getCleanFolderName(outputPath));
                        oldFolder.renameTo(newFolder);

                        String path = newFolder.getAbsolutePath();
                        progressDialog.dismiss();
                        // The flag is set before the share screen opens.
                        AppFlags.fromTemplateRender = true;
                        EffectAdLoader.getInstance().showInterstitialAdGoogle(CreateVideoMagicalActivity.this, () -> startShareActivity(path));
                    }

                    private void startShareActivity(String path) {
                        Intent intent = new Intent(CreateVideoMagicalActivity.this, ShareActivity.class);
                        intent.putExtra("mPath", path);
                        intent.putExtra("isBack", true);
                        startActivity(intent);
                        // Finishing here means Back from the share screen does not return to this
                        // screen.
                        finish();
                    }
                });
                MediaHelper.logWarning("ffmpeg", "onSuccess()   ==> ");
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        MediaHelper.logWarning("RunCommand", "onFailure : ");
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TextView progressTxt = progressDialog.findViewById(R.id.txtRenderPer);
                        // progress is a fraction, so 0.5 shows "50 %"; values outside 0..100 are
                        // only logged.
                        int percent = (int) (progress * 100);
                        if (percent >= 0 && percent <= 100) {
                            progressTxt.setText(percent + " %");
                            return;
                        }
                        Log.w("ffmpeg", "onProgress() " + "********************" + percent + "********************");
                    }
                });
            }
        });
    }

    /**
     * Creates a new non-cancelable progress dialog each time and stores it in progressDialog. It
     * sets the message only when one is given and binds a banner inside the dialog. Exceptions are
     * only printed, so progressDialog may be set without being shown.
     */
    public void showLoadingDialog(String loadingMsg) {

        try {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(R.layout.popup_download_progress);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.show();

            if (loadingMsg != null) {
                TextView renderingMsg = progressDialog.findViewById(R.id.rendering_video);
                renderingMsg.setText(loadingMsg);
            }

            EffectAdLoader.getInstance().showUniversalAd(CreateVideoMagicalActivity.this, databinding.LayoutUniversalBinding.bind(progressDialog.findViewById(R.id.bannerLay)), false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
