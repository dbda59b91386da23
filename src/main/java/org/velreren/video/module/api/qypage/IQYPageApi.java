package org.velreren.video.module.api.qypage;

/**
 * The page module's API; this app has no page module, so it is empty.
 */
public interface IQYPageApi {
}
