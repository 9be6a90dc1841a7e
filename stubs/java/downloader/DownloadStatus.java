// Stand-in for the PRDownloader library's status enum: state of a download id (unknown = no such
// download, or it has ended).
package downloader;

public enum DownloadStatus {
    /**
     * PRDownloader's Status also has QUEUED, COMPLETED, CANCELLED and FAILED, and spells UNKNOWN
     * in capitals.
     */
    RUNNING, PAUSED, unknown
}
