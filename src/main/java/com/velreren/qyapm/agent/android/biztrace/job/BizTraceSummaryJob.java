/*
 * Folds one trace's summary fields into a running aggregate per key, kept in BizSummaryStorage.
 * The constructors copy a fixed set of fields from a map or from a list's last map. run triggers
 * the pending network-recovery send, checks storage, validates and fills defaults, and drops
 * totals above 20000. It then updates the TraceInfo stored under a key built from tbizid,
 * tsubizid, tldtp and tcache. Its fields serve as counters: startTime counts records, endTime
 * successes, duration failures, errorCount sums ttotv and size holds the largest ttotv.
 */
package com.velreren.qyapm.agent.android.biztrace.job;

import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.model.TraceInfo;
import com.velreren.qyapm.agent.android.storage.BizSummaryStorage;
import com.velreren.qyapm.agent.android.storage.NetRecoveryStorage;

import java.util.HashMap;
import java.util.List;

public class BizTraceSummaryJob implements Runnable {

    /**
     * Holds only the eight copied fields; keys absent from the source are stored with null values,
     * which isValidSummary treats as missing.
     */
    private HashMap<String, Object> summary = new HashMap<>();

    /**
     * copyFields reads from the argument directly, so a null map throws here.
     */
    public BizTraceSummaryJob(HashMap<String, Object> summary){
        copyFields(summary);
    }

    /**
     * With a null or empty list the summary stays empty and run stops at validation.
     */
    public BizTraceSummaryJob(List<HashMap<String, Object>> traces){
        if(traces != null && traces.size() > 0){
            copyFields(traces.get(traces.size() - 1));
        }
    }

    private boolean isKeyMissing(HashMap<String, Object> summary, String key){
        if(!summary.containsKey(key) || summary.get(key) == null){
            DebugLog.warn("BizTraceSummaryJob, summary key: " + key + " is NUlLL, invalid summary info!");
            return true;
        }
        return false;
    }

    private void copyFields(HashMap<String, Object> values){
        // 整个biz维度
        summary.put("tbizid", values.get("tbizid"));

        // biz业务状态码
        summary.put("errno", values.get("errno"));
        // 业务错误码
        summary.put("berrno", values.get("berrno"));
        // 整个tbiz系统码 0表示正常其余失败
        summary.put("tberrno", values.get("tberrno"));

        // 当前bizTotalValue值
        summary.put("ttotv", values.get("ttotv"));

        // 子业务ID
        summary.put("tsubizid", values.get("tsubizid"));

        // 下发地址协议类型
        summary.put("tldtp", values.get("tldtp"));
        // 是否使用缓存
        summary.put("tcache", values.get("tcache"));
    }

