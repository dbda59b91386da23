/*
 * Reports a sampled stack trace of method names to the collector's cks path. deliver applies the
 * QyApm gates and a random sample, joins the method names into one string and hashes it with
 * TextUtil.hash to get the key. It then hands the method ids and the key to buildJson, and
 * postQuiet sends the result without logging or a callback.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.util.TextUtil;
import com.velreren.qyapm.agent.android.model.StringListInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StackDeliver extends Deliver {
    /**
     * Used only for the sampling draw in deliver.
     */
    private static Random random = new Random();// 随机数生成器

    /**
     * 构建JSON数据
     */
    protected static String buildJson(StringListInfo stringListInfo) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = buildBaseJson(stringListInfo);
        jsonObject.put("crpo", stringListInfo.getProductId());
        jsonObject.put("plg", stringListInfo.getPluginName());
        jsonObject.put("plgv", stringListInfo.getPluginVersion());
        jsonObject.put("pkey", stringListInfo.getLabel());
        jsonObject.put("mfs", URLEncoder.encode(stringListInfo.getNames().toString(), "UTF-8"));
        JSONArray array = new JSONArray();
        array.put(jsonObject);

        return array.toString();
    }

    public static void deliver(ArrayList<String> methodIDs, ArrayList<String> methods) {
        try {
            // Returns only when the app is not in the foreground and a gate fails. The draw keeps
            // a trace when nextInt(getPageLimit()) is less than getMaxRetry(); a limit of 10 and a
            // value of 2 keep about 2 in 10.
            if (!QyApm.isForeground() && (!QyApm.isStarted() || !QyApm.isEnabled() || !QyApm.isDebugMode() || QyApm.getMaxRetry() == 0 || random.nextInt(QyApm.getPageLimit()) >= QyApm.getMaxRetry())) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            Iterator iterator = methods.iterator();
            while (iterator.hasNext()) {
                //遍历所有的方法,并将其放置在字符串中
                String method = (String) iterator.next();
                // Every name is followed by '-', so ["a","b"] becomes "a-b-". The same method
                // sequence always gives the same string and so the same hash input.
                sb.append(method + "-");
            }
            String methodstr = sb.toString();
            //为每一个stacktrace计算key值
            String pkey = TextUtil.hash(methodstr);
            // Any exception, for example from a null methods list, is swallowed below without
            // logging.
            postQuiet(QyApm.getProtocol() + "://msg.collector.example/v5/mbd/cks", buildJson(new StringListInfo(methodIDs, pkey)));
        } catch (Exception e) {
            // no-op
        }
    }
}
