/*
 * Sends a map of collected data to the collection endpoint. The map is serialized to JSON and
 * encrypted, then wrapped in an envelope with a timestamp, app version, OS version, device model,
 * cached key and crypto version. The envelope is posted on a newly started thread, so upload
 * returns before the request is made and its result is never seen by the caller.
 */
package com.iqiyi.biologicalprobe.utils;

import android.os.Build;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;

import java.util.HashMap;

public class DataUploader {
    private static volatile DataUploader instance = null;
    private DataUploader() {}

    /**
     * Double-checked locking on a volatile field, so at most one instance is ever created even
     * with concurrent first calls.
     */
    public static DataUploader getInstance() {
        if (instance == null) {
            synchronized (DataUploader.class) {
                if (instance == null) {
                    instance = new DataUploader();
                }
            }
        }
        return instance;
    }

    public void upload(HashMap paramHashMap) {
        LogMgr.i("uploadWithDict");
        // A null or empty map sends nothing.
        if ((paramHashMap != null) && (paramHashMap.size() != 0)) {
            // The class lock serializes building the envelope across threads. The network post
            // itself runs later on its own thread, outside the lock.
            synchronized (DataUploader.class) {
                HashMap map = new HashMap();

                final String encryptedData = WhiteBoxTools.encryptData(Utils.toJson(paramHashMap), 100);
                // When encryption yields an empty string, the fixed placeholder is sent instead,
                // so the bio field is never empty.
                final String msgSign = (encryptedData.length() == 0) ? "P0000" : encryptedData;
                // A single millisecond timestamp is reused for rn, de and stime, so all three
                // fields always carry the same value.
                final String rn = String.valueOf(System.currentTimeMillis());

                //填充发送参数
                map.put("pu", "");
                map.put("rn", rn);
                map.put("dfp", "");
                map.put("de", rn);
                map.put("stime", rn);  // send time
                map.put("st", "1");
                map.put("openudid", "12");
                map.put("wifimac", "");
                map.put("ntwk", "1");
                map.put("bio", msgSign);
                map.put("u", "a");
                map.put("v", Utils.getVersionName());
                map.put("ct", "biopb");
                map.put("p1", "2_22_222");
                map.put("mod", "cn_s");
                map.put("osv", Build.VERSION.RELEASE);
                map.put("mkey", BioCacheManager.getInstance().getBioKey());
                map.put("model", Build.MODEL);
                map.put("wv", WhiteBoxTools.getCryptoVersion());


                // The envelope goes out as the form body "msg=" followed by its JSON. httpPost's
                // return value is discarded.
                final String s = Utils.toJson(map);
                Utils.startThread(new Runnable() {
                    public void run() {
                        Utils.httpPost("https://collector.example/upload", "msg=" + s);
                    }
                });
            }
        }
    }
}
