/*
 * Record of four strings (key, value, extra and detail) on top of the shared ProductInfo fields.
 * The constructor stores them as given, nulls included, and nothing changes them afterwards.
 */
package com.velreren.qyapm.agent.android.model;

public class KeyValueRecord extends ProductInfo {

    private String key = null;
    private String value = null;
    private String extra = null;
    private String detail = null;

    public KeyValueRecord(String key, String value, String extra, String detail){
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.detail = detail;
    }

    public String getExtra() {
        return extra;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public String getDetail() {
        return detail;
    }

}
