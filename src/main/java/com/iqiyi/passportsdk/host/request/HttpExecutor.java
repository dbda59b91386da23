/*
 * Host hook that carries out an HttpRequest the SDK has built.
 */
package com.iqiyi.passportsdk.host.request;

public interface HttpExecutor {
    <T> void sendRequest(HttpRequest request);
}
