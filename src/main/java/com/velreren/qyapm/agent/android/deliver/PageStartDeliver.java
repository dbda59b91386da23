/*
 * Reports page-start times to one collector endpoint through three entry points that differ in
 * pagetype and extra fields: 0 from sendPageStart, 1 with the URL host from sendPageStartWithUrl,
 * 2 from sendPageStartNoUrl. Each uses the same gate: always send in the foreground, and otherwise
 * only when the agent is started, enabled and crash-enabled and a random draw falls under the
 * sample limit. Each builds a one-element JSON array on top of buildBaseJson, posts it and
 * swallows every exception.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.model.CountRecord;
import com.velreren.qyapm.agent.android.model.ProductInfo;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageStartDeliver extends Deliver {
    /**
     * One shared generator feeds the sampling draw for all three entry points.
     */
    private static Random random = new Random();

    public PageStartDeliver() {

    }

    /**
     * Used only by sendPageStart; total_tm comes from the record's timestamp and start_tp is fixed
     * at 0.
     */
    protected static String buildPayload(CountRecord record) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObj = buildBaseJson(record);
        jsonObj.put("crpo", record.getProductId());
        jsonObj.put("plg", record.getPluginName());
        jsonObj.put("plgv", record.getPluginVersion());
        jsonObj.put("pagename", record.getName());
        jsonObj.put("total_tm", record.getTimestamp());
        jsonObj.put("start_tp", 0);
        jsonObj.put("pagetype", 0);

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObj);

        return jsonArray.toString();
    }

    public static void sendPageStart(String pageName, long startTime) {
        try {
            // Sampling example: with getMemSampleLimit() 100 and getCpuSampleLimit() 5, nextInt
            // returns 0 to 99 and only 0 to 4 pass, so about 5 in 100 background calls send. A
            // zero cpu limit short-circuits before the draw. A non-positive mem limit makes
            // nextInt throw, and the catch turns that into no send.
            if (QyApm.isForeground() || (QyApm.isStarted() && QyApm.isEnabled() && QyApm.isCrashEnabled()
                    && 0 != QyApm.getCpuSampleLimit()
                    && random.nextInt(QyApm.getMemSampleLimit()) < QyApm.getCpuSampleLimit())) {
                LoggerFacade.verbose(String.format("[trace_deliver]: send %s: %d ms", pageName, startTime));
                CountRecord cr = new CountRecord(pageName, startTime);
                String payload = buildPayload(cr);
                post(QyApm.getProtocol() + "://collector.example/v5/mbd/qos_pagestart", payload);
            }
        } catch (Exception e) {
        }
    }

    public static void sendPageStartWithUrl(String activityName, String url, long startTime) {
        try {
            if (QyApm.isForeground() || (QyApm.isStarted() && QyApm.isEnabled() && QyApm.isCrashEnabled()
                    && 0 != QyApm.getCpuSampleLimit()
                    && random.nextInt(QyApm.getMemSampleLimit()) < QyApm.getCpuSampleLimit())) {

                ProductInfo cr = new CountRecord(activityName, startTime);
                JSONObject jsonObj = buildBaseJson(cr);

                jsonObj.put("crpo", cr.getProductId());
                jsonObj.put("plg", cr.getPluginName());
                jsonObj.put("plgv", cr.getPluginVersion());

                jsonObj.put("pagetype", 1);
                jsonObj.put("pagename", activityName);
                // Only the host of url is sent; a malformed url throws here and the whole report
                // is dropped.
                jsonObj.put("pageinfo", new URL(url).getHost());
                jsonObj.put("total_tm", startTime);
                jsonObj.put("start_tp", 0);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObj);

                final String payload = jsonArray.toString();
                post(QyApm.getProtocol() + "://collector.example/v5/mbd/qos_pagestart", payload);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the same fields as sendPageStart inline, with pagetype 2 and total_tm taken straight
     * from startTime rather than from a record getter.
     */
    public static void sendPageStartNoUrl(String pageName, long startTime) {
        try {
            if (QyApm.isForeground() || (QyApm.isStarted() && QyApm.isEnabled() && QyApm.isCrashEnabled()
                    && 0 != QyApm.getCpuSampleLimit()
                    && random.nextInt(QyApm.getMemSampleLimit()) < QyApm.getCpuSampleLimit())) {
                LoggerFacade.verbose(String.format("[trace_deliver]: send %s: %d ms", pageName, startTime));
                ProductInfo cr = new CountRecord(pageName, startTime);
                JSONObject jsonObj = buildBaseJson(cr);
                jsonObj.put("crpo", cr.getProductId());
                jsonObj.put("plg", cr.getPluginName());
                jsonObj.put("plgv", cr.getPluginVersion());

                jsonObj.put("pagetype", 2);
                jsonObj.put("total_tm", startTime);
                jsonObj.put("start_tp", 0);
                jsonObj.put("pagename", pageName);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObj);

                String payload = jsonArray.toString();
                post(QyApm.getProtocol() + "://collector.example/v5/mbd/qos_pagestart", payload);
            }
        } catch (Exception e) {
        }
    }
}
