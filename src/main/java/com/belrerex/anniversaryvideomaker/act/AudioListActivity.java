/*
 * Lets the user pick an mp3 from three sources and hand it back to the video editor, either
 * trimmed or whole. Device tracks come from a MediaStore cursor loader, the Files tab browses
 * folders from a fixed storage root, and the Online tab lists packs from a Retrofit call,
 * downloading a pack only after a rewarded ad is watched to the end. Selecting a track in any list
 * ends in onclick, which either starts a looping preview through playPreview (wiring the range
 * seekbar and a one-second loop check) or toggles playback. The static selection indices, the
 * static MediaPlayer and the static trimStartMs/trimEndMs are shared between the activity and its
 * three adapters, and refreshAllLists redraws all lists after a selection changes. Add Music
 * passes through an interstitial to handleSelectedAudio, which either returns a temp copy in
 * templateMode or trims with ffmpeg before finishing.
 */
package com.belrerex.anniversaryvideomaker.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.ad_manager.EffectAdLoader;
import com.belrerex.anniversaryvideomaker.model.FileItem;
import com.belrerex.anniversaryvideomaker.model.Music;
import com.belrerex.anniversaryvideomaker.model.MusicPack;
import com.belrerex.anniversaryvideomaker.model.onClickAudio;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;
import com.belrerex.anniversaryvideomaker.utils.MediaHelper;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import databinding.LayoutUniversalBinding;
import api.ApiClient;
import api.ApiService;
import api.ParamCodec;
import prefs.PrefsHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ffmpeg.FfmpegCommand;
import ffmpeg.FfmpegListener;
import ffmpeg.FfmpegRunner;

import okhttp3.ResponseBody;

/**
 * Acts as its own row callback (onclick from onClickAudio), as the click listener for the header
 * and tab buttons, and as the LoaderCallbacks receiver for the MediaStore audio query that
 * onCreate starts with loader id 15.
 */
