/*
 * Classifies URLs for request building: a card v3 URL is a hierarchical URI whose card_v query
 * parameter is exactly "3.0", and a plugin URL is any string that contains the plugin path.
 */
package org.velreren.context.device;

import android.net.Uri;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;

public class CardUrlChecker {
    public static boolean isCardV3(Uri uri) {
        // Opaque URIs such as mailto:x are rejected first because Uri.getQueryParameter throws on
        // them.
        if (uri == null || uri.isOpaque()) {
            return false;
        }

        return "3.0".equals(uri.getQueryParameter("card_v"));
    }

    public static boolean isCardV3Url(String url) {
        if(StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return isCardV3(uri);
    }

    public static boolean isPluginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.contains("/fusion/3.0/plugin");
    }
}
