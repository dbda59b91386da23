/*
 * Callback contract for receiving either one trace map or a batch of them, as BizTraceManager
 * calls it.
 */
package com.velreren.qyapm.agent.android.biztrace.listener;

import java.util.HashMap;
import java.util.List;

public interface TraceListener {
    void onTrace(HashMap<String, Object> values);
    void onTraces(List<HashMap<String, Object>> traces);
}
