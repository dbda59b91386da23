/*
 * Turns a batch of business-link records into a JSON array and posts it asynchronously to the
 * collector's qos path. Any non-2xx response stores the same payload in NetRecoveryStorage, so
 * recover can resend it later. buildJson starts each record from Deliver.buildBaseJson, tags it
 * with ct and t, then merges the record's extra JSON with per-key length limits and URL encoding.
 * deliver calls buildJson and then postAsync. recover sends the stored string unchanged with
 * postSync, but only while QyApm.isStartupEnabled() is true.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.storage.NetRecoveryStorage;
import com.velreren.qyapm.agent.android.util.NetworkClient;
import com.velreren.qyapm.agent.android.model.JsonInfo;
import com.velreren.qyapm.agent.android.model.JsonInfoList;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 传统链路发送
 */
public class BizTraceDeliver extends Deliver {
    /**
     * 构建数据
     */
    protected static String buildJson(JsonInfoList tList) {
        JSONArray jsonArray = new JSONArray();
        try {
            // A null list, a null info collection or an empty one leaves the array empty, so the
            // result is "[]" and deliver still posts it.
            if (tList != null && tList.getInfos() != null && tList.getInfos().size() > 0) {
                Iterator<JsonInfo> iterator = tList.getInfos().iterator();
                while (iterator.hasNext()) {
                    JsonInfo jsonInfo = iterator.next();
                    // Any exception from here on jumps to the outer catch, for example a null
                    // field that URLEncoder cannot encode. That drops this record and every later
                    // one, while records already added are kept.
                    JSONObject jsonObject = buildBaseJson(jsonInfo);

                    /*
                     * extra json 扩展部分
                     */
                    JSONObject extraJson = jsonInfo.getJsonObject();
                    // 没有扩展部分的记录不上报
                    if (extraJson == null) {
                        continue;
                    }
                    Iterator<String> extraIt = extraJson.keys();

                    // These are set before the extra keys are merged, so an extra key named ct or
                    // t replaces them.
                    jsonObject.put("ct", "bizlink");
                    jsonObject.put("t", 11);

                    while (extraIt.hasNext()) {
                        String key = extraIt.next();
                        Object o = extraJson.get(key);
                        if (o == null) {
                            continue;
                        }

                        // Maps the key to a handling class: 0 to 2 are free-text fields capped at
                        // 1024 characters, 3 is encoded without a cap, and -1 copies the value as
                        // is.
                        int type = -1;
                        switch (key) {
                            case "query":
                                type = 0;
                                break;
                            case "errmsg":
                                type = 1;
                                break;
                            case "tberrmsg":
                                type = 2;
                                break;
                            case "tbiztp":
                                type = 3;
                                break;
                            default:
                                type = -1;
                                break;
                        }

                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                                String s = String.valueOf(o);
                                // The cap applies before encoding, so a 1500-character errmsg
                                // keeps its first 1024 characters. Its encoded form can still be
                                // longer, because each space becomes '+' and each non-ASCII
                                // character becomes several %XX triplets.
                                if (s.length() > 1024) {
                                    s = s.substring(0, 1024);
                                }
                                jsonObject.put(key, URLEncoder.encode(s, "UTF-8"));
                                break;
                            case 3:
                                jsonObject.put(key, URLEncoder.encode(String.valueOf(o), "UTF-8"));
                                break;
                            default:
                                jsonObject.put(key, o);
                                break;
                        }
                    }

                    // errCode starts at 0, so a record with no berrno counts as having no business
                    // error.
                    long errCode = 0;
                    String code = "";
                    // Separate try blocks keep a bad berrno from stopping the code lookup and the
                    // reverse; a failed read leaves the default value.
                    try {
                        if (jsonObject.has("berrno")) {
                            errCode = jsonObject.getLong("berrno");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (jsonObject.has("code")) {
                            code = jsonObject.getString("code");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /*
                     * 如果response code是200，并且errCode为0，那么不应该上报错误信息
                     */
                    if (code.equals("200") && errCode == 0) {
                        jsonObject.put("query", "");
                    }

                    DebugLog.warn("BizTraceDeliver, add json : " + jsonObject.toString());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            DebugLog.warn("BizTraceDeliver, request buildJsonHttp exception !!!");
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 调用此方法来进行数据传送
     */
    public static void deliver(final JsonInfoList list) {
        try {
            // buildJson catches its own exceptions and returns the array string, so json here is
            // at least "[]".
            final String json = buildJson(list);
            if (json == null) {
                return;
            }

            DebugLog.warn("BizTraceDeliver, request : " + json);
            String url = QyApm.getProtocol() + "://msg.collector.example/qos";

            // The callback captures json, the exact body without the "msg=" prefix that Deliver
            // adds, so a stored record can be passed straight to recover.
            postAsync(url, json, new NetworkClient.ResponseCallback() {
                @Override
                public void onResponse(int code) {
                    DebugLog.warn("BizTraceDeliver, request response code : " + code);
                    if (code >= 200 && code <= 299) {
                        // normal
                    } else {
                        /*
                         * 失败则需要保存到存储模块中去，等待下一次传输
						 */
                        String timeKey = UUID.randomUUID().toString() + "_biztrace";
                        NetRecoveryStorage.getInstance().saveRecord(timeKey, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 失败恢复
     */
    public void recover(final String json) {
        // Null or empty stored data is ignored rather than sent.
        if (json == null || json.equals("")) {
            return;
        }
        try {
            // When the startup switch is off, the record is only logged and not resent.
            if (QyApm.isStartupEnabled()) {
                DebugLog.warn("BizTraceDeliver, recovery msg.collector.example/qos " + json);
                String url = QyApm.getProtocol() + "://msg.collector.example/qos";

                postSync(url, json);
            } else {
                DebugLog.warn("BizTraceDeliver, msg.collector.example/qos recovery switch false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
