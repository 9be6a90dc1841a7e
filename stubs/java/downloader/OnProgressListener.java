// Stand-in for the PRDownloader library's progress listener: called on the main thread after each
// chunk written.
package downloader;

public interface OnProgressListener {

    void onProgress(DownloadProgress progress);
}
