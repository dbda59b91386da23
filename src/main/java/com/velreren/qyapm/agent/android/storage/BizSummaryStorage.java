/*
 * Persists business trace summaries in an MMKV store until they can be sent. The single instance
 * is built lazily, and building it also drains whatever was saved earlier. Every stored summary is
 * read, grouped into batches and put on the job queue, and then the store is wiped. saveSummary
 * adds new entries until the store holds more than 1024.
 */
package com.velreren.qyapm.agent.android.storage;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.model.TraceInfo;
import com.velreren.qyapm.agent.android.model.TraceInfoList;
import com.velreren.qyapm.agent.android.queue.JobQueue;

import java.util.ArrayList;
import java.util.List;

public class BizSummaryStorage extends BaseStorage {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BizSummaryStorage instance = null;

    public boolean isAvailable() {
        return available;
    }

    private volatile boolean available = false;

    private BizSummaryStorage() {
        if (!MmkvLoader.initialized) {
            MmkvLoader.init(QyApm.getContext());
        }

        if (MmkvLoader.loaded) {
            // Opening and draining both happen on the first getInstance call, so that caller bears
            // the cost of reading every saved summary.
            store = MmkvLoader.openStore("apm-biz-trace-sum", "/apm-biz-trace");
            try {
                sendAllSummaries();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                available = false;
            }
            available = true;
        } else {
            available = false;
        }
    }

    public static BizSummaryStorage getInstance() {
        if (instance == null) {
            synchronized (BizSummaryStorage.class) {
                if (instance == null) {
                    instance = new BizSummaryStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Batch size for draining: with 120 stored keys, the loop enqueues lists of 50 and 50, and
     * then the last 20.
     */
    private final static int MAX_SINGLE_POST = 50;
    private void sendAllSummaries() {
        String[] keys = keys();
        if (keys != null && keys.length > 0) {

            List<TraceInfo> traceList = new ArrayList<TraceInfo>();
            int pending = 0;
            for (String key : keys) {
                pending++;
                TraceInfo info = getSummary(key);
                traceList.add(info);
                if (pending >= MAX_SINGLE_POST) {
                    DebugLog.info("BizSummaryStorage, send job to queue, more than maximum of single post, size " + MAX_SINGLE_POST);
                    // A copy is enqueued because traceList is cleared and reused right after.
                    JobQueue.enqueue(new TraceInfoList(new ArrayList<TraceInfo>(traceList)));
                    traceList.clear();
                    pending = 0;
                }
            }

            if (traceList.size() != 0) {
                TraceInfoList traces = new TraceInfoList(traceList);
                DebugLog.info("BizSummaryStorage, send job to queue, size " + traceList.size());
                JobQueue.enqueue(traces);
            }

            // All keys are wiped once enqueued, so the summaries then exist only in the queued
            // jobs.
            clear();
        }
    }

    public TraceInfo getSummary(String key) {
        TraceInfo info = null;
        if (store != null) {
            try {
                info = store.decodeParcelable(key, TraceInfo.class);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                available = false;
            }
        }
        return info;
    }

    public void saveSummary(String key, TraceInfo info) {
        if (store != null) {
            try {
                long count = store.count();
                // The check comes before the write, so the store can reach 1025 entries; after
                // that, new summaries are silently dropped.
                if (count > 1024L) {
                    return;
                }
                store.encode(key, info);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                available = false;
            }
        }
    }
}
