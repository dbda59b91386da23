package org.velreren.video.module.action.homepage;

/**
 * In the host video app: the home page's tips helper. IClientApi names it; this app is not the host video app, so
 * nothing makes one and the client module's API answers with defaults.
 */
public class IndexTipsHelper {
}
