// Stand-in for the PRDownloader library's download request: an HTTP GET of url into dirPath/fileName
// on a worker thread, with listeners called on the main thread.
package downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    final String url;
    final String dirPath;
    final String fileName;
    int downloadId;
    volatile DownloadStatus status = DownloadStatus.unknown;
    volatile boolean cancelled;
    private OnStartListener onStartListener;
    /**
     * Stored but never called: nothing pauses here, whereas PRDownloader can pause a download and
     * resume it later.
     */
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private DownloadListener downloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartListener(OnStartListener listener) {
        this.onStartListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /**
     * Starts the download and returns its id (never 0).
     */
    public int start(DownloadListener listener) {
        this.downloadListener = listener;
        downloadId = FileDownloader.register(this);
        startWorker();
        return downloadId;
    }

    void startWorker() {
        status = DownloadStatus.RUNNING;
        Thread worker = new Thread(this::download, "file-downloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
    }

    void cancel() {
        cancelled = true;
    }

    private void download() {
        if (onStartListener != null) {
            FileDownloader.post(onStartListener::onStart);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A plain GET with no Range header, written through an overwriting stream, so every
            // run starts the file from zero; PRDownloader can resume a partial file.
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                fail(code, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            long written = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        // The partly written file stays on disk; PRDownloader deletes it on
                        // cancel.
                        finishCancelled();
                        return;
                    }
                    out.write(buffer, 0, n);
                    written += n;
                    if (onProgressListener != null) {
                        final DownloadProgress progress = new DownloadProgress(written, total);
                        FileDownloader.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            FileDownloader.finished(this);
            FileDownloader.post(downloadListener::onDownloadComplete);
        } catch (IOException e) {
            if (cancelled) {
                finishCancelled();
            } else {
                fail(0, e.toString());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finishCancelled() {
        FileDownloader.finished(this);
        if (onCancelListener != null) {
            FileDownloader.post(onCancelListener::onCancel);
        }
    }

    private void fail(int code, String message) {
        FileDownloader.finished(this);
        final DownloadError error = new DownloadError(code, message);
        FileDownloader.post(() -> downloadListener.onError(error));
    }
}
