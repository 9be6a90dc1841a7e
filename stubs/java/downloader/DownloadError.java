// Stand-in for the PRDownloader library's error value: why a download failed (HTTP status or the
// I/O error).
package downloader;

public class DownloadError {

    private final int responseCode;
    private final String message;

    public DownloadError(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "DownloadError{responseCode=" + responseCode + ", message=" + message + "}";
    }
}
