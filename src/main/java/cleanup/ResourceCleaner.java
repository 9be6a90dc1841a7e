/*
 * Gives a closing screen one call that cancels every ffmpeg run that FfmpegRunner still has going.
 */
package cleanup;

import ffmpeg.FfmpegRunner;

/**
 * Releases what a closing editor leaves running.
 */
public class ResourceCleaner {

    /**
     * Stops every render still running.
     */
    public static void releaseAll() {
        FfmpegRunner.cancelAll();
    }
}
