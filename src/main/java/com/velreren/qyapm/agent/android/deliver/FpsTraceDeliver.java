/*
 * Reports one frame-rate sample per call to the collector's viewfps path, unless the gates skip
 * it. deliver checks the QyApm switches and a random sample, splits the page key into a name and a
 * URL, and fills a MemInfo with the timings and trace and session ids. buildJson turns that into a
 * one-element JSON array, which post sends without a callback.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.model.MemInfo;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帧率追踪数据发送
 */

public class FpsTraceDeliver extends Deliver {
    /**
     * Shared across calls for the sampling draw in deliver.
     */
    private static Random random = new Random();// 随机数生成器

    /**
     * 构建JSON数据
     */
    protected static String buildJson(MemInfo memInfo) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = buildBaseJson(memInfo);
        jsonObject.put("crpo", memInfo.getProductId());
        jsonObject.put("plg", memInfo.getPluginName());
        jsonObject.put("plgv", memInfo.getPluginVersion());
        jsonObject.put("apptt", 1);
        jsonObject.put("stype", memInfo.getName());
        jsonObject.put("scene", memInfo.getUrl());
        jsonObject.put("ftime", memInfo.getTotalMem());
        jsonObject.put("fnum", memInfo.getUsedMem());
        jsonObject.put("skfnum", memInfo.getFreeMem());
        JSONArray array = new JSONArray();
        array.put(jsonObject);

        return array.toString();
    }

    public static void deliver(String pageKey, long totalTime, long activeTime, long idleTime, int fps, String tid, String sid) {
        try {
            // A call is skipped only when the app is not in the foreground and one gate fails, so
            // every foreground call is sent. The draw keeps a sample when nextInt(limit) is less
            // than rate; limit 100 and rate 5 keep about 5 in 100.
            if (!QyApm.isForeground() && (!QyApm.isStarted() || !QyApm.isEnabled() || !QyApm.isStackTraceEnabled() || QyApm.getFpsSampleRate() == 0 || random.nextInt(QyApm.getFpsSampleLimit()) >= QyApm.getFpsSampleRate())) {
                return;
            }

            String name = "fps";
            String url = pageKey;
            // Splits at the first '#', so "Main#home/feed" gives name "Main" and url "home/feed".
            // Without a '#', name is "fps" and url is the whole key. A null pageKey throws and is
            // swallowed below.
            int tokenIndex = pageKey.indexOf("#");
            if (tokenIndex >= 0) {
                name = pageKey.substring(0, tokenIndex);
                url = pageKey.substring(tokenIndex + 1);
            }

            // The skip ratio is idle time over active time, and it is 0 when activeTime is 0 to
            // avoid dividing by zero.
            LoggerFacade.verbose(String.format("[fps_trace_deliver]: send %s(%s): %d fps (%d/%d), %f skip(%d)", name, url, fps, activeTime, totalTime, activeTime > 0 ? (double) idleTime / activeTime : 0, idleTime));
            MemInfo info = new MemInfo(name, url, totalTime, activeTime, idleTime);
            // Explicit ids win; a null id falls back to the current global trace or session id.
            if (tid != null) {
                info.setPluginName(tid);
            } else {
                info.setPluginName(QyApm.getTraceId());
            }

            if (sid != null) {
                info.setPluginVersion(sid);
            } else {
                info.setPluginVersion(QyApm.getSessionId());
            }

            String json = buildJson(info);
            // There is no callback and no recovery, so a failed send is lost.
            post(QyApm.getProtocol() + "://msg.collector.example/v5/mbd/viewfps", json);
        } catch (Exception e) {
            // no-op
        }
    }
}
