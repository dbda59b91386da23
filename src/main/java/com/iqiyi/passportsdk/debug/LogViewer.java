/*
 * Joins the entries LogUtils2 holds into one text, each followed by a blank line, and hands it
 * with a file name to showLogDialog; callers reach one shared instance through getInstance.
 */
package com.iqiyi.passportsdk.debug;

import android.content.Context;

import com.iqiyi.psdk.base.util.LogUtils2;

import java.util.Iterator;
import java.util.LinkedList;

public class LogViewer {

    /**
     * The nested class is initialised on the first getInstance call, so the single instance is
     * created lazily.
     */
    private static class Holder {
        public static LogViewer instance = new LogViewer();
    }

    public static LogViewer getInstance() {
        return Holder.instance;
    }

    public void showLogs(final Context context, String fileName) {
        // The loop below runs over this copy, so entries added to LogUtils2 meanwhile don't change
        // it.
        LinkedList<String> logs = new LinkedList<>(LogUtils2.getLogs());

        if (logs == null || logs.isEmpty()) {
            return;
        }

        StringBuilder data = new StringBuilder();

        Iterator<String> it = logs.iterator();

        while (it.hasNext()) {
            data.append(it.next());
            data.append("\n\n");
        }

        showLogDialog(context, fileName, data.toString());
    }

    private void showLogDialog(final Context context, String fileName, String data) {

    }
}
