/*
 * Sends one memory QoS record as a one-element JSON array to the qos endpoint. buildPayload sets
 * every key itself from the BizTraceRecord instead of using buildBaseJson, and adds fixed ct and t
 * markers. send hands the payload to post, and sendCompressed hands the same payload to postSync.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.model.BizTraceRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosDeliver extends Deliver {
    public QosDeliver() {

    }

    private static String buildPayload(BizTraceRecord record) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("u", record.getDeviceId());
        jsonObj.put("pu", record.getPlatform());
        // rn and stime come from two separate clock reads, so they can differ by a millisecond.
        jsonObj.put("rn", System.currentTimeMillis());
        jsonObj.put("p1", record.getSessionId());
        jsonObj.put("v", record.getOsVersion());
        jsonObj.put("stime", System.currentTimeMillis());
        jsonObj.put("ct", "qos_mem");
        jsonObj.put("t", "11");

        // others
        jsonObj.put("mkey", record.getChannel());
        jsonObj.put("pchv", record.getAppVersion());
        // URLEncoder.encode throws on a null argument, so a null resolution, imei or manufacturer
        // aborts the build and the caller's catch drops the report.
        jsonObj.put("osv", URLEncoder.encode(record.getResolution(), "UTF-8"));
        jsonObj.put("brand", URLEncoder.encode(record.getImei(), "UTF-8"));
        jsonObj.put("ua_model", URLEncoder.encode(record.getManufacturer(), "UTF-8") );
        jsonObj.put("net_work", record.getNetworkType());
        jsonObj.put("pname", record.getProcessName());
        jsonObj.put("tlog", record.getTraceId());
        jsonObj.put("ttm", record.getTotalTime());
        jsonObj.put("tstat", record.getTag());
        jsonObj.put("tcnt", record.getType());
        jsonObj.put("terror", record.getTerrorInfo());
        jsonObj.put("hsize", record.getHeapSize());
        jsonObj.put("maxmem", record.getMaxMemory());
        jsonObj.put("tsize", record.getTimestamp());
        jsonObj.put("dtm", record.getDuration());
        jsonObj.put("act_log", record.getAlog());
        jsonObj.put("yclass", record.getMemClass());

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObj);

        return jsonArray.toString();
    }

    /**
     * Any exception from building or posting is caught here, so the caller never sees a failure.
     */
    public static void sendCompressed(BizTraceRecord record) {
        try {
            final String payload = buildPayload(record);
            postSync(QyApm.getProtocol() + "://collector.example/qos", payload);
        } catch (Exception e) {
        }
    }

    /**
     * Same payload as sendCompressed, handed to post instead of postSync.
     */
    public static void send(BizTraceRecord record) {
        try {
            final String payload = buildPayload(record);
            post(QyApm.getProtocol() + "://collector.example/qos", payload);
        } catch (Exception e) {
        }
    }
}
