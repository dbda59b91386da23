/*
 * Keeps records of failed network sends in an MMKV store and replays them later. saveRecord stores
 * a string under a given key, subject to the startup switch and a 2048-entry limit.
 * sendPendingIfDue starts a background thread at most once per instance. That thread walks every
 * key, hands each record to the business-trace or HTTP deliverer chosen by the key text, and
 * removes the key.
 */
package com.velreren.qyapm.agent.android.storage;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.deliver.BizTraceDeliver;
import com.velreren.qyapm.agent.android.deliver.HttpDeliver;

public class NetRecoveryStorage extends BaseStorage {

    private static volatile NetRecoveryStorage instance;

    public boolean isAvailable() {
        return available;
    }

    private volatile boolean available = false;

    private NetRecoveryStorage() {
        if (!MmkvLoader.initialized) {
            MmkvLoader.init(QyApm.getContext());
        }

        if (MmkvLoader.loaded) {
            store = MmkvLoader.openStore("apm-network-recovery", "/apm-network");
            available = true;
        } else {
            available = false;
        }
    }

    private static long maxRecords = 2048;
    private final long checkIntervalMs = 10 * 1000L;
    // 上次检查时间
    private static long lastCheckTime = 0L;

    public static NetRecoveryStorage getInstance() {
        if (instance == null) {
            synchronized (NetRecoveryStorage.class) {
                if (instance == null) {
                    // Because the check time is set when the instance is created, no replay can
                    // start in the first 10 seconds after that.
                    lastCheckTime = System.currentTimeMillis();
                    instance = new NetRecoveryStorage();
                }
            }
        }
        return instance;
    }

    private boolean scheduled = false;
    /**
     * Once a replay thread has been started, every later call returns immediately. A now of 0
     * means the current time. With lastCheckTime at 1,000 ms, a call at 11,500 ms starts the
     * thread, while a call at 9,000 ms does nothing and a later call must try again.
     */
    public synchronized void sendPendingIfDue(long now) {
        if (scheduled) {
            return;
        }
        now = now == 0 ? System.currentTimeMillis() : now;

        boolean needRecheck = !scheduled &&  (now -lastCheckTime > checkIntervalMs);
        if (needRecheck) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    String[] bizKeys = keys();
                    if (bizKeys != null && bizKeys.length > 0) {
                        for (String key : bizKeys) {
                            // A key containing both words is replayed as biztrace, and a key
                            // containing neither is removed without being replayed.
                            if (key.contains("biztrace")) {
                                DebugLog.debug("NetRecoveryStorage checkOrSendRecovery biztrace");
                                BizTraceDeliver biz = new BizTraceDeliver();
                                String record = getRecord(key);
                                if (record != null) {
                                    biz.recover(record);
                                }
                            } else if (key.contains("http")) {
                                DebugLog.debug("NetRecoveryStorage checkOrSendRecovery http");
                                HttpDeliver hd = new HttpDeliver();
                                String record = getRecord(key);
                                if (record != null) {
                                    hd.recover(record);
                                }
                            }
                            // Removal does not depend on what recover did, so no record is retried
                            // from this store.
                            remove(key);
                        }
                    }
                }
            }, "apm-http-recovery");
            t.start();
            scheduled = true;
        }
    }

    public String getRecord(String key) {
        String record = null;
        if (store != null) {
            try {
                record = store.decodeString(key);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                available = false;
            }
        }
        return record;
    }

    public void saveRecord(String uuid, String record) {
        if (!QyApm.isStartupEnabled()) {
            DebugLog.trace("NetRecoveryStorage isNetworkFailRecoverySwitch false");
            return;
        }
        long count = count();
        // Checked before writing, so the store can grow to 2049 entries before saves are refused.
        if (count > maxRecords) {
            DebugLog.trace("Http fail data more than " + maxRecords + " , do not saved!!");
            return;
        }
        if (store != null) {
            try {
                store.encode(uuid, record);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                available = false;
            }
        }
    }

}
