/*
 * Zips a heap dump into oom.zip beside it, uploads the archive through FileUploader and sends a
 * success or failure report through ReportHelper. upload() blocks the caller: once the upload has
 * started it polls the finished flag, which the callback sets after deleting the zip and
 * reporting. Zipping deletes the dump file itself. Problems found before the upload starts are
 * reported directly.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.upload;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.metrics.FileUploader;
import com.velreren.qyapm.agent.android.metrics.ReportHelper;
import com.velreren.qyapm.agent.android.monitor.oomtracker.OomTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OomUploader {
    private final File hprofFile;
    private final OomTracker tracker;
    /**
     * Set by the upload callback, possibly on another thread, and polled by compressAndUpload;
     * volatile so the polling loop sees the write.
     */
    public volatile boolean finished = false;

    public OomUploader(File hprofFile, OomTracker tracker) {
        this.hprofFile = hprofFile;
        this.tracker = tracker;
    }


    /**
     * Reports a finished upload with the server's fileId; costtime is the zip duration in
     * milliseconds, not the upload time.
     */
    private void reportSuccess(String fileId, long costtime) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("patchId", tracker.patchId);
        map.put("hSize", 0L);
        map.put("pName", tracker.processName);
        map.put("terror", "");
        map.put("dtm", tracker.dumpTime);
        map.put("ttm", costtime);
        map.put("maxMem", Runtime.getRuntime().maxMemory());
        map.put("alog", "");
        ReportHelper.getInstance().reportTypeFour(fileId, map);
    }

    /**
     * The failure report carries only the error text; process name and timings are zeroed or
     * empty.
     */
    private void reportFailure(String exception) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("patchId", tracker.patchId);
        map.put("hSize", 0L);
        map.put("pName", "");
        map.put("terror", exception);
        map.put("dtm", 0L);
        map.put("ttm", 0L);
        map.put("maxMem", Runtime.getRuntime().maxMemory());
        map.put("alog", "");
        ReportHelper.getInstance().reportTypeFive(map);
    }

    private void compressAndUpload(final File file) {
        String out = new StringBuilder(file.getParentFile().getAbsolutePath())
                .append(File.separator).append("oom.zip").toString();
        boolean uploadStarted = false;
        try {
            long start = System.nanoTime();
            boolean zipped = ZipUtils.zipFile(file, out);
            // Nanoseconds to milliseconds, e.g. 2,500,000,000 ns gives 2500.
            final long costtime = (System.nanoTime() - start) / (1000 * 1000);
            final File zip = new File(out);
            // The limit is 180 MiB, 188,743,680 bytes; a zip that failed or cannot be read is
            // never uploaded.
            if (zipped && zip.canRead() && zip.length() < 180 * 1024 * 1024) {
                FileUploader.uploadFile("", out, QyApm.getAppName(), new FileUploader.UploadCallback() {
                    @Override
                    public void onResult(boolean action, String taskId, String md5, String renameTo, String fileId) {
                        zip.delete();
                        if (action) {
                            reportSuccess(fileId, costtime);
                        } else {
                            reportFailure("upload fail");
                        }
                        finished = true;
                    }
                });
                // From here on the callback owns reporting and deletion, so the catch block must
                // not report again.
                uploadStarted = true;
                // wait for the upload to finish, at most 200 * 3 seconds
                for (int i = 0; !finished && i < 200; ++i) Thread.sleep(3000l);
            } else {
                if (!zipped) reportFailure("zip fail");
                else if (zip.canRead() && zip.length() > 180 * 1024 * 1024)
                    reportFailure("the zip file is too big " + zip.length());
                zip.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Restores the interrupt status that was cleared when sleep threw, so callers up the
            // stack can still see it.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            // Once the upload has started, its callback reports the outcome and deletes the zip.
            if (!uploadStarted) {
                reportFailure(String.valueOf(e));
                new File(out).delete();
            }
        }
    }

    public void upload() {
        compressAndUpload(hprofFile);
    }


}
