package com.velreren.qyapm.agent.android.model;

import java.util.List;

/**
 * Wraps a list of QosInfo records, which getInfos returns as held.
 */
public class QosInfoList {
    private List<QosInfo> infos;

    public List<QosInfo> getInfos() {
        return infos;
    }
}
