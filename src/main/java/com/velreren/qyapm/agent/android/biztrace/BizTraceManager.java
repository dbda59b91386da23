/*
 * Routes business trace maps to one lazily created listener. getInstance builds the single
 * instance under double-checked locking and sets a BizTraceReporter as its listener before
 * publishing it. Both dispatch methods forward to that listener and do nothing while none is set.
 */
package com.velreren.qyapm.agent.android.biztrace;

import com.velreren.qyapm.agent.android.biztrace.listener.TraceListener;
import com.velreren.qyapm.agent.android.report.BizTraceReporter;

import java.util.HashMap;
import java.util.List;

public class BizTraceManager {

    /**
     * volatile so that a thread which reads a non-null value at the unsynchronized first check
     * also sees the listener set before publication.
     */
    private static volatile BizTraceManager instance;
    private TraceListener listener;

    private BizTraceManager(){

    }

    public static BizTraceManager getInstance(){
        if(instance == null){
            synchronized (BizTraceManager.class){
                if(instance == null){
                    BizTraceManager created = new BizTraceManager();
                    // The listener is set on a local object before the assignment below, so no
                    // thread can obtain an instance that lacks a listener.
                    created.setListener(new BizTraceReporter());
                    instance = created;
                }
            }
        }
        return instance;
    }

    private void setListener(TraceListener listener) {
        this.listener = listener;
    }

    public void dispatchTrace(HashMap<String, Object> values){
        if(listener != null) {
            listener.onTrace(values);
        }
    }

    public void dispatchTraces(List<HashMap<String, Object>> traces){
        if(listener != null) {
            listener.onTraces(traces);
        }
    }
}
