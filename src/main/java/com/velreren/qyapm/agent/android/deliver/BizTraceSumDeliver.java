/*
 * Builds a summary JSON array from TraceInfo records and posts it asynchronously to the
 * collector's qos path, tagged ct bizlinksum. Unlike BizTraceDeliver, buildJson lets its
 * exceptions propagate to deliver. A failed response is only logged and is not stored for
 * recovery.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.util.NetworkClient;
import com.velreren.qyapm.agent.android.model.TraceInfo;
import com.velreren.qyapm.agent.android.model.TraceInfoList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传统链路summary发送
 */
public class BizTraceSumDeliver extends Deliver {
    /**
     * 构建数据
     */
    protected static String buildJson(List<TraceInfo> tList) throws JSONException, UnsupportedEncodingException, RuntimeException {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list yields "[]", which deliver still posts.
        if (tList != null && tList.size() > 0) {
            for (TraceInfo info : tList) {
                // Base fields come first; pu, set below, replaces the platform value from
                // buildBaseJson with the channel id.
                JSONObject jsonObject = buildBaseJson(info);
                // rn is the current time in milliseconds as a decimal string, and digits pass
                // through URLEncoder unchanged.
                jsonObject.put("rn", URLEncoder.encode("" + System.currentTimeMillis(), "UTF-8"));
                jsonObject.put("ct", "bizlinksum");
                jsonObject.put("t", URLEncoder.encode("11", "UTF-8"));
                // URLEncoder throws NullPointerException on null. A null channel id, user id,
                // manufacturer or resolution therefore aborts the whole batch.
                jsonObject.put("pu", URLEncoder.encode(QyApm.getChannelId(), "UTF-8"));
                jsonObject.put("iqid", URLEncoder.encode(QyApm.getUserId(), "UTF-8"));
                jsonObject.put("model", URLEncoder.encode(info.getManufacturer(), "UTF-8"));
                jsonObject.put("ntwk", info.getNetworkType());
                jsonObject.put("osv", URLEncoder.encode(info.getResolution(), "UTF-8"));
                jsonObject.put("bizid", info.getPageName());
                jsonObject.put("ttct", info.getStartTime());
                jsonObject.put("susct", info.getEndTime());
                jsonObject.put("failct", info.getDuration());
                jsonObject.put("ttsumtv", info.getErrorCount());
                jsonObject.put("avgtv", info.getErrorCount() / info.getStartTime());
                jsonObject.put("maxtv", info.getSize());
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray.toString();
    }

    /**
     * 调用此方法来进行数据传送
     */
    public static void deliver(final TraceInfoList list) {
        try {
            // Checked here because buildJson receives only the inner list; a null wrapper or null
            // infos sends nothing.
            if (list == null || list.getInfos() == null) {
                return;
            }

            final String json = buildJson(list.getInfos());
            DebugLog.warn("BizTraceSumDeliver, request : " + json);
            String url = QyApm.getProtocol() + "://msg.collector.example/qos";

            // The callback only logs the status, and nothing is retried.
            postAsync(url, json, new NetworkClient.ResponseCallback() {
                @Override
                public void onResponse(int code) {
                    DebugLog.warn("BizTraceSumDeliver, request response code : " + code);
                }
            });
        } catch (Exception e) {
            // Any exception from buildJson lands here, so one bad record stops the whole batch
            // from being sent.
            e.printStackTrace();
        }
    }
}
