/*
 * Builds click event pingbacks for the /evt path. buildPingback turns a relative path into a full
 * URL and applies the default config. It then copies the caller's params, adds t and attaches the
 * CommonParamProcessor, topic, filter keys and persist flag; createClickPingback adds ct on top.
 */
package org.velreren.android.pingback.params;

import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.processor.CommonParamProcessor;

/**
 * 通用的EVENT事件Pingback
 */
public final class ClickEventPingback {

    /**
     * path must not be null, because startsWith is called on it directly.
     */
    private static Pingback buildPingback(String type, String path, Map<String, String> params, boolean persist,
                                          String[] filterKeys, String topic) {
        // Any path starting with "http", including "https", is used as is; "/evt" becomes
        // getBaseUrl() + "/evt".
        if (!path.startsWith("http")) {
            path = PingbackConfig2.getBaseUrl() + path;
        }
        return Pingback.create()
                .setUrl(path)
                .useDefaultConfig()
                .addParams(params)
                .addParam("t", type)
                .setProcessor(CommonParamProcessor.getInstance())
                .setTopic(topic)
                .setFilterKeys(filterKeys)
                .setPersist(persist);
    }

    /**
     * 构建EVENT事件Pingback
     *
     * <pre>
     * 上报路径: /evt
     * 上报参数: ct=xxxxxx
     * </pre>
     *
     * @param ct     点击事件类型
     * @param params 点击动作发生上下文参数
     * @return pb对象
     */
    public static Pingback createClickPingback(String ct, Map<String, String> params) {
        // Click pingbacks use an empty t, are not persisted, filter on ctKeys {"ct"} and go to
        // topic "evt_pbcldctr".
        return buildPingback("", "/evt", params, false, ParamKeys.ctKeys, "evt_pbcldctr")
                .addParam("ct", ct);
    }
}
