/*
 * Translates a page identifier (rpage) into a numeric string code. It compares the rpage against a
 * fixed list of literals in turn and returns the first match.
 */
package com.iqiyi.muses.publish.datahelper;

import android.text.TextUtils;

import java.util.TreeMap;

import com.iqiyi.muses.publish.datahelper.cache.PublishRequester;
import org.velreren.basecore.utils.DebugLog;

public class PublishSourceMapper {

    private static TreeMap<String, String> sourceCache = new TreeMap<>();
    private static PublishRequester sceneCache = new PublishRequester();

    /**
     * Maps an rpage to its numeric source code, "0" when the rpage is not known.
     */
    public static String toSourceCode(String rpage) {
        // Logs every incoming rpage, including ones that end up as "0".
        DebugLog.debug("PublishDataHelper", rpage);
        // TextUtils.equals is null-safe, so a null rpage matches none of the literals and falls
        // through to "0".
        if (TextUtils.equals(rpage, "top_navigation")) {
            return "1";
        }
        if (TextUtils.equals(rpage, "topic_page")) {
            return "2";
        }
        if (TextUtils.equals(rpage, "smallvideo_music")) {
            return "3";
        }
        if (TextUtils.equals(rpage, "half_ply")) {
            return "4";
        }
        if (TextUtils.equals(rpage, "myvideo")) {
            return "5";
        }
        if (TextUtils.equals(rpage, "iqiyihao_upload")) {
            return "6";
        }
        if (TextUtils.equals(rpage, "504091_findnew")) {
            return "7";
        }
        // Two different rpages share code "8". The lookup is one-way, so "8" cannot be mapped back
        // to a single page.
        if (TextUtils.equals(rpage, "smallvideo_play") || TextUtils.equals(rpage, "portrait_full_ply")) {
            return "8";
        }
        if (TextUtils.equals(rpage, "location_page")) {
            return "9";
        }
        if (TextUtils.equals(rpage, "category_home_cid_34")) {
            return "10";
        }
        if (TextUtils.equals(rpage, "game")) {
            return "11";
        }
        if (TextUtils.equals(rpage, "iqiyihao_discovery")) {
            return "12";
        }
        if (TextUtils.equals(rpage, "iqiyihao_task_page_1")) {
            return "13";
        }
        // Codes run from "1" to "13" with no gaps, and every unlisted value maps here.
        return "0";
    }
}
