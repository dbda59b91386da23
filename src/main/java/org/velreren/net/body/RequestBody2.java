package org.velreren.net.body;

import okhttp3.RequestBody;

import org.velreren.net.exception.RequestException;

/**
 * The body a request sends, turned into OkHttp's body when the request goes out.
 */
public interface RequestBody2 {
    String getCharset();

    String getContentType();

    RequestBody create() throws RequestException;
}
