/*
 * Takes one trace map or a list of them and saves the batch to BizTraceStorage according to the
 * QyApm switches. run needs nonempty input and an available storage, and it triggers
 * NetRecoveryStorage's pending send and a storage flush before saving. The newest entry's error
 * codes decide success for the whole batch. Successful batches are saved only when network
 * collection is enabled, while failed ones are also saved when log collection is enabled.
 */
package com.velreren.qyapm.agent.android.biztrace.job;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.storage.BizTraceStorage;
import com.velreren.qyapm.agent.android.storage.NetRecoveryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BizTraceJob implements Runnable {

    /**
     * Stays empty when a constructor gets null or empty input, so run returns at its first check;
     * addAll keeps the caller's map references, not copies.
     */
    private List<HashMap<String, Object>> pendingTraces = new ArrayList<>();

    public BizTraceJob(HashMap<String, Object> data){
        if(data != null && data.size() > 0){
            pendingTraces.add(data);
        }else{
            DebugLog.info("BizTraceJob, biz trace data null or size == 0 !!!");
        }
    }

    public BizTraceJob(List<HashMap<String, Object>> values){
        if(values != null && values.size() > 0){
            pendingTraces.addAll(values);
        }else {
            DebugLog.info("BizTraceJob, biz trace data null or size == 0 !!!");
        }
    }

    /**
     * A trace fails if tberrno or berrno is present, non-null and parses to a nonzero long; absent
     * keys pass. Values parse through their string form, so "5" and 5L both count, and a
     * non-numeric value throws NumberFormatException out of run. Example: {tberrno=0, berrno="5"}
     * gives false.
     */
    private boolean isSuccess(HashMap<String, Object> value){
        boolean tberrnoCheck = true;
        boolean berrnoCheck = true;

        if(value.containsKey("tberrno")
                && value.get("tberrno") != null
                && (Long.parseLong("" + value.get("tberrno")) != 0)) {
            tberrnoCheck = false;
        }

        if(value.containsKey("berrno")
                && value.get("berrno") != null
                && (Long.parseLong("" + value.get("berrno")) != 0)) {
            berrnoCheck = false;
        }

        // 采用此种方式计算错误量
        return tberrnoCheck & berrnoCheck;
    }

    @Override
    public void run() {
        if(pendingTraces.size() == 0){
            DebugLog.info("BizTraceJob, biz trace data size == 0 !!");
            return;
        }else if(!BizTraceStorage.getInstance().isAvailable()){
            DebugLog.info("BizTraceJob, mmkv not enable!!");
            return;
        }

        NetRecoveryStorage.getInstance().sendPendingIfDue(System.currentTimeMillis());

        // Only the last trace is checked, so one earlier failed trace in a list does not change
        // the outcome.
        boolean isSuccess = isSuccess(pendingTraces.get(pendingTraces.size() - 1));
        if(QyApm.isNetEnabled()) {
            // 采样
            for (HashMap<String, Object> trace : pendingTraces) {
                // Writes into the caller's own maps, since the list holds the same references
                // passed to the constructor.
                trace.put("tsample", "1");
                if (trace.containsKey("host") && trace.containsKey("path")) {
                    DebugLog.trace("BizTrace job : host: " + trace.get("host") + ", path:" + trace.get("path"));
                } else {
                    DebugLog.trace("BizTrace job : do not have host or path");
                }
            }
        }

        // Runs on every call that got past the checks, whether or not the save below happens.
        BizTraceStorage.getInstance().flushIfNeeded();

        // 成功则保存明细
        if(isSuccess){
            if(QyApm.isNetEnabled()) {
                BizTraceStorage.getInstance().saveTraces(pendingTraces);
            }else{
                DebugLog.info("BizTraceJob, apm biz trace rate switch : " + QyApm.isNetEnabled());
            }
        }else{
            // 错误保全部明细
            if (QyApm.isLogEnabled()){
                BizTraceStorage.getInstance().saveTraces(pendingTraces);
            }else if(QyApm.isNetEnabled()){
                BizTraceStorage.getInstance().saveTraces(pendingTraces);
            }else {
                DebugLog.info("BizTraceJob, apm biz trace rate switch : false ; all error switch : false");
            }
        }

    }
}