    /**
     * Rejects an empty map, a missing or null tbizid or ttotv, a tbizid equal to "" or a ttotv
     * that parses to 0, and otherwise fills defaults in place. A non-numeric ttotv throws
     * NumberFormatException instead of returning false.
     */
    private boolean isValidSummary(HashMap<String, Object> summary){
        if(summary == null){
            return false;
        }else if(summary.size() == 0){
            return false;
        }else if(isKeyMissing(summary, "tbizid")){
            return false;
        }else if(isKeyMissing(summary, "ttotv")){
            return false;
        }

        // 缺失的字段补默认值
        if(!summary.containsKey("tberrno") || summary.get("tberrno") == null){
            summary.put("tberrno", 0);
        }
        if(!summary.containsKey("errno") || summary.get("errno") == null){
            summary.put("errno", "0");
        }
        if(!summary.containsKey("berrno") || summary.get("berrno") == null){
            summary.put("berrno", 0);
        }
        if(!summary.containsKey("tldtp") || summary.get("tldtp") == null){
            summary.put("tldtp", -1);
        }
        if(!summary.containsKey("tcache") || summary.get("tcache") == null){
            summary.put("tcache", -1);
        }

        // key: 整个biz维度
        Object biz_x = summary.get("tbizid");
        // equals compares the stored object with "", so only an empty String fails here, not a
        // number or other type.
        if(biz_x.equals("")){
            DebugLog.info("summary tbizid.equals(\"\"), invalid!!");
            return false;
        }else if(Long.parseLong("" + summary.get("ttotv")) == 0){
            DebugLog.info("summary ttotv == 0L，invalid !!");
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        // Runs before the availability check, so the pending send happens even when summary
        // storage is off.
        NetRecoveryStorage.getInstance().sendPendingIfDue(System.currentTimeMillis());
        // 先判断开关
        if(!BizSummaryStorage.getInstance().isAvailable()){
            return;
        }

        // 验证有效性
        if(!isValidSummary(summary)){
            return;
        }

        // key: 整个biz维度
        String bizId = String.valueOf(summary.get("tbizid"));
        // key: 子业务ID
        String subBizId = String.valueOf(summary.get("tsubizid"));

        // tldtp协议
        String protocol = String.valueOf(summary.get("tldtp"));
        // 是否走的缓存
        String cache = String.valueOf(summary.get("tcache"));

        // value: 当前bizTotalValue值
        long ttotv = Long.parseLong("" + summary.get("ttotv"));
        // value: biz业务状态码
        String errno = (String)summary.get("errno");
        // value: 业务错误码
        long berrno = Long.parseLong("" + summary.get("berrno"));
        // value: 整个biz系统码 0表示正常其余失败
        long tberrno = Long.parseLong("" + summary.get("tberrno"));

        String msg = "BizTraceSummaryJob, summary info : tbizid: " + bizId + ", "
                + "tsubizid: " + subBizId + ", "
                + "tldtp: " + protocol + ", "
                + "tcache: " + cache + ", "
                + "tberrno: " + tberrno + ", "
                + "errno : " + errno + ", "
                + "berrno: " + berrno + ", "
                + "ttotv: " + ttotv;
        DebugLog.info(msg);

        // Totals above 20000 are logged and dropped without touching storage; exactly 20000 is
        // accepted.
        if(ttotv > 20000){
            DebugLog.warn("BizTraceSummaryJob, ttotv too large, value invalid !!!");
            return;
        }

        // A negative tberrno is only logged; it still counts as a failure below because it is
        // nonzero.
        if(tberrno < 0){
            DebugLog.warn("BizTraceSummaryJob, tberrno not lower zero, need check !!");
        }

        // Example: tbizid "pay", a null tsubizid, tldtp 2 and default tcache -1 give
        // "pay-null-2--1", since String.valueOf turns null into "null".
        String key = bizId + "-" + subBizId + "-" + protocol + "-" + cache;
        TraceInfo traceInfo = BizSummaryStorage.getInstance().getSummary(key);

        // A new entry starts with count 1, a 1 in either the success or the failure counter, and
        // ttotv as both sum and maximum.
        if(traceInfo == null){
            traceInfo = new TraceInfo();
            // total
            traceInfo.setStartTime(1);
            // bz error
            if(tberrno == 0 && errno.equals("0") && berrno == 0){
                traceInfo.setDuration(0);
                traceInfo.setEndTime(1);
            }else{
                traceInfo.setDuration(1);
                traceInfo.setEndTime(0);
            }
            // key
            traceInfo.setPageName(bizId);
            // ttotv总和
            traceInfo.setErrorCount(ttotv);
            // ttotv最大值
            traceInfo.setSize(ttotv);
        }else{
            // Example: stored count 3, successes 2, sum 150 and max 80 plus a successful record
            // with ttotv 100 give count 4, successes 3, sum 250 and max 100.
            traceInfo.setStartTime(traceInfo.getStartTime() + 1);
            if(tberrno == 0 && errno.equals("0") && berrno == 0){
                traceInfo.setEndTime(traceInfo.getEndTime() + 1);
            }else{
                traceInfo.setDuration(traceInfo.getDuration() + 1);
            }

            traceInfo.setErrorCount(traceInfo.getErrorCount() + ttotv);
            if(ttotv > traceInfo.getSize()){
                traceInfo.setSize(ttotv);
            }
        }
        // Overwrites pageName with the full key, so new entries end up with the key rather than
        // the bizId set above.
        traceInfo.setPageName(key);

        // 最后重新存储
        BizSummaryStorage.getInstance().saveSummary(key, traceInfo);

    }
}
