/*
 * Converts a batch of QosInfo network-request records into a JSON array, encodes it with UrlUtil,
 * and posts it asynchronously between HTTP begin and end tags to the collector's qos_http path.
 * buildJson maps record getters onto fixed keys and caps query and errmsg at 1024 characters. It
 * also merges an optional extra JSON string and blanks query for clean 200 responses. On a non-2xx
 * response, deliver stores the encoded string, without tags, in NetRecoveryStorage. recover adds
 * the same tags back and sends it with postSync while the startup switch is on.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.storage.NetRecoveryStorage;
import com.velreren.qyapm.agent.android.util.NetworkClient;
import com.velreren.qyapm.agent.android.util.UrlUtil;
import com.velreren.qyapm.agent.android.model.QosInfo;
import com.velreren.qyapm.agent.android.model.QosInfoList;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http收发包
 */

public class HttpDeliver extends Deliver {
    /**
     * 构建数据
     */
    protected static String buildJson(QosInfoList qList) {
        JSONArray jsonArray = new JSONArray();
        try {
            // qList itself is not null-checked; a null list throws here, the outer catch handles
            // it, and "[]" is returned.
            if (qList.getInfos() != null && qList.getInfos().size() > 0) {
                Iterator<QosInfo> iterator = qList.getInfos().iterator();

                while (iterator.hasNext()) {
                    QosInfo qosInfo = iterator.next();
                    // Any exception after this point drops the current record and every later one;
                    // records already added stay in the result.
                    JSONObject jsonObject = buildBaseJson(qosInfo);
                    jsonObject.put("crpo", qosInfo.getProductId());
                    jsonObject.put("plg", qosInfo.getPluginName());
                    jsonObject.put("plgv", qosInfo.getPluginVersion());
                    jsonObject.put("proto", qosInfo.getAppId());
                    jsonObject.put("protov", qosInfo.getAppName());
                    jsonObject.put("host", qosInfo.getDeviceModel());
                    jsonObject.put("port", qosInfo.getNetType());
                    jsonObject.put("path", qosInfo.getPageName());

                    if (qosInfo.getPageType() != null) {
                        // Truncation happens before encoding. A 2000-character query keeps its
                        // first 1024 characters, and its encoded value can be longer.
                        if (qosInfo.getPageType().length() > 1024) {
                            jsonObject.put("query", URLEncoder.encode(qosInfo.getPageType().substring(0, 1024), "UTF-8"));
                        } else {
                            jsonObject.put("query", URLEncoder.encode(qosInfo.getPageType(), "UTF-8"));
                        }
                    }
                    // errno is sent as a decimal string, so 3 becomes "3".
                    jsonObject.put("errno", Integer.toString(qosInfo.getErrorCount()));

                    if (qosInfo.getPageId() != null) {
                        if (qosInfo.getPageId().length() > 1024) {
                            jsonObject.put("errmsg", URLEncoder.encode(qosInfo.getPageId().substring(0, 1024), "UTF-8"));
                        } else {
                            jsonObject.put("errmsg", URLEncoder.encode(qosInfo.getPageId(), "UTF-8"));
                        }
                    }

                    jsonObject.put("server_ip", qosInfo.getSceneName());
                    jsonObject.put("method", qosInfo.getActivityName());
                    jsonObject.put("comp", qosInfo.getFragmentName());

                    jsonObject.put("queue_tm", qosInfo.getLoadTime());
                    jsonObject.put("dns_tm", qosInfo.getFirstFrameTime());
                    jsonObject.put("tcpconn_tm", qosInfo.getTotalFrameCount());
                    jsonObject.put("ssl_tm", qosInfo.getFrameDropCount());
                    jsonObject.put("req_tm", qosInfo.getMemoryUsage());
                    jsonObject.put("wait_tm", qosInfo.getCpuUsage());
                    jsonObject.put("resp_tm", qosInfo.getHeapSize());
                    jsonObject.put("conn", qosInfo.getProcessName());
                    jsonObject.put("http_code", qosInfo.getSdkVersion());
                    jsonObject.put("req_len", qosInfo.getCpuTime());
                    jsonObject.put("resp_len", qosInfo.getIdleTime());
                    jsonObject.put("start_tp", qosInfo.getStackTrace());
                    jsonObject.put("total_tm", qosInfo.getMaxMemory());
                    jsonObject.put("fixed_sr", qosInfo.getSdkType());

                    // When there is no data type, apptt is left out rather than sent as null.
                    if (qosInfo.getDataType() != null) {
                        jsonObject.put("apptt", qosInfo.getDataType());
                    }

                    // extra holds a JSON object string. Its keys are put after the fixed fields,
                    // so a key such as query or errmsg in extra replaces the value set above.
                    if (qosInfo.getExtra() != null && !qosInfo.getExtra().equals("")) {
                        try {
                            JSONObject extraJson = new JSONObject(qosInfo.getExtra());
                            Iterator<String> extraIt = extraJson.keys();

                            while (extraIt.hasNext()) {
                                String key = extraIt.next();
                                Object value = extraJson.get(key);
                                jsonObject.put(key, value);
                            }
                        } catch (JSONException e) {
                            // A malformed extra string is only logged; the record is still added
                            // with its fixed fields.
                            DebugLog.debug("HttpDeliver parse extra json error : " + e.toString());
                        }
                    }

                    // Starting at -1 means the blanking below needs berrno to be present and equal
                    // to 0. In BizTraceDeliver, by contrast, a missing berrno counts as 0.
                    long errCode = -1;
                    try {
                        if (jsonObject.has("berrno")) {
                            errCode = jsonObject.getLong("berrno");
                        }

                        /*
                         * 如果response code是200，并且errCode为0，那么不应该上报错误信息
                         */
                        if (qosInfo.getErrorCount() == 0 && (qosInfo.getSdkVersion() != null && qosInfo.getSdkVersion().equals("200")) && errCode == 0) {
                            jsonObject.put("query", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Building the log string is skipped when debug logging is off.
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("HttpDeliver, add http json to arrary  : " + jsonObject.toString());
                    }

                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception e) {
            DebugLog.debug("HttpDeliver, buildJsonHttp exception !!!");
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * 调用此方法来进行数据传送
     */
    public static void deliver(final QosInfoList list) {
        try {
            final String tmpJson = buildJson(list);
            // The posted body and the stored copy both use this encoded form, so recover can
            // resend it as is.
            final String json = UrlUtil.encode(tmpJson, "UTF-8");

            if (json == null) {
                return;
            }

            DebugLog.debug("HttpDeliver, msg.collector.example/v5/mbd/qos_http " + " : " + json);
            String url = QyApm.getProtocol() + "://msg.collector.example/v5/mbd/qos_http";
            // The tags wrap the encoded payload. The stored data leaves them out, so recover adds
            // them again.
            postAsync(url, "---HTTP-BEGIN-TAG---" + json + "---HTTP-END-TAG---", new NetworkClient.ResponseCallback() {
                @Override
                public void onResponse(int code) {
                    if (code >= 200 && code <= 299) {
                        DebugLog.debug("HttpDeliver, msg.collector.example/v5/mbd/qos_http requst response code : " + code);
                    } else {
                        DebugLog.debug("HttpDeliver, msg.collector.example/v5/mbd/qos_http requst response code : " + code);

                        /*
                         * 失败则需要保存到存储模块中去，等待下一次传输
						 */
                        String timeKey = UUID.randomUUID().toString() + "_http";
                        // A random UUID with the _http suffix gives each failed batch a unique
                        // key.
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
        // Null or empty data is ignored.
        if (json == null || json.equals("")) {
            return;
        }
        try {
            // With the switch off, the stored record is only logged and not resent.
            if (QyApm.isStartupEnabled()) {
                DebugLog.debug("HttpDeliver, recovery msg.collector.example/v5/mbd/qos_http " + json);
                postSync(QyApm.getProtocol() + "://msg.collector.example/v5/mbd/qos_http", "---HTTP-BEGIN-TAG---" + json + "---HTTP-END-TAG---");
            } else {
                DebugLog.debug("HttpDeliver, recovery msg.collector.example/v5/mbd/qos_http recovery switch false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
