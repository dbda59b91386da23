package org.velreren.net.callback;

import java.util.List;
import java.util.Map;

import org.velreren.net.Response2;

/**
 * A listener that gets the parsed result together with the response headers.
 */
public abstract class ResultListener<T> implements ResponseListener<T> {

    public abstract void onResult(T result, Map<String, List<String>> headers);

    public void deliver(Response2<T> response) {
        onResult(response.result, response.headers);
    }

    @Override
    public void onSuccess(T result) {
        onResult(result, null);
    }
}
