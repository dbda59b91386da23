/*
 * Builds an OkHttp form body from a map of fields, with the charset and content type fixed to
 * UTF-8.
 */
package org.velreren.net.body;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * URL-encoded form fields.
 */
public class FormRequestBody implements RequestBody2 {
    private final Map<String, String> params;

    public FormRequestBody(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getCharset() {
        return "UTF-8";
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public RequestBody create() {
        FormBody.Builder builder = new FormBody.Builder();
        // params must not be null. Fields are added in the map's iteration order. An entry whose
        // key or value is null is skipped rather than sent as empty.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
