/*
 * Buffers business traces in an MMKV store as JSON and later moves them onto the job queue in
 * size-bounded batches. saveTrace stamps each trace with a fresh uuid, converts it to a JSONObject
 * and stores it, unless the store already holds more than 1024 entries. flushIfNeeded decides when
 * flushAll runs. flushAll enqueues every stored trace in batches of about 512 KB and then wipes
 * the store.
 */
package com.velreren.qyapm.agent.android.storage;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.model.JsonInfo;
import com.velreren.qyapm.agent.android.model.JsonInfoList;
import com.velreren.qyapm.agent.android.queue.JobQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BizTraceStorage extends BaseStorage {

    private static volatile BizTraceStorage instance = null;
    private volatile boolean available = false;

    public boolean isAvailable() {
        return available;
    }

    private BizTraceStorage() {
        if (!MmkvLoader.initialized) {
            MmkvLoader.init(QyApm.getContext());
        }
        if (MmkvLoader.loaded) {
            store = MmkvLoader.openStore("apm-biz-trace", "/apm-biz-trace");
            available = true;
        } else {
            available = false;
        }
    }

    /**
     * Compared with the count before writing, so up to 1025 entries can be held.
     */
    private final long maxCount = 1024;
    /**
     * Starts at 0, so the time condition in flushIfNeeded already holds on the first check if
     * anything is stored.
     */
    private long lastFlushTime = 0L;
    // 缓存hash, debug时check
    private HashMap<String, Integer> seenHashes = new HashMap<>();

    /**
     * Works only with debug logging on. It remembers up to 2048 distinct hashes and warns when a
     * hash repeats. It runs before saveTrace adds the uuid, so two saves of equal content hash
     * alike.
     */
    private void checkDuplicate(HashMap<String, Object> trace) {
        if (!DebugLog.isEnabled()) {
            return;
        }
        int hashCode = trace.hashCode();
        if (seenHashes.containsValue(hashCode)) {
            DebugLog.warn("Duplicate data， please check !!!!!!!!!!!! " + trace.toString());
        } else {
            final int hashCap = 2048;
            if (seenHashes.size() < hashCap) {
                seenHashes.put(String.valueOf(hashCode), hashCode);
            }
        }
    }

    public static BizTraceStorage getInstance() {
        if (instance == null) {
            synchronized (BizTraceStorage.class) {
                if (instance == null) {
                    instance = new BizTraceStorage();
                }
            }
        }
        return instance;
    }

    private final long maxJobDataSize = 512 * 1024L;

    private void flushAll() {
        String[] keys = keys();
        List<JsonInfo> toSend = new ArrayList<>();
        long totoalSize = 0;
        for (String key : keys) {
            JsonInfo info = getTrace(key);
            if (info != null) {
                // A batch is cut only after the entry that pushes the total past 512 KB. Entries
                // of 300 KB and 250 KB therefore go out together as 550 KB.
                totoalSize += info.getJsonLength();
                toSend.add(info);
                // max job data size 512kb
                if (totoalSize > maxJobDataSize) {
                    List<JsonInfo> singlePostList = new ArrayList<JsonInfo>(toSend);
                    DebugLog.info("BizTraceJob send job to queue, more than maximum of single post, size " + singlePostList.size());
                    JobQueue.enqueue(new JsonInfoList(singlePostList));
                    toSend.clear();
                    totoalSize = 0;
                }

            }
        }

        if (toSend.size() != 0 && totoalSize != 0) {
            DebugLog.info("BizTraceJob send job to queue, size " + toSend.size());
            JobQueue.enqueue(new JsonInfoList(toSend));
        }

        lastFlushTime = System.currentTimeMillis();
        clear();
    }

    public void flushIfNeeded() {
        long count = count();
        long deltaT = System.currentTimeMillis() - lastFlushTime;
        // Flushes when more than 10 traces are stored, or when at least one is stored and more
        // than three minutes have passed since the last flush; for example, 4 traces 200 s after a
        // flush trigger it.
        if (count > 10 || ((count > 0) && deltaT > 3 * 60 * 1000)) {
            flushAll();
        }
    }

    public JsonInfo getTrace(String key) {
        JsonInfo info = null;
        if (store != null) {
            try {
                info = store.decodeParcelable(key, JsonInfo.class);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                available = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public void saveTrace(String key, HashMap<String, Object> trace) {
        if (trace == null || trace.size() == 0) {
            return;
        }
        checkDuplicate(trace);
        // The uuid goes into the caller's own map, before the count limit is checked.
        trace.put("uuid", UUID.randomUUID().toString());
        long count = count();
        if (count > maxCount) {
            DebugLog.info("BizTraceStorage more than max saved count , now : " + count);
            return;
        }
        try {
            JSONObject jsonSrc = new JSONObject();

            // A value that JSONObject rejects is logged and left out, while the other fields are
            // still stored.
            HashMap<String, Object> copy = new HashMap<>();
            copy.putAll(trace);

            Iterator it = copy.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<String, Object> entry = (HashMap.Entry<String, Object>) it.next();
                try {
                    jsonSrc.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (store != null) {
                try {
                    JsonInfo info = new JsonInfo(jsonSrc);
                    store.encode(key, info);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    available = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTraces(List<HashMap<String, Object>> list) {
        for (HashMap<String, Object> pendingTrace : list) {
            // Each trace gets its own random key, so traces in one batch are stored under distinct
            // keys.
            String key = UUID.randomUUID().toString();
            saveTrace(key, pendingTrace);
        }
    }

}