public class AudioListActivity extends AppCompatActivity implements onClickAudio, android.view.View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Queries every external audio row with all columns, since projection, selection and arguments
     * are null, and sorts by DATE_ADDED. With no ASC or DESC given the order is ascending, so
     * older tracks come first in the device list.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Media.DATE_ADDED);
    }

    /**
     * Rebuilds deviceMusic from scratch each time the loader delivers a cursor, then attaches a
     * fresh DeviceMusicAdapter and switches between the list and the empty text. Each row is read
     * in its own try, so one unreadable row is skipped without ending the scan; the outer try
     * keeps a failure of the cursor itself from crashing the activity.
     */
    @SuppressLint("Range")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            deviceMusic.clear();
            Log.d("TAG_onLoadFinished", "onLoadFinished: " + deviceMusic.size());

            // The result of moveToFirst is not tested, so on an empty cursor the do block still
            // runs once. The read inside the inner try throws, moveToNext returns false, and the
            // list ends empty, which shows emptyDeviceText.
            cursor.moveToFirst();
            do {
                try {
                    // Only the end of the DATA path is matched, in exactly two spellings:
                    // "song.mp3" and "SONG.MP3" pass, while "song.Mp3" or an ".m4a" file is left
                    // out. The DURATION column is kept as a string on the Music object.
                    if (cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith(".mp3") || cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)).endsWith(".MP3")) {
                        Music music = new Music();
                        music.setFilepath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        music.setDuration(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        deviceMusic.add(music);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
            Log.d("TAG_onLoadFinished", "onLoadFinished: " + deviceMusic.size());
            // A new layout manager and adapter are set on every delivery, so a later reload
            // replaces the adapter held in the static deviceMusicAdapter.
            deviceMusicList.setLayoutManager(new LinearLayoutManager(this));
            deviceMusicAdapter = new DeviceMusicAdapter(deviceMusic);
            deviceMusicList.setAdapter(deviceMusicAdapter);
            if (deviceMusic.size() > 0) {
                deviceMusicList.setVisibility(View.VISIBLE);
                emptyDeviceText.setVisibility(View.GONE);
            } else {
                deviceMusicList.setVisibility(View.GONE);
                emptyDeviceText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * The adapters are static so that the static refreshAllLists and the handlers inside other
     * adapters can reach them. Each one stays null until the code that loads its list creates it.
     */
    public static DeviceMusicAdapter deviceMusicAdapter;
    /**
     * Pack file path last built by a PackAdapter click. Its exists() check decides between
     * previewing the pack and opening the premium-download dialog.
     */
    public File downloadFile;
    public Runnable seekRunnable;
    /**
     * Holds the "flag" extra. It is compared with EffectRegistry.templateMode, which returns the
     * whole file and hides the bottom layout, and with EffectRegistry.singlePhotoMode, which
     * changes the seekbar gap style.
     */
    public int launchMode;
    /**
     * Holds the "duration" extra, 0 when absent. playPreview hands it unchanged to the range
     * seekbar as its gap.
     */
    public long durationMs = 0;
    public static FileListAdapter fileAdapter;
    /**
     * PackAdapter clicks write these before opening the premium dialog. DownloadTask reads them
     * later for the URL and for the saved file's base name.
     */
    public static String downloadUrl, downloadFileName;
    /**
     * The selection clicks set one index to a row position and the other two to -1, so at most one
     * list can show a highlighted row. pendingPackIndex remembers the pack row that needs
     * downloading and becomes selectedPackIndex only when the download succeeds.
     */
    public static int selectedFileIndex = -1, selectedPackIndex = -1, selectedDeviceMusicIndex = -1, pendingPackIndex;
    /**
     * Set to 1 in onCreate and after a preview that set up the seekbar, and to 0 when playPreview
     * fails. handleSelectedAudio rejects a chosen path while it is 0.
     */
    public int trimReady;
    /**
     * Trim window in milliseconds of the track. A trimEndMs of 0 means the thumbs have not moved
     * since the last preview; scheduleRangeCheck then fills it with the full length, and
     * trimAndReturn divides both values by 1000 to get whole seconds.
     */
    public static int trimStartMs, trimEndMs;
    /**
     * Static so the adapters can test for a live preview. handleSelectedAudio and onDestroy
     * release it and set it to null; playPreview releases it and replaces it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Path from the latest onclick call, toggles included. handleSelectedAudio treats null as
     * nothing chosen.
     */
    public String selectedPath;
    public static PackAdapter packAdapter;
    public ArrayList<Music> deviceMusic = new ArrayList<Music>();
    public ArrayList<MusicPack> packs = new ArrayList<MusicPack>();
    public ArrayList<FileItem> files = new ArrayList<FileItem>();


    public AppCompatImageView backButton;
    public AppCompatTextView titleText, emptyFilesText, emptyDeviceText, emptyOnlineText;
    public AppCompatButton addMusicButton, filesTabButton, onlineTabButton, deviceTabButton;
    public RecyclerView deviceMusicList, fileList, categoryList, onlineMusicList;
    public ProgressBar progressBar, onlineProgress;
    public CrystalRangeSeekbar rangeSeekbar;
    public RelativeLayout deviceLayout, onlineLayout, filesLayout;
    /**
     * Shared by showPremiumDialog and showAdDialog. Whichever opened last is the dialog that
     * onProgressUpdate, onPostExecute and the premium button handlers use.
     */
    public Dialog dialog;

    public TextView startTimeText, endTimeText;

    public LinearLayout filesTabLayout, bottomLayout;

    /**
     * Splits the milliseconds into whole hours, minutes within the hour and seconds within the
     * minute. 3,723,000 ms gives 1, 2 and 3, so "01:02:03"; 125,000 ms gives 0, 2 and 5 and falls
     * to the short form "02:05". In this class it is only called with 0, to reset both time labels
     * after a failed preview.
     */
    public static String formatElapsedMillis(long timeMs) {
        // convert millis to human readable string like "00:33:15"
        @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeMs),
                TimeUnit.MILLISECONDS.toMinutes(timeMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeMs)),
                TimeUnit.MILLISECONDS.toSeconds(timeMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMs)));
        // The long form is chosen only when at least one full hour is present; any fraction of a
        // second is dropped in both forms.
        if (TimeUnit.MILLISECONDS.toHours(timeMs) > 0) {
            return hms;
        } else {
            @SuppressLint("DefaultLocale") String ms = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeMs)),
                    TimeUnit.MILLISECONDS.toSeconds(timeMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeMs)));
            return ms;
        }

    }

    /**
     * minValue and maxValue are whole seconds from the range seekbar. They are stored as milliseconds, for
     * example 12 and 45 become 12000 and 45000. The player jumps to each new start so the preview
     * always begins at the trim start.
     */
    private void onRangeChanged(final MediaPlayer mediaPlayer, Number minValue, Number maxValue) {
        MediaHelper.logWarning("Seekbar_valueChanged", AudioListActivity.formatSeconds(minValue.intValue() * 1000) + " == " + AudioListActivity.formatSeconds(maxValue.intValue() * 1000));

        // The labels take the seekbar's whole seconds directly, so a minimum of 75 shows "01:15";
        // the player and the trim fields need the value times 1000 instead.
        startTimeText.setText(AudioListActivity.formatSeconds(minValue.intValue()));
        trimStartMs = (minValue.intValue() * 1000);
        mediaPlayer.seekTo((int) (minValue.longValue() * 1000));

        endTimeText.setText(AudioListActivity.formatSeconds(maxValue.intValue()));
        trimEndMs = ((maxValue.intValue() * 1000));
    }

    /**
     * One tick of the preview loop. If playback has reached the trim end it jumps back to the trim
     * start, then posts seekRunnable again one second later, so the preview keeps cycling inside
     * the chosen window. Because the check runs once a second, playback can pass the end by up to
     * a second before it is pulled back.
     */
    private void scheduleRangeCheck(final MediaPlayer mediaPlayer, final Handler handler, long trackDurSeconds) {
        try {
            // Until the user moves a thumb, trimEndMs stays 0 and the else branch uses the full
            // length: a 200-second track gives 200,000 ms. That value is written into the static
            // field, so the branch runs only on the first tick after each reset in playPreview.
            if (trimEndMs != 0) {
                if (mediaPlayer.getCurrentPosition() >= trimEndMs) {
                    mediaPlayer.seekTo(trimStartMs);
                }
            } else {
                trimEndMs = (int) ((trackDurSeconds) * 1000);
                if (mediaPlayer.getCurrentPosition() >= trimEndMs) {
                    mediaPlayer.seekTo(trimStartMs);
                }
            }

            // The repost sits inside the try, after the player calls. If a player call throws, the
            // catch logs it and the repost is skipped, which ends the loop.
            handler.postDelayed(seekRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs as the player's prepared listener, attached in playPreview. It routes seekbar moves
     * into onRangeChanged and starts the one-second check loop; the runnable is stored in
     * seekRunnable so scheduleRangeCheck can repost the same object on each tick.
     */
    private void setupRangeSeekbar(final long trackDurSeconds, final MediaPlayer player) {


        rangeSeekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            onRangeChanged(player, minValue, maxValue);
        });

        final Handler handler = new Handler();
        handler.postDelayed(seekRunnable = () -> {
            try {
                scheduleRangeCheck(player, handler, trackDurSeconds);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 1000);
    }

    /**
     * Each tab method shows one of the three layouts and hides the other two, and setTabSelected
     * restyles the buttons to match.
     */
    private void showFilesTab() {
        setTabSelected(filesTabButton);
        deviceLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
        filesLayout.setVisibility(View.VISIBLE);
    }

    private void showOnlineTab() {
        setTabSelected(onlineTabButton);
        deviceLayout.setVisibility(View.GONE);
        filesLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.VISIBLE);
    }

    private void showDeviceTab() {
        setTabSelected(deviceTabButton);
        deviceLayout.setVisibility(View.VISIBLE);
        filesLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the Files tab to the fixed storage root. It runs through the interstitial on the
     * Files header, and it is the only way back up after entering a folder.
     */
    private void loadRootDirectory() {
        String rootPath = "/storage/emulated/0";
        loadDirectory(rootPath);
    }

    /**
     * Runs after the Add Music interstitial. It shows the spinner in place of the button and
     * releases the preview player first, so nothing keeps playing during the copy or the ffmpeg
     * trim. Each rejection shows a toast and restores the button and spinner: no selection, a
     * failed preview (trimReady 0), or a name not ending in .mp3 or .MP3.
     */
    private void handleSelectedAudio() {

        addMusicButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        String path = this.selectedPath;
        if (path != null) {
            // trimReady is tested before the extension, so a file whose preview failed gets the
            // "correct audio" message even when its name ends in .mp3.
            if (trimReady == 0) {
                Toast.makeText(this, "Please Select Correct Audio File", Toast.LENGTH_SHORT).show();
                addMusicButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else if (path.endsWith(".mp3") || this.selectedPath.endsWith(".MP3")) {
                // In templateMode the audio is not trimmed. Its duration and title are read into
                // CreateVideoMagicalActivity.currentMusic, and a temp copy of the file goes back
                // under "mPath".
                if (launchMode == EffectRegistry.templateMode) {
                    // The duration comes back as a string of milliseconds, and the title may be
                    // null when the tag is missing; both are stored as they are on the Music
                    // object. The catch around release is needed because release is declared to
                    // throw IOException.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    // String.valueOf of the parsed Uri gives back the same text that was parsed,
                    // so the retriever receives the plain file path.
                    metaRetriever.setDataSource(String.valueOf(Uri.parse(this.selectedPath)));
                    String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Music music = new Music();
                    music.setTitle(title);
                    music.setDuration(duration);
                    CreateVideoMagicalActivity.currentMusic = music;
                    Intent intent = new Intent();
                    // The path returned by MediaHelper.copyToTemp goes back to the caller under
                    // "mPath" with RESULT_OK, and the activity finishes at once with no trim.
                    intent.putExtra("mPath", MediaHelper.copyToTemp(this.selectedPath));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Outside templateMode, ffmpeg trims the temp copy, not the original file.
                    trimAndReturn(MediaHelper.copyToTemp(this.selectedPath));
                }
            } else {
                Toast.makeText(this, "Please Select only mp3 Audio file", Toast.LENGTH_SHORT).show();
                addMusicButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(this, "Please Select Audio File", Toast.LENGTH_LONG).show();
            addMusicButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    // formats a count of seconds as minutes:seconds; the hours part is not shown
    public static String formatSeconds(int timeInSeconds) {

        // Worked example: 3725 seconds gives hours 1, 125 seconds left, minutes 2 and seconds 5,
        // so "02:05"; the hour is computed only to strip it. String.format without a locale uses
        // the default locale's digits.
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * All three tabs are reset to the unselected drawable and white text first, then the active
     * one is restyled. Reversing the order would let the reset overwrite the highlight, so
     * activeButton is expected to be one of the three tab buttons.
     */
    public final void setTabSelected(Button activeButton) {
        filesTabButton.setBackground(getResources().getDrawable(R.drawable.unselect_tab));
        filesTabButton.setTextColor(getResources().getColor(R.color.white));
        onlineTabButton.setBackground(getResources().getDrawable(R.drawable.unselect_tab));
        onlineTabButton.setTextColor(getResources().getColor(R.color.white));
        deviceTabButton.setBackground(getResources().getDrawable(R.drawable.unselect_tab));
        deviceTabButton.setTextColor(getResources().getColor(R.color.white));

        activeButton.setBackground(getResources().getDrawable(R.drawable.select_tab));
        activeButton.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Opens the non-cancelable dialog that DownloadTask uses for progress. onProgressUpdate writes
     * into its recording_description view and onPostExecute dismisses it; the ad view is bound
     * into its ad_template.
     */
    public void showAdDialog() {
        try {
            dialog = new Dialog(this);//initializing the dialog
            dialog.setContentView(R.layout.dialog_ad);//inflating layout
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(dialog.findViewById(R.id.ad_template)), false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the trimmed clip to a fixed file, Video_music.mp3, in the audio_folder_name folder
     * inside the folder_name folder under EffectRegistry.filesDirPath, so each trim replaces the
     * previous one. mkdir creates only one level, which is why the app folder is made before the
     * audio folder inside it.
     */
    public final void trimAndReturn(String inputPath) {

        String appFolder = getString(R.string.folder_name);

        File appDir = new File(EffectRegistry.filesDirPath + "/" + appFolder);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File audioDir = new File(appDir, getString(R.string.audio_folder_name));

        if (!audioDir.exists()) {
            audioDir.mkdir();
        }

        File outputFile = new File(audioDir, "Video_music" + ".mp3");
        // Any old output is deleted first. The log calls only record whether it existed and
        // whether the delete succeeded; the trim goes ahead either way.
        if (outputFile.exists()) {
            if (outputFile.delete()) {
                MediaHelper.logError("TrimeActivity", "file delete");
            } else {
                MediaHelper.logError("TrimeActivity", "file not Deleted ");
            }
            MediaHelper.logError("TrimeActivity", "exit");
        } else {
            MediaHelper.logError("TrimeActivity", "not exit");
        }

        String outputPath = outputFile.getAbsolutePath();
        FfmpegCommand command = new FfmpegCommand(inputPath);

        // Both bounds are cut to whole seconds by integer division: a start of 12,500 ms and an
        // end of 45,000 ms give a start of 12 s and a duration of (45,000 − 12,500) / 1000 = 32 s.
        int startSeconds = trimStartMs / 1000;
        int duration = (trimEndMs - trimStartMs) / 1000;
        command.setTrim(startSeconds, duration);

        // Both outcomes wrap their UI work in runOnUiThread before touching views or the window.
        // On success the touch-blocking flag is cleared and an interstitial is shown, and the
        // activity finishes from that ad's callback.
        FfmpegRunner.run(
                command,
                new FfmpegRunner.OutputSpec(outputPath),
                new FfmpegListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> showResultAd());
                    }

                    @Override
                    public void onFailure() {
                        // Touch input, Add Music and the spinner are restored on failure too, on
                        // the UI thread, so the screen never stays locked after a trim.
                        runOnUiThread(() -> {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            addMusicButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(AudioListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        });
                    }

                    private void showResultAd() {
                        // FLAG_NOT_TOUCHABLE is cleared before the ad, so the ad and the screen
                        // accept touches again.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        EffectAdLoader.getInstance().showInterstitialAdGoogle(AudioListActivity.this, () ->
                        {
                            finishWithResult();

                        });

                    }

                    private void finishWithResult() {
                        // This path sets no result Intent, unlike the templateMode branch of
                        // handleSelectedAudio. The activity simply finishes once the interstitial
                        // is closed.
                        CreateVideoActivity.playBackgroundMusic(AudioListActivity.this);
                        finish();
                    }


                    // Only logs; the progress value is not shown anywhere.
                    @Override
                    public void onProgress(float progress) {
                        Log.e("MusicActivity", "MusicActivity***********" + "---------------------------------------onProgress");
                    }
                }
        );
    }

    /**
     * Accepts only 1 ms up to just under 24 hours; 0, negative and longer values give "00:00".
     * 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds and the long form "1:02:05" with an
     * unpadded hour; 125,000 ms gives "02:05". It formats with the default locale and is used for
     * the duration text of device rows.
     */
    public static String formatTrackTime(final int milliseconds) {
        if (milliseconds > 0 && milliseconds < (24 * 60 * 60 * 1000)) {
            final int totalSeconds = milliseconds / 1000;
            final int seconds = totalSeconds % 60;
            final int minutes = totalSeconds / 60 % 60;
            final int hours = totalSeconds / 3600;
            final StringBuilder sb = new StringBuilder();
            final Formatter formatter = new Formatter(sb, Locale.getDefault());
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return formatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
        return "00:00";
    }

    /**
     * Views are looked up before anything that uses them: the loader callback fills
     * deviceMusicList, and setupViews wires listeners and loads the files and packs. The "flag"
     * extra selects the mode and "duration" the seekbar gap; templateMode hides the bottom layout.
     * Rewarded ads are preloaded for the premium-pack dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main6);
        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.title);
        addMusicButton = findViewById(R.id.add_music_btn);
        progressBar = findViewById(R.id.progress_bar_video_add);
        filesTabButton = findViewById(R.id.file_tab_btn);
        onlineTabButton = findViewById(R.id.online_tab_btn);
        deviceTabButton = findViewById(R.id.device_tab_btn);
        deviceMusicList = findViewById(R.id.device_music_list);
        fileList = findViewById(R.id.file_list);
        categoryList = findViewById(R.id.category_list);
        onlineMusicList = findViewById(R.id.online_music_list);
        rangeSeekbar = findViewById(R.id.range_Seekbar);
        deviceLayout = findViewById(R.id.device_layout);
        onlineLayout = findViewById(R.id.online_layout);
        filesLayout = findViewById(R.id.file_layout);
        emptyFilesText = findViewById(R.id.file_empty_text);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        emptyDeviceText = findViewById(R.id.device_empty_text);
        emptyOnlineText = findViewById(R.id.online_empty_text);
        onlineProgress = findViewById(R.id.online_progress);
        filesTabLayout = findViewById(R.id.files);
        bottomLayout = findViewById(R.id.rr_3);

        titleText.setText("Music List");
        titleText.setSelected(true);
        addMusicButton.setVisibility(View.VISIBLE);
        addMusicButton.setText("Add Music");

        EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(findViewById(R.id.ad_template)), false);


        Bundle extras = getIntent().getExtras();
        launchMode = extras.getInt("flag");
        durationMs = extras.getLong("duration", 0);
        if (launchMode == EffectRegistry.templateMode) {
            bottomLayout.setVisibility(View.GONE);
        }
        trimReady = 1;
        // Loader id 15 ties the audio query to this activity; its results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(15, null, this);

        setupViews();
        EffectAdLoader.getInstance().loadRewardedAds(AudioListActivity.this);
    }

    /**
     * Asks the user to watch a rewarded ad before a pack that is not on disk can be downloaded. OK
     * leads to onWatchAdClicked and Cancel to onPremiumCancelClicked. The pack click handlers
     * pause the preview before calling this, and Cancel undoes that pause.
     */
    public void showPremiumDialog() {
        try {
            dialog = new Dialog(this);//initializing the dialog
            dialog.setContentView(R.layout.dialog_start_recording);//inflating layout
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView dialogTitle = dialog.findViewById(R.id.title);
            TextView dialogDescription = dialog.findViewById(R.id.description);
            AppCompatButton okButton = dialog.findViewById(R.id.ok);
            AppCompatButton cancelButton = dialog.findViewById(R.id.cancel);

            dialogTitle.setText("Premium Music");
            dialogDescription.setText("Please watch full video ad to use this music");

            cancelButton.setOnClickListener((View view) ->
            {
                onPremiumCancelClicked(view);
            });

            okButton.setOnClickListener((View view) ->
            {
                onWatchAdClicked(view);
            });

            EffectAdLoader.getInstance().showUniversalAd(this, LayoutUniversalBinding.bind(dialog.findViewById(R.id.ad_template)), false);
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel resumes the preview that the pack click paused; with no player it only closes the
     * dialog.
     */
    private void onPremiumCancelClicked(View v) {
        dialog.dismiss();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * The dialog closes before the rewarded ad. The ad reports whether it was watched to the end,
     * and that flag decides whether the download starts.
     */
    private void onWatchAdClicked(View v) {
        dialog.dismiss();
        EffectAdLoader.getInstance().showRewardedAdGoogle(this, (isComplete) ->
        {
            startDownloadIfRewarded(isComplete);

        });

    }

    /**
     * A skipped or closed ad starts nothing. A full watch downloads from the static downloadUrl,
     * which the pack click set before opening the dialog.
     */
    private void startDownloadIfRewarded(boolean isComplete) {
        if (isComplete) {
            new AudioListActivity.DownloadTask().execute(downloadUrl);
        }
    }

    /**
     * Downloads one pack file off the UI thread. onPreExecute opens the progress dialog, and
     * doInBackground saves the bytes as downloadFileName plus ".mp3" in the music_folder_name
     * folder inside the folder_name folder of the app's internal files dir, then returns the full
     * path. onPostExecute either reports failure or selects and previews the new file. Any
     * exception yields the fixed text "Something went wrong", which onPostExecute compares
     * against.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Both fields are filled during doInBackground and together make up the path it returns.
         */
        public String fileName;
        public String targetDir;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showAdDialog();
        }

        @Override
        public String doInBackground(String... urls) {
            int count;
            try {
                // This first connection is used only to read the content length; the bytes are
                // read through a second stream from url.openStream with an 8 KB buffer.
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lengthOfFile = connection.getContentLength();


                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                fileName = downloadFileName + ".mp3";

                String appFolder = getString(R.string.folder_name);
                String subFolder = getString(R.string.music_folder_name);
                targetDir = getFilesDir().toString() + File.separator + appFolder + File.separator + subFolder + File.separator;
                File dir = new File(targetDir);
                // mkdirs creates the whole folder chain in one call when it is missing.
                if (!dir.exists()) dir.mkdirs();

                File outFile = new File(dir, fileName);
                // Keeps a file name from the server from escaping the music folder. A
                // downloadFileName of "../x" resolves outside dir, so the input is closed and the
                // IOException lands in the catch, and the task returns the failure text.
                if (!isInsideDir(dir, outFile)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }

                OutputStream output = new FileOutputStream(outFile);
                byte data[] = new byte[1024];
                long total = 0;
                // Progress is total × 100 / length in long arithmetic: 512,000 of 2,048,000 bytes
                // publishes "25". A value is published after every read, even when the percent has
                // not changed.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                output.close();
                input.close();
                // Directory plus file name; onPostExecute passes this path on to onclick.
                return targetDir + fileName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Something went wrong";
        }

        /**
         * Compares canonical paths, so ".." parts and symbolic links are resolved first. The
         * separator appended to base keeps a sibling folder from passing: a base of ".../music/"
         * is not a prefix of ".../music2/a.mp3".
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the strings from publishProgress and writes the percent
            // into the dialog opened by showAdDialog.
            TextView percent = dialog.findViewById(R.id.recording_description);
            percent.setText("Downloading " + Integer.parseInt(progress[0]) + " %");
        }


        @Override
        public void onPostExecute(String path) {
            // A failed download only closes the dialog and shows a toast. Otherwise the downloaded
            // pack becomes the only selection, all lists are redrawn, then the file is previewed
            // (action 0).
            if (path.equals("Something went wrong")) {
                dialog.dismiss();
                Toast.makeText(AudioListActivity.this, path, Toast.LENGTH_SHORT).show();
                return;
            }
            // pendingPackIndex was set by the pack click that opened the premium dialog. It
            // becomes the selection only now that the file exists.
            selectedPackIndex = pendingPackIndex;
            dialog.dismiss();
            selectedDeviceMusicIndex = -1;
            selectedFileIndex = -1;
            refreshAllLists(AudioListActivity.this);
            // onclick ignores its position argument; action 0 makes the downloaded file the
            // previewed selection and records it in selectedPath.
            onclick(path, 1, 0);
        }
    }

    /**
     * Static entry point that the adapters call with the activity; it forwards to refreshAdapters.
     */
    public static void refreshAllLists(AudioListActivity activity) {
        activity.refreshAdapters();
    }

    /**
     * Redraws all three lists, so the old highlight disappears and the new one appears. The size
     * checks skip lists with no rows, because packAdapter and fileAdapter are assigned only in
     * code that has just added rows and may otherwise still be null.
     */
    public final void refreshAdapters() {
        if (deviceMusic.size() > 0) {
            deviceMusicAdapter.notifyDataSetChanged();
        }
        if (packs.size() > 0) {
            packAdapter.notifyDataSetChanged();
        }
        if (files.size() > 0) {
            fileAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Pauses the preview when the activity leaves the foreground; onResume does not restart it.
     */
    @Override
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    /**
     * Brings back Add Music and hides the spinner whenever the activity returns to the foreground,
     * so the button is usable again.
     */
    @Override
    public void onResume() {
        super.onResume();
        addMusicButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Releasing the static player and setting it to null here lets the adapters' null checks see
     * that no preview is live.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Shared entry for row clicks in all three lists and for the download result. selectedPath is
     * updated before the action, so even a play/pause toggle changes what Add Music will submit.
     * position is not used, and any action other than 0 or 1 only sets the path.
     */
    @Override
    public void onclick(String path, int position, int action) {
        selectedPath = path;

        if (action == 0) {
            playPreview(path);
        } else if (action == 1) {
            togglePlayback();
        }
    }

    /**
     * Replaces any previous player, starts the new file looping from the beginning, then reads its
     * length to set the seekbar range from 0 to the length in whole seconds and resets the trim
     * window. Any failure lands in the catch, for example MediaPlayer.create returning null or a
     * missing duration tag making Long.parseLong fail. The catch disables the seekbar and sets
     * trimReady to 0.
     */
    public final void playPreview(String path) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            MediaHelper.logError("pathh", "--3--");

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(String.valueOf(Uri.parse(path)));
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            // Milliseconds to whole seconds: a duration of "215000" gives 215, so the end label
            // reads "03:35".
            long lengthSeconds = Long.parseLong(duration) / 1000;

            startTimeText.setText("00:00:00");
            endTimeText.setText(formatSeconds((int) lengthSeconds));

            rangeSeekbar.setMinValue(0);
            rangeSeekbar.setMaxValue((int) lengthSeconds);
            // durationMs becomes a fixed gap between the thumbs in every mode except
            // singlePhotoMode, where setGap is used instead. All setters are followed by apply(),
            // as the seekbar library expects.
            if (launchMode != EffectRegistry.singlePhotoMode) {
                rangeSeekbar.setFixGap(durationMs);
            } else {
                rangeSeekbar.setGap(durationMs);
            }


            rangeSeekbar.apply();
            rangeSeekbar.setEnabled(true);
            // Setting both marks to zero tells scheduleRangeCheck to use the whole track until the
            // thumbs move.
            trimStartMs = 0;
            trimEndMs = 0;
            trimReady = 1;


            // setupRangeSeekbar runs from the player's prepared callback; the lambda captures the
            // length in seconds computed above.
            mediaPlayer.setOnPreparedListener(mp -> setupRangeSeekbar(lengthSeconds, mp));


        } catch (Exception e) {
            // Both labels read "00:00" here, because formatElapsedMillis(0) has no hour part.
            startTimeText.setText(formatElapsedMillis(0));
            endTimeText.setText(formatElapsedMillis(0));
            trimReady = 0;
            rangeSeekbar.setMinValue(0);
            rangeSeekbar.setMaxValue(0f);
            rangeSeekbar.setEnabled(false);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no player exists, for example after a failed preview left it null.
     */
    public final void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }

    }

    /**
     * Every header button except Back waits for an interstitial, and its action runs in that ad's
     * callback. The R.id.files case is the Files header, which reloads the storage root.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.add_music_btn:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(AudioListActivity.this, () ->
                {
                    handleSelectedAudio();
                });

                break;
            case R.id.file_tab_btn:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(AudioListActivity.this, () ->
                {
                    showFilesTab();
                });

                break;
            case R.id.online_tab_btn:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(AudioListActivity.this, () ->
                {
                    showOnlineTab();
                });

                break;
            case R.id.device_tab_btn:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(AudioListActivity.this, () ->
                {
                    showDeviceTab();
                });

                break;
            case R.id.files:
                EffectAdLoader.getInstance().showInterstitialAdGoogle(AudioListActivity.this, () ->
                {
                    loadRootDirectory();
                });

                break;
        }
    }

    /**
     * Called from onCreate. It registers this activity for the tab, header, back and Add Music
     * clicks, fills the Files list from the storage root, and highlights the Online tab button. It
     * then starts the pack request, with onlineProgress visible until that request ends.
     */
    public final void setupViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);

        onlineProgress.setVisibility(View.VISIBLE);
        filesTabButton.setOnClickListener(this);
        onlineTabButton.setOnClickListener(this);
        deviceTabButton.setOnClickListener(this);
        filesTabLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);

        String rootPath = "/storage/emulated/0";
        loadDirectory(rootPath);
        setTabSelected(onlineTabButton);
        loadMusicPacks();
    }


    /**
     * Replaces files with the visible mp3 files and subfolders of path. A missing path returns
     * before the clear and leaves the list as it was. Names starting with a dot are skipped; the
     * extension test uses the same two spellings as the device list, and a folder is kept whatever
     * its name ends with.
     */
    public final void loadDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) return;
        files.clear();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.getName().endsWith(".mp3") || f.getName().endsWith(".MP3") || f.isDirectory()) {
                    if (!f.getName().startsWith(".")) {
                        final FileItem item = new FileItem();
                        item.setFst_file_name(f.getAbsolutePath());
                        files.add(item);

                        // The layout manager and adapter are set inside the loop, so afterwards
                        // fileAdapter wraps the same files list. When no child qualifies, neither
                        // they nor the visibility are changed.
                        fileList.setLayoutManager(new LinearLayoutManager(this));
                        fileAdapter = new FileListAdapter(files);
                        emptyFilesText.setVisibility(View.GONE);
                        fileList.setVisibility(View.VISIBLE);
                        fileList.setAdapter(fileAdapter);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Adapter for the Files tab. items is the same list object that was passed in, files from
     * loadDirectory, so opening a folder refills files in place. mp3 rows are selected and
     * previewed; folder rows open.
     */
    public class FileListAdapter
            extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
        public ArrayList<FileItem> items;

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public LinearLayout rowLayout;
            public ImageView playView;
            public LottieAnimationView waveAnimation;


            public FileViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.file_name);
                rowLayout = itemView.findViewById(R.id.item_linear);
                playView = itemView.findViewById(R.id.file_play_btn);
                waveAnimation = itemView.findViewById(R.id.file_play_animation);

            }
        }

        public FileListAdapter(ArrayList<FileItem> items) {
            this.items = items;

        }

        @Override
        @NonNull
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row_icon, parent, false);
            return new FileViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull final FileViewHolder holder, int position) {

            // Rows store absolute paths; only the last path segment is shown as the title.
            File file = new File(items.get(position).getFst_file_name());
            final String name = file.getName();
            holder.titleView.setText(name);

            if (name.endsWith(".mp3") || name.endsWith(".MP3")) {
                holder.iconView.setImageResource(R.drawable.icon_mp3);

                try {
                    // An mp3 row shows the play button and wave only when it is the selected file
                    // and a player exists; otherwise it shows the mp3 icon.
                    if (selectedFileIndex != position) {
                        holder.playView.setVisibility(View.GONE);
                        holder.waveAnimation.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.VISIBLE);
                        MediaHelper.logError("img", "-4-");

                    } else {

                        if (mediaPlayer != null) {
                            holder.playView.setVisibility(View.VISIBLE);
                            holder.waveAnimation.setVisibility(View.VISIBLE);
                            holder.iconView.setVisibility(View.GONE);
                            MediaHelper.logError("img", "-5-");
                        } else {
                            holder.iconView.setVisibility(View.VISIBLE);
                            MediaHelper.logError("img", "-6-");
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                holder.iconView.setImageResource(R.drawable.db_ic);
                holder.playView.setVisibility(View.GONE);
                holder.waveAnimation.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);

            }

            // Clicking an mp3 makes it the only selection and previews it. Clicking a folder
            // clears items and refills it with that folder's visible mp3 files and subfolders,
            // without going through loadDirectory.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (name.endsWith(".mp3") || name.endsWith(".MP3")) {
                        selectedFileIndex = position;
                        selectedDeviceMusicIndex = -1;
                        selectedPackIndex = -1;
                        AudioListActivity.refreshAllLists(AudioListActivity.this);
                        AudioListActivity.this.onclick(new File(items.get(position).getFst_file_name()).getAbsolutePath(), position, 0);
                        MediaHelper.logError("img", "-44-");
                    } else {
                        File folder = new File(new File(items.get(position).getFst_file_name()).getAbsolutePath());
                        File dir = new File(folder.getAbsolutePath());
                        if (!dir.exists())
                            Toast.makeText(AudioListActivity.this, "No Data 2", Toast.LENGTH_SHORT).show();
                        else {
                            selectedFileIndex = -1;
                            items.clear();
                            File[] children = dir.listFiles();
                            if (children != null) {
                                MediaHelper.logError("song", "-5-");
                                if (dir.listFiles().length > 0) {

                                    MediaHelper.logError("song", "-55-");

                                    for (File f : dir.listFiles()) {
                                        // For each child, a plain non-mp3 file shows the empty
                                        // text and a kept entry shows the list, but the size check
                                        // that closes each pass overrides both. After the last
                                        // child, the list shows if at least one row was added. A
                                        // folder with no children shows the empty text directly.
                                        if (!f.getName().endsWith(".mp3") && !f.getName().endsWith(".MP3") && !f.isDirectory()) {
                                            MediaHelper.logError("song", "-555  5-");
                                            emptyFilesText.setVisibility(View.VISIBLE);
                                            fileList.setVisibility(View.GONE);
                                        } else {
                                            MediaHelper.logError("song", "-7-");


                                            if (!f.getName().startsWith(".")) {
                                                MediaHelper.logError("song", "-8-");
                                                final FileItem item = new FileItem();
                                                item.setFst_file_name(f.getAbsolutePath());
                                                items.add(item);
                                                notifyDataSetChanged();
                                            }
                                            emptyFilesText.setVisibility(View.GONE);
                                            fileList.setVisibility(View.VISIBLE);
                                        }
                                        if (items.size() > 0) {
                                            emptyFilesText.setVisibility(View.GONE);
                                            fileList.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyFilesText.setVisibility(View.VISIBLE);
                                            fileList.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    emptyFilesText.setVisibility(View.VISIBLE);
                                    fileList.setVisibility(View.GONE);
                                }
                            } else
                                Toast.makeText(AudioListActivity.this, "No Data 3", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Redraws after either branch: for a folder this shows the new contents, for a
                    // file the new highlight.
                    notifyDataSetChanged();
                }
            });

            // Only the selected row reacts. Its icons are flipped from the player's state before
            // the toggle: if it is playing now it will be paused, so the plain icon comes back.
            holder.playView.setOnClickListener((View v) ->
            {
                if (selectedFileIndex == position) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.playView.setVisibility(View.GONE);
                            holder.waveAnimation.setVisibility(View.GONE);
                            MediaHelper.logError("img", "-7-");
                        } else {
                            holder.iconView.setVisibility(View.GONE);
                            holder.playView.setVisibility(View.VISIBLE);
                            holder.waveAnimation.setVisibility(View.VISIBLE);
                            MediaHelper.logError("img", "-8-");

                        }
                    }
                    AudioListActivity.this.onclick(new File(items.get(position).getFst_file_name()).getAbsolutePath(), position, 1);
                }

            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    /**
     * Adapter for the device list over deviceMusic. Clicks on the row and on the done icon both
     * select and preview the track; the play view toggles playback only on the selected row.
     */
    public class DeviceMusicAdapter
            extends RecyclerView.Adapter<DeviceMusicAdapter.DeviceMusicViewHolder> {
        public ArrayList<Music> items;

        public DeviceMusicAdapter(ArrayList<Music> items) {
            this.items = items;

        }

        public class DeviceMusicViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rowLayout;
            public ImageView playView;
            public LottieAnimationView waveAnimation;
            public ImageView iconView;
            public TextView titleView;
            public TextView subtitleView;


            public DeviceMusicViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rr_1);
                playView = itemView.findViewById(R.id.play_btn);
                waveAnimation = itemView.findViewById(R.id.play_animation);
                iconView = itemView.findViewById(R.id.done_btn);
                titleView = itemView.findViewById(R.id.music_title);
                subtitleView = itemView.findViewById(R.id.subtitle);


            }
        }

        @Override
        @NonNull
        public DeviceMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row, parent, false);
            return new DeviceMusicViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull final DeviceMusicViewHolder holder, int position) {


            // Duration and size are read from the file on every bind, on the UI thread. If the
            // file can't be read, the recycled view keeps whatever subtitle it had before.
            File trackFile = new File(items.get(position).getFilepath());
            holder.titleView.setText(trackFile.getName());
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(items.get(position).getFilepath());
                String duration = formatTrackTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                retriever.release();
                File file = new File(items.get(position).getFilepath());
                // Bytes to megabytes with two decimals: 5,242,880 bytes gives "5.00", so the
                // subtitle reads like "03:35 | 5.00 MB".
                String size = String.format("%.2f", ((((double) file.length() / 1024) / 1024)));
                holder.subtitleView.setText(duration + " | " + size + " MB");

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Same highlight rule as the file list, plus a blue title and a light-blue
                // subtitle on the selected row.
                if (selectedDeviceMusicIndex != position) {
                    MediaHelper.logError("onBindView", "---" + selectedDeviceMusicIndex + " != " + position);
                    holder.playView.setVisibility(View.GONE);
                    holder.waveAnimation.setVisibility(View.GONE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.white));
                    holder.subtitleView.setTextColor(getResources().getColor(R.color.white));
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    if (mediaPlayer != null) {
                        MediaHelper.logError("onBindView", "--mp---");
                        holder.playView.setVisibility(View.VISIBLE);
                        holder.waveAnimation.setVisibility(View.VISIBLE);
                        holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                        holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                        holder.iconView.setVisibility(View.GONE);
                    } else {
                        MediaHelper.logError("onBindView", "--els---");
                        holder.iconView.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.playView.setOnClickListener((View v) ->
            {
                if (selectedDeviceMusicIndex == position) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.playView.setVisibility(View.GONE);
                            holder.waveAnimation.setVisibility(View.GONE);
                            holder.titleView.setTextColor(getResources().getColor(R.color.white));
                            holder.subtitleView.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            holder.iconView.setVisibility(View.GONE);
                            holder.playView.setVisibility(View.VISIBLE);
                            holder.waveAnimation.setVisibility(View.VISIBLE);
                            holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                            holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));

                        }
                    }
                    AudioListActivity.this.onclick(new File(items.get(position).getFilepath()).getAbsolutePath(), position, 1);
                }

            });

            // The selection is written before refreshAllLists, so every list redraws with only
            // this row highlighted. This holder is also restyled at once without waiting for the
            // redraw, then onclick starts the preview.
            holder.iconView.setOnClickListener((View v) ->
            {
                selectedDeviceMusicIndex = position;
                selectedPackIndex = -1;
                selectedFileIndex = -1;
                AudioListActivity.refreshAllLists(AudioListActivity.this);
                holder.iconView.setVisibility(View.GONE);
                holder.playView.setVisibility(View.VISIBLE);
                holder.waveAnimation.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                AudioListActivity.this.onclick(new File(items.get(position).getFilepath()).getAbsolutePath(), position, 0);
            });


            // The whole row does the same as the done icon: it selects and previews.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedDeviceMusicIndex = position;
                    selectedPackIndex = -1;
                    selectedFileIndex = -1;
                    AudioListActivity.refreshAllLists(AudioListActivity.this);
                    holder.iconView.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.VISIBLE);
                    holder.waveAnimation.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                    holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                    AudioListActivity.this.onclick(new File(items.get(position).getFilepath()).getAbsolutePath(), position, 0);
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Fetches the online pack list; it is called from setupViews. The token from PrefsHelper is
     * sent encoded with ParamCodec, and the body is decoded with ParamCodec before JSON parsing.
     * Retrofit on Android delivers these callbacks on the main thread, which the view changes here
     * rely on. Rows are appended to packs, which this class never clears.
     */
    public final void loadMusicPacks() {
        Call<ResponseBody> call;
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put(EffectRegistry.tokenKey, ParamCodec.encode(PrefsHelper.getInstance().getString(EffectRegistry.tokenKey)));

        call = apiService.getMusicList(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(ParamCodec.decode(response.body().string()));
                        // A reply whose "success" is false shows the empty text and hides the
                        // spinner.
                        if (jsonObject.getBoolean("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray(EffectRegistry.soundKey);
                            // The adapter is created only after all rows are added, and only when
                            // the array has at least one row.
                            if (jsonArray.length() > 0) {
                                onlineMusicList.setVisibility(View.VISIBLE);
                                emptyOnlineText.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject sound = jsonArray.getJSONObject(i);
                                    MusicPack music = new MusicPack();
                                    music.setId(sound.getString(EffectRegistry.audioIdKey));
                                    music.setAudio_name(sound.getString(EffectRegistry.audioNameKey));
                                    music.setFile_name(sound.getString(EffectRegistry.fileNameKey));
                                    music.setAudio_url(sound.getString(EffectRegistry.audioUrlKey));
                                    music.setAudio_duration(sound.getString(EffectRegistry.audioDurationKey));
                                    packs.add(music);
                                }
                                onlineMusicList.setLayoutManager(new LinearLayoutManager(AudioListActivity.this));
                                packAdapter = new PackAdapter(packs);
                                onlineMusicList.setAdapter(packAdapter);


                            } else {
                                onlineMusicList.setVisibility(View.GONE);
                                emptyOnlineText.setVisibility(View.VISIBLE);
                            }
                            onlineProgress.setVisibility(View.GONE);
                        } else {
                            onlineMusicList.setVisibility(View.GONE);
                            emptyOnlineText.setVisibility(View.VISIBLE);
                            onlineProgress.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-2xx reply is routed into onFailure by hand, so it gets the same
                        // empty state as a network error; JSON or decode errors take the same
                        // route from the catch.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                MediaHelper.logError("Error: ", "Error: " + t.getMessage());
                onlineProgress.setVisibility(View.GONE);
                onlineMusicList.setVisibility(View.GONE);
                emptyOnlineText.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Adapter for the online packs. A pack whose file already exists in musicDir is selected and
     * previewed; otherwise the preview is paused and the premium dialog leads to the rewarded-ad
     * download. The click handlers first copy the row's URL and file name into the static download
     * fields that DownloadTask reads.
     */
    public class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {
        public ArrayList<MusicPack> items;

        public PackAdapter(ArrayList<MusicPack> items) {
            this.items = items;

        }

        public class PackViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rowLayout;
            public ImageView playView;
            public LottieAnimationView waveAnimation;
            public ImageView iconView;
            public TextView titleView;
            public TextView subtitleView;


            public PackViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rr_1);
                playView = itemView.findViewById(R.id.play_btn);
                waveAnimation = itemView.findViewById(R.id.play_animation);
                iconView = itemView.findViewById(R.id.done_btn);
                titleView = itemView.findViewById(R.id.music_title);
                subtitleView = itemView.findViewById(R.id.subtitle);


            }
        }

        @Override
        @NonNull
        public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row, parent, false);
            return new PackViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull final PackViewHolder holder, int position) {


            // Title and subtitle are the server's audio_name and audio_duration strings as sent,
            // with no formatting.
            holder.titleView.setText(items.get(position).getAudio_name());
            holder.subtitleView.setText(items.get(position).getAudio_duration());
            try {
                if (selectedPackIndex != position) {
                    holder.playView.setVisibility(View.GONE);
                    holder.waveAnimation.setVisibility(View.GONE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.white));
                    holder.subtitleView.setTextColor(getResources().getColor(R.color.white));
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    if (mediaPlayer != null) {
                        holder.playView.setVisibility(View.VISIBLE);
                        holder.waveAnimation.setVisibility(View.VISIBLE);
                        holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                        holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                        holder.iconView.setVisibility(View.GONE);
                    } else {
                        holder.iconView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            String appFolder = getString(R.string.folder_name);
            String subFolder = getString(R.string.music_folder_name);
            // Built once per bind and captured by the three click handlers below, which test for
            // the pack's file inside it.
            File musicDir = new File(EffectRegistry.filesDirPath + "/" + appFolder + "/" + subFolder);

            // Only the selected pack reacts. With its file on disk it toggles playback like the
            // other lists; without it, the preview is paused and the premium dialog opens.
            holder.playView.setOnClickListener((View v) ->
            {
                if (selectedPackIndex == position) {
                    downloadUrl = items.get(position).getAudio_url();
                    downloadFileName = items.get(position).getFile_name();
                    downloadFile = new File(musicDir, downloadFileName + ".mp3");
                    MediaHelper.logError("durat", "----5----");
                    if (downloadFile.exists()) {
                        if (mediaPlayer != null) {
                            MediaHelper.logError("durat", "----6----");
                            if (mediaPlayer.isPlaying()) {
                                holder.iconView.setVisibility(View.VISIBLE);
                                holder.playView.setVisibility(View.GONE);
                                holder.waveAnimation.setVisibility(View.GONE);
                                holder.titleView.setTextColor(getResources().getColor(R.color.white));
                                holder.subtitleView.setTextColor(getResources().getColor(R.color.white));
                                MediaHelper.logError("durat", "----4----");
                            } else {
                                holder.iconView.setVisibility(View.GONE);
                                holder.playView.setVisibility(View.VISIBLE);
                                holder.waveAnimation.setVisibility(View.VISIBLE);
                                holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                                holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                                MediaHelper.logError("durat", "----3----");
                            }
                        }
                        MediaHelper.logError("durat", "----1----");

                        AudioListActivity.this.onclick(AudioListActivity.this.downloadFile.getAbsolutePath(), position, 1);

                    } else {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                        showPremiumDialog();
                        MediaHelper.logError("durat", "----2----");
                    }
                }

            });

            // If the file is present, the row becomes the only selection, is restyled at once and
            // is previewed. Otherwise its position is kept in pendingPackIndex so a successful
            // download can select it, any playing preview is paused, and the premium dialog opens.
            holder.iconView.setOnClickListener((View v) ->
            {
                downloadUrl = items.get(position).getAudio_url();
                downloadFileName = items.get(position).getFile_name();
                downloadFile = new File(musicDir, downloadFileName + ".mp3");
                MediaHelper.logError("durat", "----7----");
                if (downloadFile.exists()) {
                    selectedPackIndex = position;
                    selectedDeviceMusicIndex = -1;
                    selectedFileIndex = -1;
                    AudioListActivity.refreshAllLists(AudioListActivity.this);
                    holder.iconView.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.VISIBLE);
                    holder.waveAnimation.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                    holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                    AudioListActivity.this.onclick(AudioListActivity.this.downloadFile.getAbsolutePath(), position, 0);
                    MediaHelper.logError("durat", "----8----");
                } else {
                    pendingPackIndex = position;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                    MediaHelper.logError("durat", "----9----");
                    showPremiumDialog();
                }
            });


            // The whole row behaves like the done icon: it previews a file already on disk, or
            // stores pendingPackIndex and opens the premium dialog.
            holder.rowLayout.setOnClickListener((View v) ->
            {
                MediaHelper.logError("durat", "----10----");
                downloadUrl = items.get(position).getAudio_url();
                downloadFileName = items.get(position).getFile_name();
                downloadFile = new File(musicDir, downloadFileName + ".mp3");
                if (downloadFile.exists()) {
                    MediaHelper.logError("durat", "----11----");
                    selectedPackIndex = position;
                    selectedDeviceMusicIndex = -1;
                    selectedFileIndex = -1;
                    AudioListActivity.refreshAllLists(AudioListActivity.this);
                    holder.iconView.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.VISIBLE);
                    holder.waveAnimation.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.blue));
                    holder.subtitleView.setTextColor(getResources().getColor(R.color.lightblue));
                    AudioListActivity.this.onclick(AudioListActivity.this.downloadFile.getAbsolutePath(), position, 0);

                } else {
                    MediaHelper.logError("durat", "----12----");
                    pendingPackIndex = position;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                    showPremiumDialog();
                }


            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }


}
