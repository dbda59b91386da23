/*
 * Reports one memory-stats span. send copies a TimedEntry's name, path, start and end into a
 * SpanRecord, and buildPayload adds the stats keys to the base object from buildBaseJson. The
 * one-element JSON array is posted to the memstats endpoint, and any failure along the way is
 * caught and dropped inside send.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.metrics.TimedEntry;
import com.velreren.qyapm.agent.android.model.SpanRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemStatsDeliver extends Deliver {

    public MemStatsDeliver() {

    }

    /**
     * The record name goes out twice, raw as stats and URL-encoded as pname; tmpt carries the end
     * time, not the start.
     */
    protected static String buildPayload(SpanRecord record) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObj = buildBaseJson(record);

        jsonObj.put("crpo", record.getProductId());
        jsonObj.put("plg", record.getPluginName());
        jsonObj.put("plgv", record.getPluginVersion());

        jsonObj.put("stats", record.getName());
        jsonObj.put("tmpt", record.getEndTime());
        // URLEncoder.encode throws on null, so mname and pname are added only when their source
        // value is non-null.
        if (null != record.getValue()) {
            jsonObj.put("mname", URLEncoder.encode(record.getValue(), "UTF-8"));
        }
        if (null != record.getName()) {
            jsonObj.put("pname", URLEncoder.encode(record.getName(), "UTF-8"));
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObj);

        return jsonArray.toString();
    }

    public static void send(TimedEntry entry) {
        try {
            LoggerFacade.verbose(String.format("[memstats_deliver]: send %s", entry.getStartTime()));
            String payload = buildPayload(new SpanRecord(entry.getName(), entry.getPath(), entry.getStartTime(), entry.getEndTime()));
            post(QyApm.getProtocol() + "://collector.example/v5/mbd/memstats", payload);
        } catch (Exception e) {
        }
    }
}
