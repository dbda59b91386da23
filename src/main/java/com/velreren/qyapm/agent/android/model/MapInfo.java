/*
 * ProductInfo that carries a tag and a map of arbitrary extra values, exposed through getters.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.HashMap;

public class MapInfo extends ProductInfo {
    private String tag;
    private HashMap<String, Object> extras;

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public String getTag() {
        return tag;
    }
}
