/*
 * Process-wide singleton that tracks one login trace at a time through a current TraceBean and a
 * status. startTrace creates the bean and marks it started, onDataParsed records the error and
 * marks it parsed, onPerformanceList appends maps and uploads once parsed, and finishTrace records
 * the error and uploads. An upload sends a single map or a list whose last entry is replaced by
 * toMap, then marks the trace uploaded and drops the bean, so later calls do nothing until the
 * next startTrace. traceSwitch, read from preferences when the instance is built, gates each step.
 */
package com.iqiyi.psdk.base.trace;

import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.velreren.qyapm.agent.android.biztrace.BizTraceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TraceManager {
    /**
     * volatile for double-checked locking, so other threads see a fully built instance.
     */
    private static volatile TraceManager instance = null;

    /**
     * Shared by every caller with no locking in the methods; null means no trace is running.
     */
    private TraceBean currentBean;

    private int status;

    /**
     * Starts true and is replaced by the preference value when getInstance first builds the
     * instance.
     */
    public static boolean traceSwitch = true;

    private TraceManager() {
        traceSwitch = PassportPrefs.isTraceSwitchOn();
        LogUtils2.log("PBTraceManager--> ", " traceSwitch is " + traceSwitch);
        status = TraceKeys.STATUS_NONE;
    }

    public static TraceManager getInstance() {
        if (null == instance) {
            synchronized (TraceManager.class) {
                if (null == instance) {
                    instance = new TraceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 上报业务大数据
     *
     * @param traceBean 业务大数据数据类
     */
    private void uploadTrace(final TraceBean traceBean) {
        // The switch is checked again here, so turning it off during a trace stops the upload.
        if (traceBean == null || traceBean.getPerformanceDataList() == null || !traceSwitch)  {
            LogUtils2.log("PBTraceManager--> ", " currentBean is null");
            return;
        }
        // NONE means no trace was started and UPLOADED means it was already sent; both block a
        // second upload.
        if(status == TraceKeys.STATUS_NONE || status == TraceKeys.STATUS_UPLOADED) {
            LogUtils2.log("PBTraceManager--> ", " status is invalid");
            return;
        }
        // Returns before the status changes and keeps the bean, so a later call can still upload.
        if(traceBean.getPerformanceDataList().size() == 0) {
            LogUtils2.log("PBTraceManager--> ", " performance size is 0");
            return;
        }
        try {
            // Example with three maps: maps 0 and 1 are sent as they are and toMap, which already
            // merges map 2, takes the third slot.
            if(traceBean.getPerformanceDataList().size() == 1) {
                BizTraceManager.getInstance().dispatchTrace(traceBean.toMap());
            } else {
                List<HashMap<String, Object>> hashMaps = new ArrayList<>();
                for(int i = 0; i < traceBean.getPerformanceDataList().size(); i++) {
                    if(i < traceBean.getPerformanceDataList().size() - 1) {
                        hashMaps.add(traceBean.getPerformanceDataList().get(i));
                    } else {
                        hashMaps.add(traceBean.toMap());
                    }
                }
                BizTraceManager.getInstance().dispatchTraces(hashMaps);
            }
        } catch (Exception e) {
            // The exception is only logged; the status below still becomes UPLOADED, so a failed
            // dispatch is not retried.
            ExceptionUtils.logException(e);
        }
        status = TraceKeys.STATUS_UPLOADED;
        currentBean = null;
    }

    /**
     * 设置运行结果, 并上报
     *
     * @param loginStatContext 运行结果
     */
    public void finishTrace(LoginStatContext loginStatContext) {
        // Does nothing when no trace is running, including after an upload has cleared the bean.
        if(currentBean != null && traceSwitch) {
            currentBean.setBizError(loginStatContext);
            uploadTrace(currentBean);
        }
    }

    /**
     * 任务开始
     */
    public void startTrace(String loginType) {
        // With the switch off no bean is created, so every later step is a no-op.
        if(!traceSwitch) {
            return;
        }
        // Replaces any unfinished bean without uploading it.
        currentBean = new TraceBean();
        currentBean.setLoginType(loginType);
        currentBean.setStartTime(System.currentTimeMillis());
        status = TraceKeys.STATUS_STARTED;
    }

    /**
     * 处理相关数据
     *
     * @param loginStatContext
     */
    public void onDataParsed(LoginStatContext loginStatContext) {
        if (currentBean != null && traceSwitch) {
            status = TraceKeys.STATUS_PARSED;
            // finishTrace may later overwrite this error.
            currentBean.setBizError(loginStatContext);
        }
    }

    /**
     * View层生成时埋点
     */
    public void onViewCreated(LoginStatContext loginStatContext) {
        // Changes only the status, with or without a bean and whatever the switch.
        status = TraceKeys.STATUS_PARSED;
    }

    /**
     * 传入即时获取的performance数据
     *
     * @param performanceDataList
     */
    public void onPerformanceList(List<HashMap<String, Object>> performanceDataList) {
        if(currentBean != null && traceSwitch) {
            try {
                // The maps are added before the upload check, so the triggering list is included
                // in what is sent.
                if(status == TraceKeys.STATUS_STARTED || status == TraceKeys.STATUS_PARSED) {
                    currentBean.addPerformanceDataList(performanceDataList);
                }
                // Example: after onDataParsed, the first performance list is both added and
                // uploaded; later lists are ignored because the bean is then null.
                if(status == TraceKeys.STATUS_PARSED) {
                    uploadTrace(currentBean);
                }
            } catch (NullPointerException e) {
                // Only NullPointerException is caught here; other exceptions reach the caller.
                ExceptionUtils.logException(e);
            }
        }
    }
}
