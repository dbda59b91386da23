/*
 * Keeps a map from theme name to style name that can be shared across threads, behind the
 * KeyValueCache get and put pair; each accepted write is logged.
 */
package com.velreren.qyui.style.theme;

import com.velreren.qyui.log.Logger;
import com.velreren.qyui.thread.KeyValueCache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 保存主题名到样式名的映射
 */
public class ThemeStyleStore implements KeyValueCache<String, String> {
    public static String defaultTheme = "dark";
    /**
     * Starts with capacity 1 and grows as needed; the concurrent map lets get and put run from
     * different threads without extra locking.
     */
    private ConcurrentHashMap<String, String> styles = new ConcurrentHashMap<>(1);

    @Override
    public String get(String key) {
        return key != null ? styles.get(key) : null;
    }

    @Override
    public String put(String key, String value) {
        // ConcurrentHashMap throws on null keys or values, so such pairs are dropped and null is
        // returned in place of a previous value.
        if (key != null && value != null) {
            Logger.log("QyUi", "set themeName:", key, ",styleName:", value);
            return styles.put(key, value);
        }
        return null;
    }
}
