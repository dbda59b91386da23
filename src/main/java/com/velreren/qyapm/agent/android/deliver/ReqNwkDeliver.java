/*
 * Builds one reqnwk record from a ReportRecord and posts it to the collector's qos path with the
 * plain post helper, so there is no response handling or recovery. buildJson adds a single host_ip
 * field when log info is present, or a set of timing and host fields otherwise.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.model.ReportRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通阶段请求数据发送
 */
public class ReqNwkDeliver extends Deliver {
    /**
     * 构建JSON数据
     */
    protected static String buildJson(ReportRecord record) throws JSONException, UnsupportedEncodingException {
        JSONArray jsonArray = new JSONArray();

        // Base fields come first; pu, set below, replaces the platform value with the channel id.
        JSONObject jsonObject = buildBaseJson(record);
        // Numbers are joined with "" into decimal strings, and digits pass through URLEncoder
        // unchanged, so "12" stays "12".
        jsonObject.put("rn", URLEncoder.encode("" + System.currentTimeMillis(), "UTF-8"));
        // URLEncoder throws on null. A null process name, channel id, user id, manufacturer or
        // resolution fails the build, and deliver only prints the exception.
        jsonObject.put("stime", URLEncoder.encode(record.getProcessName(), "UTF-8"));
        jsonObject.put("ct", "reqnwk");
        jsonObject.put("t", URLEncoder.encode("11", "UTF-8"));
        jsonObject.put("pu", URLEncoder.encode(QyApm.getChannelId(), "UTF-8"));
        jsonObject.put("iqid", URLEncoder.encode(QyApm.getUserId(), "UTF-8"));
        jsonObject.put("model", URLEncoder.encode(record.getManufacturer(), "UTF-8"));
        jsonObject.put("ntwk", record.getNetworkType());
        jsonObject.put("osv", URLEncoder.encode(record.getResolution(), "UTF-8"));

        // The two branches are exclusive: with log info only host_ip is sent, otherwise the req_*
        // and *3 fields are sent.
        if (record.getLogInfo() != null) {
            jsonObject.put("host_ip", record.getLogInfo());
        } else {
            jsonObject.put("req_t", URLEncoder.encode("" + record.getPid(), "UTF-8"));
            jsonObject.put("req_er_t", URLEncoder.encode("" + record.getGcCount(), "UTF-8"));
            jsonObject.put("req_ot_t", URLEncoder.encode("" + record.getThreadCount(), "UTF-8"));

            jsonObject.put("c_e_t_t3", URLEncoder.encode("" + record.getMemoryUsage(), "UTF-8"));
            jsonObject.put("er_host3", record.getUrl());
            jsonObject.put("er_path3", record.getErrorType());

            jsonObject.put("c_o_t_t3", URLEncoder.encode("" + record.getHost(), "UTF-8"));
            jsonObject.put("ot_host3", record.getMemoryUsage());
            jsonObject.put("ot_path3", record.getDeviceInfo());
        }

        // type_su is set whichever branch ran.
        jsonObject.put("type_su", record.getPatchId());

        jsonArray.put(jsonObject);

        return jsonArray.toString();
    }

    public static void deliver(ReportRecord info) {
        try {
            final String json = buildJson(info);
            // post is used, so the response is not inspected and a failed send is not stored.
            post(QyApm.getProtocol() + "://msg.collector.example/qos", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
