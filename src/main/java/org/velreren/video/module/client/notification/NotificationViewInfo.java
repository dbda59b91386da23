package org.velreren.video.module.client.notification;

/**
 * In the host video app: a notification bar the host app shows. IClientApi names it; this app is not the host video app, so
 * nothing makes one and the client module's API answers with defaults.
 */
public class NotificationViewInfo {
}
