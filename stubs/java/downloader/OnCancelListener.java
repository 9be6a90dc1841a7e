// Stand-in for the PRDownloader library's listener of the same role: called on the main thread when
// a download is cancelled (FileDownloader.shutDown).
package downloader;

public interface OnCancelListener {

    void onCancel();
}
