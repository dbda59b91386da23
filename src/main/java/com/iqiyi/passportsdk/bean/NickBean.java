package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A nickname the server suggests for the one typed (the nickname recommendation's data array of
 * {"nickname", "rpage"}), with the pingback seat a tap on it reports.
 */
public class NickBean {
    public String nickname;
    public String rpage;

    public static List<NickBean> parseList(JSONArray data) {
        List<NickBean> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null || item.optString("nickname").isEmpty()) {
                continue;
            }
            NickBean bean = new NickBean();
            bean.nickname = item.optString("nickname");
            bean.rpage = item.optString("rpage");
            list.add(bean);
        }
        return list;
    }
}
