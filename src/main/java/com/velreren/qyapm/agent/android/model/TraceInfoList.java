package com.velreren.qyapm.agent.android.model;

import java.util.List;

/**
 * Holds the caller's list of TraceInfo records by reference, without copying it.
 */
public class TraceInfoList {
    private List<TraceInfo> infos;

    public TraceInfoList(List<TraceInfo> infos) {
        this.infos = infos;
    }

    public List<TraceInfo> getInfos() {
        return infos;
    }
}
