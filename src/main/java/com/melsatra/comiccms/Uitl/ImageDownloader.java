/*
 * Fetches a URL with an asynchronous OkHttp call and writes the response body to a file under the
 * app's files folder, creating parent folders as needed. The result is true only for a successful
 * HTTP status whose bytes were written. It reaches the listener through a main-thread Handler, so
 * callers can touch views from it.
 */
package com.melsatra.comiccms.Uitl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a picture URL's bytes to a path under the same root as FileStorageUtils, off the main
 * thread, and reports on the main thread.
 */
public class ImageDownloader {
    public interface OnDownloadListener {
        void onDownloaded(boolean success);
    }

    private final File root;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageDownloader(Context context) {
        root = context.getFilesDir();
    }

    public void downloadImage(String url, String path, OnDownloadListener listener) {
        client.newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> listener.onDownloaded(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File file = new File(root, path);
                file.getParentFile().mkdirs();
                // Any status outside 2xx counts as failure, and no file is written.
                boolean success = response.isSuccessful();
                if (success) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                }
                // Posted to the main thread because OkHttp runs this callback on its own worker
                // thread.
                handler.post(() -> listener.onDownloaded(success));
            }
        });
    }
}
