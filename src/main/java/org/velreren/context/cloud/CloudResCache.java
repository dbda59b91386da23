/*
 * A lazily created singleton keeps the absolute cloud_res path, fixed when the instance is built,
 * and a concurrent map from keys to file names; getCachedPath joins the two with the platform
 * separator.
 */
package org.velreren.context.cloud;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.basecore.utils.DebugLog;

import org.velreren.basecore.storage.StorageUtils;
import org.velreren.context.QyContext;

/**
 * Resolves resource keys to files inside the "cloud_res" directory.
 */
public class CloudResCache {
    public static final String TAG = "a";
    private static volatile CloudResCache INSTANCE = null;

    private String cloudDir = "";

    private Map<String, String> entries = new ConcurrentHashMap<>();

    private CloudResCache() {
        cloudDir = resolveCloudDir(QyContext.getAppContext());
    }

    /**
     * Double-checked locking on the volatile INSTANCE, so the directory is resolved only by the
     * thread that creates the instance.
     */
    public static CloudResCache getInstance() {
        if (INSTANCE == null) {
            synchronized (CloudResCache.class) {
                if (INSTANCE == null) {
                    DebugLog.log(TAG, "mInstance = null");
                    INSTANCE = new CloudResCache();
                }
            }
        }
        return INSTANCE;
    }

    private String resolveCloudDir(Context ctx) {
        return StorageUtils.getInternalDir(ctx, "cloud_res").getAbsolutePath();
    }

    /**
     * Returns an empty string, never null, for an empty or unknown key; e.g. a key mapped to
     * "x.dat" gives cloudDir + "/x.dat".
     */
    public String getCachedPath(String key) {
        DebugLog.verbose(TAG, "MAP SIZE:" + entries.size());
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (entries.containsKey(key)) {
            return cloudDir + File.separator + entries.get(key);
        }
        return "";
    }

}
