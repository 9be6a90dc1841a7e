// Stand-in for the mobile FFmpeg library (FFmpeg binaries bundled in the app): runs the system's
// /usr/bin/ffmpeg through ProcessBuilder with the same argument list, on a worker thread.
package ffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Progress comes from "-progress pipe:1" (out_time_us / durationMicros, clamped to 0..1). Exit code
 * 0 reports onProgress(1) and onSuccess(), anything else onFailure(). Callbacks run on the worker
 * thread.
 */
public class FfmpegRunner {

    public static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String TAG = "FfmpegRunner";
    private static final Set<Process> running = new HashSet<>();

    /**
     * Output of a trim run.
     */
    public static class OutputSpec {
        final String outputPath;

        public OutputSpec(String outputPath) {
            this.outputPath = outputPath;
        }
    }

    /**
     * cmd holds the ffmpeg arguments without the leading "ffmpeg", separated by single spaces.
     */
    public static void execute(String cmd, long durationMicros, FfmpegListener listener) {
        String[] argv = ("ffmpeg " + cmd).split(" ");
        start(Arrays.asList(argv).subList(1, argv.length), durationMicros, listener);
    }

    /**
     * Cuts the command's range out of its input without re-encoding.
     */
    public static void run(FfmpegCommand command, OutputSpec output, FfmpegListener listener) {
        List<String> args = Arrays.asList("-y", "-ss", String.valueOf(command.startSec), "-t", String.valueOf(command.durSec),
                "-accurate_seek", "-i", command.input, "-vcodec", "copy", "-acodec", "copy", output.outputPath);
        start(args, command.durSec * 1000000L, listener);
    }

    /**
     * Destroys every ffmpeg process still running; their listeners get onFailure().
     */
    public static void cancelAll() {
        synchronized (running) {
            for (Process process : running) {
                process.destroy();
            }
        }
    }

    private static void start(List<String> args, long durationMicros, FfmpegListener listener) {
        final List<String> argv = new ArrayList<>();
        argv.add(FFMPEG);
        argv.add("-nostdin");
        argv.add("-progress");
        argv.add("pipe:1");
        argv.add("-nostats");
        argv.addAll(args);
        Thread worker = new Thread(() -> runProcess(argv, durationMicros, listener), "ffmpeg-runner");
        worker.setDaemon(true);
        worker.start();
    }

    private static void runProcess(List<String> argv, long durationMicros, FfmpegListener listener) {
        Process process;
        try {
            process = new ProcessBuilder(argv).start();
        } catch (IOException e) {
            Log.e(TAG, "Cannot start ffmpeg : " + e.getMessage());
            listener.onFailure();
            return;
        }
        synchronized (running) {
            running.add(process);
        }
        StringBuilder errors = new StringBuilder();
        Thread errDrain = new Thread(() -> drain(process.getErrorStream(), errors), "ffmpeg-stderr");
        errDrain.setDaemon(true);
        errDrain.start();
        int exitCode;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        long outTime = Long.parseLong(line.substring("out_time_us=".length()).trim());
                        listener.onProgress(fraction(outTime, durationMicros));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }
            exitCode = process.waitFor();
            errDrain.join();
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "ffmpeg run : " + e.getMessage());
            process.destroy();
            exitCode = -1;
        } finally {
            synchronized (running) {
                running.remove(process);
            }
        }
        if (exitCode == 0) {
            listener.onProgress(1f);
            listener.onSuccess();
        } else {
            Log.e(TAG, "ffmpeg exit " + exitCode + " : " + argv + "\n" + errors);
            listener.onFailure();
        }
    }

    private static float fraction(long outTimeMicros, long durationMicros) {
        if (durationMicros <= 0) {
            return 0f;
        }
        float f = (float) outTimeMicros / durationMicros;
        return Math.max(0f, Math.min(1f, f));
    }

    /**
     * Reads the stream to its end so ffmpeg never blocks on a full pipe; keeps the last 4000
     * characters for the failure log.
     */
    private static void drain(InputStream in, StringBuilder tail) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                tail.append(line).append('\n');
                if (tail.length() > 4000) {
                    tail.delete(0, tail.length() - 4000);
                }
            }
        } catch (IOException ignored) {
            // process destroyed
        }
    }
}
