/*
 * Turns one debug-trace event into a one-element JSON array and posts it to the debug collector
 * endpoint. send wraps its arguments in a KeyValueRecord and fills the plugin fields. buildPayload
 * then adds the trace keys to the base object from buildBaseJson.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.model.KeyValueRecord;
import com.velreren.qyapm.agent.android.util.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugTraceDeliver extends Deliver {
    public DebugTraceDeliver() {

    }

    /**
     * opid and errno go out as given, while errmsg and resp are URL-encoded as UTF-8 first; apptt
     * is always 1.
     */
    protected static String buildPayload(KeyValueRecord record) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObj = buildBaseJson(record);

        jsonObj.put("crpo", record.getProductId());
        jsonObj.put("plg", record.getPluginName());
        jsonObj.put("plgv", record.getPluginVersion());

        jsonObj.put("apptt", 1);

        jsonObj.put("opid", record.getKey());
        jsonObj.put("errno", record.getValue());
        jsonObj.put("errmsg", UrlUtil.encode(record.getExtra(), "UTF-8"));
        jsonObj.put("resp", UrlUtil.encode(record.getDetail(), "UTF-8"));

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObj);

        return jsonArray.toString();
    }

    public static void send(String opid, String errno, String errmsg, String resp, String pluginName, String pluginVersion) {
        // Any exception from logging, encoding, JSON building or posting is caught and dropped, so
        // send never throws to its caller.
        try {
            LoggerFacade.verbose(String.format("[OLDebug_trace_deliver]: send opid: %s ,errno: %s ,errmsg: %s ,resp: %s", opid, errno, errmsg, resp));
            KeyValueRecord kvr = new KeyValueRecord(opid, errno, errmsg, resp);
            // A null pluginName or pluginVersion falls back to QyApm.getTraceId() or
            // QyApm.getSessionId(), the same sources ProductInfo uses for its defaults.
            kvr.setPluginName(null == pluginName ? QyApm.getTraceId() : pluginName);
            kvr.setPluginVersion(null == pluginVersion ? QyApm.getSessionId() : pluginVersion);
            String payload = buildPayload(kvr);
            post(QyApm.getProtocol() + "://collector.example/v5/mbd/qos_dbg", payload);
        } catch (Exception e) {
        }
    }
}
