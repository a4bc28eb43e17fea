// Stand-in for com.thin.downloadmanager.ThinDownloadManager (Thin Download Manager, served by no
// registry here): runs each added download with OkHttp on a thread of its own.
package com.thin.downloadmanager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ThinDownloadManager {

    private static final OkHttpClient client = new OkHttpClient();

    private final List<DownloadRequest> requests = new ArrayList<>();

    public void add(DownloadRequest request) {
        requests.add(request);
        new Thread(() -> request.download(client)).start();
    }

    /** Cancels the downloads added to this manager. */
    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.cancel();
        }
    }
}
