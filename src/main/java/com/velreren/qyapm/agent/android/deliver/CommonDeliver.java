/*
 * Sends a single MapInfo record as a one-element JSON array to the URL held in the record's tag.
 * The send is asynchronous, and a failure is not stored for recovery. buildJson merges the extras
 * map into the base fields, and deliver posts only when the tag is present.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.util.NetworkClient;
import com.velreren.qyapm.agent.android.model.MapInfo;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonDeliver extends Deliver {
    /**
     * 构建数据
     */
    protected static String buildJson(MapInfo mapInfo) {
        JSONArray jsonArray = new JSONArray();
        try {
            // A null mapInfo makes buildBaseJson throw; the catch below then returns "[]" with
            // nothing added.
            JSONObject jsonObject = buildBaseJson(mapInfo);
            jsonObject.put("crpo", mapInfo.getProductId());
            jsonObject.put("plg", mapInfo.getPluginName());
            jsonObject.put("plgv", mapInfo.getPluginVersion());

            if (mapInfo.getExtras() != null) {
                // Extras are put after crpo, plg and plgv, so an extra with the same key replaces
                // the earlier value.
                Iterator<Map.Entry<String, Object>> mapIterator = mapInfo.getExtras().entrySet().iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry<String, Object> entry = mapIterator.next();
                    // Null values are skipped. Every other value is turned into a string and
                    // URL-encoded, so the Integer 42 becomes "42" and "a b" becomes "a+b".
                    if (entry.getValue() == null) {
                        continue;
                    }

					/*
                     * 对字符串进行URL编码处理
					 */
                    jsonObject.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }

            // The object is added only if every step succeeded; an exception drops it and the
            // result is "[]".
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            DebugLog.error("CommonDeliver, request buildJsonHttp exception !!!");
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 调用此方法来进行数据传送
     */
    public static void deliver(MapInfo info) {
        try {
            // buildJson runs before the null check because it handles a null info itself.
            final String json = buildJson(info);
            if (info != null && info.getTag() != null) {
                DebugLog.error("CommonDeliver, request : " + json);
                // The tag is used directly as the target URL.
                postAsync(info.getTag(), json, new NetworkClient.ResponseCallback() {
                    @Override
                    public void onResponse(int code) {
                        DebugLog.error("CommonDeliver, request response code : " + code);
                    }
                });
            } else {
                DebugLog.error("CommonDeliver, url is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
