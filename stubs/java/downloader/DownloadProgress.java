// Stand-in for the PRDownloader library's progress value: bytes written so far and the expected
// total (-1 when the server sends no length).
package downloader;

public class DownloadProgress {

    public long currentBytes;
    public long totalBytes;

    public DownloadProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
