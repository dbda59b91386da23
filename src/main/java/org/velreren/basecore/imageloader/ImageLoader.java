/*
 * Loads a bitmap from an http(s) address or a local path on one background thread and reports the
 * result on the main thread. The view overload reads the url from the view's tag and passes it to
 * the generic overload. That overload queues decode on the worker and posts success, or error -1,
 * back through the main-thread Handler.
 */
package org.velreren.basecore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from an http(s) url or a local file path on a worker thread and hands the
 * decoded bitmap to the main thread: into an ImageView whose tag holds the url, or to an
 * ImageCallback. A failed load reports error -1 and leaves the view as it is.
 */
public class ImageLoader {

    /**
     * A single thread, so loads run one at a time in the order requested.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadImage(final ImageView view) {
        // A view without a String tag is ignored and never reaches the worker.
        if (view == null || !(view.getTag() instanceof String)) {
            return;
        }
        final String url = (String) view.getTag();
        loadImage(view.getContext(), url, new AbstractImageLoader.ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, String loadedUrl) {
                // The view may have been given another url while this one loaded.
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    public static void loadImage(Context context, final String url, final AbstractImageLoader.ImageCallback callback) {
        // A null or empty url fails at once with -1, on the calling thread rather than the main
        // thread.
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding happens even without a callback; the result is simply dropped.
                        if (callback == null) {
                            return;
                        }
                        if (bitmap != null) {
                            callback.onSuccess(bitmap, url);
                        } else {
                            callback.onError(-1);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait up to 10 seconds before failing.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any answer other than 200 gives null, which becomes onError(-1).
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Bad URLs and network or read errors also end as null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
