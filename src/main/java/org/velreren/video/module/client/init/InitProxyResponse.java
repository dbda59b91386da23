package org.velreren.video.module.client.init;

/**
 * In the host video app: a response to the host app's init proxy. IClientApi names it; this app is not the host video app, so
 * nothing makes one and the client module's API answers with defaults.
 */
public interface InitProxyResponse {
}
