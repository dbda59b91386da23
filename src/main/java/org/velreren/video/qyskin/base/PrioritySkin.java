package org.velreren.video.qyskin.base;

/**
 * In the host video app: a skin the host app applies. IClientApi names it; this app is not the host video app, so
 * nothing makes one and the client module's API answers with defaults.
 */
public class PrioritySkin {
}
