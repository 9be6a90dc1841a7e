// Stand-in for the PRDownloader library's listener of the same role: called on the main thread when
// the download starts.
package downloader;

public interface OnStartListener {

    void onStart();
}
