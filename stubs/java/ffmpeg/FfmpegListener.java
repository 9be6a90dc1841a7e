// Stand-in for the mobile FFmpeg library's execute callback: results of one ffmpeg run of
// FfmpegRunner, reported on the runner's worker thread.
package ffmpeg;

public interface FfmpegListener {

    void onSuccess();

    void onFailure();

    /**
     * Fraction of the output written so far, 0 to 1.
     */
    void onProgress(float fraction);
}
