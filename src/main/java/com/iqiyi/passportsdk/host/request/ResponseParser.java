package com.iqiyi.passportsdk.host.request;

import org.json.JSONObject;

/**
 * Turns a response JSONObject into T. HttpRequest's default parser returns the object unchanged.
 */
public interface ResponseParser<T> {

    /**
     * Parses the JSON object into the response data.
     */
    T parse(JSONObject json);
}
