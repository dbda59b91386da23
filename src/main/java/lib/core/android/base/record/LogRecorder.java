package lib.core.android.base.record;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the latest log lines of each module in memory (at most MAX_LINES), for a debug page to
 * show.
 */
public class LogRecorder {

    public static final int MAX_LINES = 200;

    private static final Deque<String[]> LINES = new ArrayDeque<>();

    public static synchronized void record(String module, String tag, String msg) {
        int count = 0;
        for (String[] line : LINES) {
            if (Objects.equals(line[0], module)) {
                count++;
            }
        }
        if (count == MAX_LINES) {
            Iterator<String[]> it = LINES.iterator();
            while (!Objects.equals(it.next()[0], module)) {
                // skip lines of other modules
            }
            it.remove();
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
