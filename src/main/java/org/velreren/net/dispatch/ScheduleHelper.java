package org.velreren.net.dispatch;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backup hosts a retry may switch to when a host keeps failing. A host with no backup gives
 * no schedule, and the retry keeps its URL.
 */
public class ScheduleHelper {
    private static final Map<String, String> backupHosts = new ConcurrentHashMap<>();

    public static ScheduleResult schedule(String url, boolean fallback) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String backup = host == null ? null : backupHosts.get(host);
        if (backup == null) {
            return null;
        }
        return new ScheduleResult(uri.buildUpon().encodedAuthority(
                uri.getPort() > 0 ? backup + ":" + uri.getPort() : backup).build().toString(), fallback ? 1 : 0);
    }

    public static class ScheduleResult {
        private final String url;
        private final int delay;

        ScheduleResult(String url, int delay) {
            this.url = url;
            this.delay = delay;
        }

        public String getUrl() {
            return url;
        }

        public int getDelay() {
            return delay;
        }
    }
}
