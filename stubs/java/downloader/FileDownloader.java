// Stand-in for the PRDownloader library's entry point: plain HttpURLConnection downloads, each on its
// own worker thread, with callbacks posted to the main looper.
package downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FileDownloader {

    private static final Map<Integer, DownloadRequest> requests = new HashMap<>();
    private static int lastId = 0;
    private static Context appContext;
    private static Handler mainHandler;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Status of a download id; unknown for 0, an ended download or an id never given out.
     */
    public static synchronized DownloadStatus getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? DownloadStatus.unknown : request.status;
    }

    /**
     * Restarts a paused download from the beginning.
     */
    public static synchronized void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && request.status == DownloadStatus.PAUSED) {
            // Starts again from byte zero, unlike PRDownloader, whose resume continues from the
            // bytes already written to the file.
            request.startWorker();
        }
    }

    /**
     * Cancels every running download.
     */
    public static synchronized void shutDown() {
        for (DownloadRequest request : requests.values()) {
            request.cancel();
        }
    }

    static synchronized int register(DownloadRequest request) {
        lastId++;
        requests.put(lastId, request);
        return lastId;
    }

    static synchronized void finished(DownloadRequest request) {
        request.status = DownloadStatus.unknown;
        requests.remove(request.downloadId);
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
