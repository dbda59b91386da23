/*
 * Adds product and plugin identifiers to AppInfo. productId, pluginName and pluginVersion are
 * seeded from QyApm.getCarrier, getTraceId and getSessionId when the object is built, and patchId
 * stays null until setPatchId. Of the three seeded fields, only pluginName and pluginVersion have
 * setters.
 */
package com.velreren.qyapm.agent.android.model;

import com.velreren.qyapm.agent.android.QyApm;

public class ProductInfo extends AppInfo {
    // product/plugin
    private String productId = QyApm.getCarrier();
    private String pluginName = QyApm.getTraceId();
    private String pluginVersion = QyApm.getSessionId();
    private String patchId;

    public ProductInfo() {
    }

    public String getProductId() {
        return productId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public String getPatchId() {
        return patchId;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }
}
