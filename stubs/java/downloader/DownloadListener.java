// Stand-in for the PRDownloader library's completion listener: one of the two methods is called
// once per download, on the main thread.
package downloader;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(DownloadError error);
}
