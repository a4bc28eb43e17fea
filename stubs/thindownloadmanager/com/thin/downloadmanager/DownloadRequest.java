// Stand-in for com.thin.downloadmanager.DownloadRequest (Thin Download Manager, served by no registry
// here): one URL to download to a file, telling its listener on the main thread how it goes.
package com.thin.downloadmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL with OkHttp into the destination file on the caller's worker thread, then
 * posts progress (on each whole-percent change), completion or failure to the listener through a
 * main-looper handler that drops every report once cancelled.
 */
public class DownloadRequest {

    private final Uri uri;
    private Uri destinationUri;
    private DownloadStatusListenerV1 listener;
    private volatile boolean cancelled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    /** The file to write, by its path. */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /** OkHttp needs no context. */
    public DownloadRequest setDownloadContext(Context context) {
        // The context is dropped in this stub, whereas the library keeps it for
        // getDownloadContext.
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }

    /** Stops the download, deletes what it wrote and reports nothing more. */
    public void cancel() {
        cancelled = true;
    }

    // Runs on a worker thread.
    void download(OkHttpClient client) {
        File file = new File(destinationUri.getPath());
        try (Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            if (!response.isSuccessful()) {
                fail(response.code(), response.message());
                return;
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long downloaded = done;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(() -> listener.onProgress(this, total, downloaded, progress));
                    }
                }
            }
            if (cancelled) {
                file.delete();
                return;
            }
            post(() -> listener.onDownloadComplete(this));
        } catch (IOException e) {
            file.delete();
            fail(-1, e.getMessage());
        }
    }

    private void fail(int errorCode, String errorMessage) {
        post(() -> listener.onDownloadFailed(this, errorCode, errorMessage));
    }

    private void post(Runnable report) {
        mainHandler.post(() -> {
            if (!cancelled && listener != null) {
                report.run();
            }
        });
    }
}
