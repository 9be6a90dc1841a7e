/*
 * Drives the music picker under Robolectric: it lists device songs, browses folders and downloads
 * online packs, and sets a trim window whose result goes back to the editor. Each test launches
 * AudioListActivity with a flag and a duration extra and picks a track through its views. It then
 * checks either the media the app wrote (duration, bit rate, codec) or the static fields the
 * picker leaves on the editor activities. The base class resets those statics after each test, so
 * every test starts with no preview player and every selection index at -1.
 */
package com.belrerex.anniversaryvideomaker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.belrerex.anniversaryvideomaker.R;
import com.belrerex.anniversaryvideomaker.act.AudioListActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoActivity;
import com.belrerex.anniversaryvideomaker.act.CreateVideoMagicalActivity;
import com.belrerex.anniversaryvideomaker.model.Music;
import com.belrerex.anniversaryvideomaker.utils.EffectRegistry;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The music picker: device, files and online tabs, the trim window and what it hands back. */
public class MusicTest extends VideoHostTest {

    /**
     * The 3 s duration is a long extra, matching how the editor sends it (checked by getLongExtra
     * in the first test); it fixes the width of the trim window.
     */
    private AudioListActivity picker(int flag) {
        return launch(AudioListActivity.class, new Intent(app, AudioListActivity.class).putExtra("flag", flag)
                .putExtra("duration", 3L));
    }

    @Test
    public void aDeviceSongIsTrimmedToTheWindowAndBecomesTheVideosSound() {
        File song = song(new File(dir, "song.mp3"));
        // The 8000 in the row matches the 8 s length of the song that song() makes.
        audioRows.add(new Object[]{song.getAbsolutePath(), null, 8000});
        // The editor gets a 3 s silent video, so the picker is asked for a 3 s window and the
        // export's only sound can come from the chosen song.
        ActivityController<CreateVideoActivity> controller = Robolectric.buildActivity(CreateVideoActivity.class,
                new Intent().putExtra("flag", EffectRegistry.videoMode)
                        .putExtra("mPath", video("silent.mp4", 3, false).getAbsolutePath())).setup();
        controller.get().musicTab.performClick();
        Intent open = nextStarted();
        assertEquals(EffectRegistry.videoMode, open.getIntExtra("flag", -1));
        assertEquals(3L, open.getLongExtra("duration", -1));
        // The editor is paused while the picker is in front and resumed before export, as a real
        // activity stack would do.
        controller.pause();

        AudioListActivity music = launch(AudioListActivity.class, open);
        music.deviceTabButton.performClick();
        assertEquals(View.VISIBLE, music.deviceLayout.getVisibility());
        row(music.deviceMusicList, 0).performClick();
        // Preview playback on the picker's static player shows that tapping the row selected and
        // prepared the song.
        waitFor("preview", 5000, () -> AudioListActivity.mediaPlayer != null && AudioListActivity.mediaPlayer.isPlaying());
        idle(100);
        // The song is silent for 4 s, then noise: move the 3 s window to 4..7.
        drag(music.rangeSeekbar, 0, 4, 8);
        // Dragging the start thumb from 0 to 4 on an 8 s bar moves the whole 3 s window, so the
        // end reads 4 + 3 = 7.
        assertEquals("00:04", music.startTimeText.getText().toString());
        assertEquals("00:07", music.endTimeText.getText().toString());
        music.addMusicButton.performClick();
        // Trimming runs asynchronously, and the picker finishes only once the trimmed file is
        // ready, so its finishing state marks completion.
        waitFor("trim", 20000, music::isFinishing);

        // The trimmed song always lands under this fixed name in the app's audio folder.
        File trimmed = new File(EffectRegistry.filesDirPath + "/" + app.getString(R.string.folder_name) + "/"
                + app.getString(R.string.audio_folder_name), "Video_music.mp3");
        assertDuration(3, trimmed);
        // The song is VBR, so silence encodes at a very low bit rate and noise at a high one; a
        // window left at 0..3 would fall under 60000.
        assertTrue("window starts at 4 s (noise), not at 0 (silence)",
                Integer.parseInt(probe(trimmed, null, "format=bit_rate")) > 60000);
        assertTrue(CreateVideoActivity.musicPlayer.isPlaying());
        // The editor's static music player must now be playing exactly the trimmed file.
        assertEquals(DataSource.toDataSource(trimmed.getAbsolutePath()), shadowOf(CreateVideoActivity.musicPlayer).getDataSource());

        // The video has no sound of its own: the export's sound is the trimmed song.
        controller.resume();
        controller.get().exportButton.performClick();
        // Export runs in the background and ends by starting the share screen, whose mPath extra
        // is the output file.
        File out = new File(awaitStarted(60000).getStringExtra("mPath"));
        assertEquals("aac", probe(out, "a:0", "stream=codec_name"));
        assertDuration(3, out);
    }

