package lib.core.android.base.record;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the latest log lines of each module in memory (at most MAX_LINES), for a debug page to
 * show.
 */
public class LogRecorder {

    public static final int MAX_LINES = 200;

    private static final Deque<String[]> LINES = new ArrayDeque<>();

    public static synchronized void record(String module, String tag, String msg) {
        if (LINES.size() == MAX_LINES) {
            LINES.removeFirst();
        }
        LINES.addLast(new String[]{module, tag + " " + msg});
    }

    public static synchronized List<String> getRecords(String module) {
        List<String> lines = new ArrayList<>();
        for (String[] line : LINES) {
            if (line[0].equals(module)) {
                lines.add(line[1]);
            }
        }
        return lines;
    }
}
