/*
 * Before each test, starts a fresh StandInServer and writes its URL into the static
 * ApiClient.baseUrl before any screen runs. It also takes the Application that Robolectric built
 * from the manifest and fixes ANDROID_ID, and stopHost() ends the server afterwards. Subclasses
 * fill the row lists and then call useMediaRows() to serve them as MediaStore results. They drive
 * the main looper with idle() and waitFor(), take started screens from nextStarted() or
 * awaitStarted() and open them with launch(), and inspect output files with ffmpeg and ffprobe
 * from the host's PATH.
 */
package com.belrerex.anniversaryvideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import host.StandInServer;

/**
 * Base of the app's Robolectric tests: the real Application from the manifest, the stand-in server on loopback
 * (ApiClient.baseUrl points at it), a device id, and helpers to idle, follow started screens and make media with
 * Debian's ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected StandInServer server;
    protected Application app;
    /** Rows of the stand-in MediaStore that useMediaRows() registers: {_data, bucket_display_name, duration}. */
    protected final List<Object[]> imageRows = new ArrayList<>();
    /**
     * Same column layout as imageRows, served for URIs whose path contains "video".
     */
    protected final List<Object[]> videoRows = new ArrayList<>();
    /**
     * Same column layout as imageRows, served for URIs whose path contains "audio" but not
     * "video".
     */
    protected final List<Object[]> audioRows = new ArrayList<>();

    @Before
    public void startHost() {
        // Each test gets its own server, started before baseUrl is set so that the URL always
        // names a running server.
        server = StandInServer.start();
        ApiClient.baseUrl = server.baseUrl();
        app = (Application) RuntimeEnvironment.getApplication();
        // Fixes the device id in Robolectric's settings, so every test reads the same ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    @After
    public void stopHost() {
        // @After runs even when the test fails, so no server outlives its test.
        server.stop();
    }

    /** Answers the app's MediaStore queries with the rows of imageRows, videoRows and audioRows. */
    protected void useMediaRows() {
        // The provider is registered under the authority "media", which MediaStore URIs use, so
        // the app's queries through the shadow resolver reach it.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                // The columns match the layout of the rows. Projection, selection, arguments and
                // sort order are ignored, so every query gets every row of the chosen list.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "bucket_display_name", "duration"});
                String path = uri.getPath();
                // The list is chosen by the URI path, checking "video" first and then "audio",
                // with images otherwise; for example "/external/video/media" yields videoRows.
                for (Object[] row : path.contains("video") ? videoRows : path.contains("audio") ? audioRows : imageRows) {
                    cursor.addRow(row);
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            // Write calls are not served: insert returns null, and delete and update report zero
            // rows.
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Runs what is due on the main looper, advancing its clock by ms. */
    protected void idle(long ms) {
        // idleFor moves the looper clock forward and runs every message due within that span,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper (and lets worker threads run) until condition holds; fails after timeoutMs. */
    protected void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The deadline is on the wall clock, so time spent by real worker threads counts toward
        // the timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Draining the main looper before each check lets results posted by worker threads
            // land before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is always checked before the deadline test, so even with a timeoutMs
            // of 0 it gets one try before the assertion fails.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives worker threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The laid-out row of a list at an adapter position, scrolled into view, once it is shown. */
    protected View row(RecyclerView list, int position) {
        // Scrolling first asks the list to lay out the target row, because an off-screen position
        // has no view holder.
        list.scrollToPosition(position);
        waitFor("row " + position, 5000, () -> {
            // Idling inside the condition runs the layout passes that the scroll posted.
            idle(20);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The laid-out cell of a grid at a position, once it is shown. */
    protected View cell(AbsListView grid, int position) {
        waitFor("cell " + position, 5000, () -> {
            idle(20);
            // Children cover only the visible window: with first visible position 3, position 5 is
            // child 2, so it needs more than 2 children.
            return grid.getChildCount() > position - grid.getFirstVisiblePosition();
        });
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The next activity intent the app started, or null. */
    protected Intent nextStarted() {
        // Each call takes one intent off the shadow's queue, so the next call returns the
        // following one, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected Intent awaitStarted(long timeoutMs) {
        // A one-element array lets the lambda keep the intent it took, since that poll removed it
        // from the queue.
        Intent[] hit = new Intent[1];
        waitFor("a started activity", timeoutMs, () -> (hit[0] = nextStarted()) != null);
        return hit[0];
    }

    /** Creates, starts and resumes the screen an intent names. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // resumed and attached to a window.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs Debian's ffmpeg with the arguments (after -y -loglevel error); fails if it fails. */
    protected static void ffmpeg(String... args) {
        // -nostdin keeps ffmpeg from reading the test's input, and -y overwrites existing outputs
        // without asking.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        // run() puts the exit code on the first line, so "0\n" means success; exit 1 gives "1\n…"
        // and fails with the full command in the message.
        assertTrue("ffmpeg " + cmd, run(cmd).startsWith("0\n"));
    }

    /** ffprobe's value of one entry (e.g. "format=duration", "stream=width") of a media file; "" when absent. */
    protected static String probe(File file, String stream, String entry) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        // With a null stream, format-level entries such as format=duration are read.
        if (stream != null) {
            cmd.addAll(Arrays.asList("-select_streams", stream));
        }
        // default=nw=1:nk=1 prints bare values without section wrappers or key names, one per
        // line.
        cmd.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", file.getAbsolutePath()));
        String out = run(cmd);
        // Drops the first line (the exit code) and trims the rest; an entry ffprobe prints nothing
        // for comes back as "".
        return out.substring(out.indexOf('\n') + 1).trim();
    }

    private static String run(List<String> cmd) {
        try {
            // Error output is merged into standard output, so reading one stream to its end
            // collects everything the process writes.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // The output is read to its end before waitFor(), and the bytes are decoded with the
            // platform's default charset.
            String out = new String(p.getInputStream().readAllBytes());
            // The result is the exit code, a newline, then the output, for example "0\n720\n".
            return p.waitFor() + "\n" + out;
        } catch (IOException | InterruptedException e) {
            // A failure to launch, or an interruption, surfaces as an AssertionError and fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
