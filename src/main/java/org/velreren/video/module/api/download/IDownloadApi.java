package org.velreren.video.module.api.download;

/**
 * The download module's API; this app has no download module, so it is empty.
 */
public interface IDownloadApi {
}