    @Test
    public void templateModeReturnsTheSongPickedInTheFileBrowser() throws IOException {
        // The song sits one level down, so listing the parent shows a single "Songs" entry as row
        // 0.
        File folder = new File(dir, "root/Songs");
        folder.mkdirs();
        File song = song(new File(folder, "our song.mp3"));
        // A non-audio file beside the song checks that the browser lists only the song once inside
        // the folder.
        new File(folder, "notes.txt").createNewFile();
        // A title registered with the metadata retriever lets the test check that the picked Music
        // carries it.
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Our Song");
        AudioListActivity music = picker(EffectRegistry.templateMode);
        // Template mode hides the trim controls at the bottom.
        assertEquals(View.GONE, music.bottomLayout.getVisibility());
        music.filesTabButton.performClick();
        assertEquals(View.VISIBLE, music.filesLayout.getVisibility());
        // The browser's root is the fixed /storage/emulated/0, absent here: open the test folder instead.
        music.loadDirectory(folder.getParent());

        // The first tap opens the Songs folder; the second tap on row 0 selects the only entry
        // left, the mp3.
        row(music.fileList, 0).performClick();
        assertEquals(1, music.files.size());
        row(music.fileList, 0).performClick();
        waitFor("preview", 5000, () -> AudioListActivity.mediaPlayer != null);
        music.addMusicButton.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        File returned = new File(shadowOf(music).getResultIntent().getStringExtra("mPath"));
        // The source name contains a space and the returned name does not, while the bytes are
        // equal, so the picker hands back a renamed copy.
        assertFalse(returned.getName().contains(" "));
        assertTrue(FileUtils.contentEquals(song, returned));
        Music chosen = CreateVideoMagicalActivity.currentMusic;
        // The duration comes back as the metadata string "8000", not as a number.
        assertEquals("8000", chosen.getDuration());
        assertEquals("Our Song", chosen.getTitle());
        assertTrue(music.isFinishing());
    }

    @Test
    public void anOnlinePackIsDownloadedAfterTheRewardedAdThenPreviewed() {
        // The pack may sit under either of two base folders, so both copies are deleted to force a
        // real download.
        String packPath = "/" + app.getString(R.string.folder_name) + "/" + app.getString(R.string.music_folder_name) + "/song_one.mp3";
        new File(EffectRegistry.filesDirPath + packPath).delete();
        File pack = new File(app.getFilesDir() + packPath);
        pack.delete();
        AudioListActivity music = picker(EffectRegistry.videoMode);
        assertEquals(View.VISIBLE, music.onlineLayout.getVisibility());
        row(music.onlineMusicList, 0).performClick();
        // Confirming the dialog plays the rewarded ad, enabled by the base class, which then
        // starts the download of pack 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        waitFor("download", 20000, () -> AudioListActivity.selectedPackIndex == 0);
        // Equal lengths show that the whole server file was written to the pack path.
        assertEquals(new File("stubs/server-data/files/song_one.mp3").length(), pack.length());
        assertEquals(pack.getAbsolutePath(), music.selectedPath);
        assertTrue(AudioListActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void aFailedPackDownloadIsNotPreviewed() {
        AudioListActivity music = picker(EffectRegistry.videoMode);
        row(music.onlineMusicList, 1).performClick();
        // The server is stopped after the row tap but before confirmation, so the dialog opens and
        // the download request then fails.
        server.stop();
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.ok).performClick();
        waitFor("download failure", 20000, () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failed download no pack index or path is set, so nothing is previewed.
        assertEquals(-1, AudioListActivity.selectedPackIndex);
        assertNull(music.selectedPath);
    }

    @Test
    public void aTrackThatCannotBePreviewedIsRefusedAndAddMusicStaysUsable() {
        // The row points to a file that was never created.
        audioRows.add(new Object[]{new File(dir, "unknown.mp3").getAbsolutePath(), null, 8000});
        AudioListActivity music = picker(EffectRegistry.videoMode);
        music.deviceTabButton.performClick();
        row(music.deviceMusicList, 0).performClick();
        // Tapping add with such a track only shows a toast: the button stays usable, the spinner
        // stays hidden and the picker stays open.
        music.addMusicButton.performClick();
        assertEquals("Please Select Correct Audio File", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, music.addMusicButton.getVisibility());
        assertEquals(View.INVISIBLE, music.progressBar.getVisibility());
        assertFalse(music.isFinishing());
    }

    @Test
    public void theDeviceTabKeepsOnlyMp3Files() {
        // Only names ending in ".mp3", in any case, are kept: a.mp3 and b.MP3 pass, c.wav and
        // d.mp3.m4a do not, and row order is preserved.
        for (String name : new String[]{"a.mp3", "b.MP3", "c.wav", "d.mp3.m4a"}) {
            audioRows.add(new Object[]{new File(dir, name).getAbsolutePath(), null, 1000});
        }
        AudioListActivity music = picker(EffectRegistry.videoMode);
        // The device list loads asynchronously, so the test waits for its adapter before reading
        // deviceMusic.
        waitFor("device list", 5000, () -> music.deviceMusicList.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (Music song : music.deviceMusic) {
            names.add(new File(song.getFilepath()).getName());
        }
        assertEquals(Arrays.asList("a.mp3", "b.MP3"), names);
    }
}
