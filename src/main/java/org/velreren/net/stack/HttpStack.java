package org.velreren.net.stack;

import java.io.IOException;
import java.util.Map;

import org.velreren.net.Request2;
import org.velreren.net.exception.RequestException;
import org.velreren.net.response.RawResponse;

/**
 * Sends one attempt of a request over HTTP.
 */
public interface HttpStack {
    RawResponse execute(Request2<?> request, Map<String, String> additionalHeaders)
            throws IOException, RequestException;
}
