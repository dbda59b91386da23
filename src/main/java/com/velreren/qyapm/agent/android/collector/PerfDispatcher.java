/*
 * Unpacks a KeyValueRecord into key, value, extra, detail, plugin name and plugin version, and
 * passes those six fields to DebugTraceDeliver.send.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.DebugTraceDeliver;
import com.velreren.qyapm.agent.android.model.KeyValueRecord;

public class PerfDispatcher {

    public static void dispatchPerf(final KeyValueRecord record) {
        DebugTraceDeliver.send(record.getKey(), record.getValue(),
                               record.getExtra(), record.getDetail(),
                               record.getPluginName(), record.getPluginVersion());
    }
}
