// Stand-in for com.thin.downloadmanager.DownloadStatusListenerV1 (Thin Download Manager, served by no
// registry here): what a download reports, on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    /** errorCode: the HTTP status, or -1 when the connection or the file failed. */
    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /** progress: percent of totalBytes, 0 while the size is unknown (totalBytes -1). */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
