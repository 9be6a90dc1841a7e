// Stand-in for the PRDownloader library's listener of the same role: called on the main thread when
// a download is paused.
package downloader;

public interface OnPauseListener {

    void onPause();
}
