/*
 * Reports the progress of one DownloadManager download. Whenever a change notification arrives,
 * onChange looks up the row for downloadId, turns bytes so far over total size into a fraction,
 * and hands it with the status code to the ProgressListener.
 */
package com.calrovel.android.libraries.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public class DownloadProgressObserver extends ContentObserver {
    Context context;
    long downloadId;
    private ProgressListener listener;

    public DownloadProgressObserver(long id, Context context, Handler handler, ProgressListener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
        this.downloadId = id;
    }

    @SuppressLint("Range")
    private int[] queryDownloadStatus(long downId) {
        // Defaults used when no row matches: a total of -1 makes the fraction 0, and the status
        // stays 0.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    @Override
    public void onChange(boolean selfChange) {
        int[] bytesAndStatus = queryDownloadStatus(downloadId);
        // Example: 512 of 2048 bytes gives 0.25; a total of 0 or -1 gives 0 instead of dividing.
        double downProces = bytesAndStatus[1] > 0 ? bytesAndStatus[0] * 1.0 / bytesAndStatus[1] : 0;
        listener.onProgress(downProces, bytesAndStatus[2]);
    }

    public interface ProgressListener {
        void onProgress(double currentProgress, int status);
    }
}
