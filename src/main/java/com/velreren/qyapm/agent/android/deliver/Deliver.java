/*
 * Base class holding the HTTP send helpers and the common field builder that each deliver subclass
 * uses. Each send helper prefixes the payload with "msg=" as a form body and goes through
 * NetworkClient.getInstance(). The helpers differ in logging, in which client method they call,
 * and in whether a response callback is supplied. buildBaseJson produces the shared device and app
 * fields that subclasses then extend.
 */
package com.velreren.qyapm.agent.android.deliver;

import com.velreren.qyapm.agent.android.debug.DebugLog;
import com.velreren.qyapm.agent.android.util.NetworkClient;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.model.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据发送类
 */
public class Deliver {
    /**
     * Logs the target and payload, then sends without a callback. Failures are printed and logged
     * but not reported to the caller.
     */
    protected static void post(String url, String msg) {
        try {
            LoggerFacade.verbose("[Deliver]: send reporter: " + url + " : " + msg);
            DebugLog.notice("Deliver.DoPost()");

            NetworkClient.getInstance().post(url, "msg=" + msg, null);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.notice("Deliver.DoPost() exception:" + e.getMessage());
        }
    }

    /**
     * Sends the same request as post but with no logging at all; exceptions are swallowed.
     */
    protected static void postQuiet(String url, String msg) {
        try {
            NetworkClient.getInstance().post(url, "msg=" + msg, null);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Calls the client's request method with an explicit "POST". The recover methods use this
     * instead of postAsync, and its errors are swallowed silently.
     */
    protected static void postSync(String url, String msg) {
        try {
            LoggerFacade.verbose("[Deliver]: send reporter: " + url + " : " + msg);
            DebugLog.notice("Deliver.DoPostSync()");
            NetworkClient.getInstance().request(url, "POST", "msg=" + msg, null);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Passes callback to the client so the caller can react to the status code, for example by
     * storing the payload for a retry.
     */
    protected static void postAsync(String url, String msg, NetworkClient.ResponseCallback callback) {
        try {
            LoggerFacade.verbose("[Deliver]: send reporter: " + url + " : " + msg);
            DebugLog.notice("Deliver.DoPost()");
            NetworkClient.getInstance().postWithCallback(url, "msg=" + msg, null, callback);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.notice("Deliver.DoPost() exception:" + e.getMessage());
        }
    }

    /**
     * 构建JSON数据
     */
    protected static JSONObject buildBaseJson(AppInfo info) throws JSONException, UnsupportedEncodingException {
        // Returns a fresh object on each call, so callers can add or replace keys freely.
        // URLEncoder throws on a null resolution, IMEI or manufacturer, and the declared
        // exceptions pass to the caller.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("p1", info.getSessionId());
        jsonObject.put("u", info.getDeviceId());
        jsonObject.put("qyidv2", info.getPackageName());
        jsonObject.put("pu", info.getPlatform());
        // Only os, brand and ua_model are URL-encoded here; the other values are stored as the
        // getters return them.
        jsonObject.put("os", URLEncoder.encode(info.getResolution(), "UTF-8"));
        jsonObject.put("v", info.getOsVersion());
        jsonObject.put("pchv", info.getAppVersion());
        jsonObject.put("mkey", info.getChannel());
        jsonObject.put("net_work", info.getNetworkType());
        jsonObject.put("brand", URLEncoder.encode(info.getImei(), "UTF-8"));
        jsonObject.put("ua_model", URLEncoder.encode(info.getManufacturer(), "UTF-8"));

        return jsonObject;
    }
}
