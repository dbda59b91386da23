package org.velreren.video.module.appinfo;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * Fetcher for apk basic info.
 */
public interface AppInfoApi {
    /**
     * To get apk package name
     */
    String getPackageName();

    String getVersionName();

    /**
     * To get apk channel id
     */
    String getChannelId();

    /**
     * The update info is delivered only through the callback; the call itself returns nothing.
     */
    void requestUpdateInfo(Callback<String> callback);

    JSONObject getConfigJson();
}
