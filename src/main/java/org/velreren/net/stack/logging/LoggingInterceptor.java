/*
 * Acts as an OkHttp interceptor that writes one log line before passing the request down the chain
 * and another when the response comes back, timing the round trip.
 */
package org.velreren.net.stack.logging;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.Logger;

/**
 * Logs each request line and the status and time of its response.
 */
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Logger.log("--> %s %s", request.method(), request.url());
        Response response = chain.proceed(request);
        // Elapsed nanoseconds divided by 1,000,000 give milliseconds. The URL logged is the
        // response's own request, which can differ from the first one if redirects were followed
        // further down the chain.
        Logger.log("<-- %d %s (%d ms)", response.code(), response.request().url(),
                (System.nanoTime() - start) / 1000000);
        return response;
    }
}
