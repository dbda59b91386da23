/*
 * Holds the caller's list of JsonInfo records by reference, without copying it.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.List;

public class JsonInfoList {
    private List<JsonInfo> infos;

    public JsonInfoList(List<JsonInfo> infos) {
        this.infos = infos;
    }

    public List<JsonInfo> getInfos() {
        return infos;
    }
}
