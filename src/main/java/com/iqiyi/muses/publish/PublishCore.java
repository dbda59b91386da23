package com.iqiyi.muses.publish;

import com.iqiyi.muses.publish.upload.UploadManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The publisher's global settings: the listener the app set and its business lines by app key.
 */
public final class PublishCore {

    public static PublishGlobalListener listener;

    public static final Map<String, UploadConfig.Item> items = new LinkedHashMap<>();

    private PublishCore() {
    }

    /**
     * Keeps the listener, indexes its business lines and registers them with the uploader.
     */
    public static void setListener(PublishGlobalListener globalListener) {
        listener = globalListener;
        items.clear();
        for (UploadConfig.Item item : globalListener.getItems()) {
            items.put(item.getKey(), item);
        }
        UploadManager.INSTANCE.uploadList(globalListener);
    }

    public static String getSecret() {
        return listener == null ? null : listener.getToken();
    }

    /**
     * The first business line's app key, or null when none is set.
     */
    public static String getDefaultAppKey() {
        return items.isEmpty() ? null : items.keySet().iterator().next();
    }
}
