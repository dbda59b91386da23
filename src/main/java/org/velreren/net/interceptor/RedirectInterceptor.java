/*
 * Follows redirects inside the interceptor chain, up to the count in the request's
 * RedirectCountTag. When the limit runs out or a Location cannot be resolved, it returns the last
 * redirect response as it is.
 */
package org.velreren.net.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import extension.dns.RedirectCountTag;

/**
 * Follows redirects itself, as many as the request's RedirectCountTag allows.
 */
public class RedirectInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RedirectCountTag tag = request.tag(RedirectCountTag.class);
        // Without a tag the limit is 0, so a 3xx response comes back unchanged.
        int left = tag == null ? 0 : tag.getCount();
        Response response = chain.proceed(request);
        // The post-decrement allows exactly tag-count follow-ups. For example, with count 2 and
        // three redirects in a row, the third redirect response is returned.
        while (left-- > 0 && response.isRedirect()) {
            String location = response.header("Location");
            // A relative Location is resolved against the URL of the request that got this
            // response. An unparsable one gives null and ends the loop.
            HttpUrl next = location == null ? null : response.request().url().resolve(location);
            if (next == null) {
                break;
            }
            // Each intermediate response is closed before the next call. The one finally returned
            // stays open for the caller.
            response.close();
            // Built from the latest request, so its method and headers carry over to each hop.
            response = chain.proceed(response.request().newBuilder().url(next).build());
        }
        return response;
    }
}
