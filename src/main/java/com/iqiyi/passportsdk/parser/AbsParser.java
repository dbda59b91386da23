/*
 * Base for response parsers: protected getters delegate to JsonUtils, and parseItems turns a JSON
 * array of VIP entries into a login response's vipList plus its four per-kind VIP objects.
 * parseItems resets that VIP state, reads one VipListBean per element, appends it and passes it to
 * dispatchItem, which picks a builder by the bean's vipType code. The builders copy the bean's
 * fields into a Vip, FunVip, TennisVip or SportVip and turn the deadline, read as milliseconds,
 * into year-month-day text.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.ResponseParser;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses still supply parse; the getters without a default argument pass "" or 0 to JsonUtils
 * as the default.
 */
public abstract class AbsParser<T> implements ResponseParser<T> {
    protected JSONArray getJsonArray(JSONObject jo, String key) {
        return JsonUtils.getJsonArray(jo, key);
    }

    protected String getStringOrDefault(JSONObject jo, String key, String defaultValue) {
        return JsonUtils.getString(jo, key, defaultValue);
    }

    protected String getString(JSONObject jo, String key) {
        return JsonUtils.getString(jo, key, "");
    }

    protected JSONObject getJsonObject(JSONObject jo, String key) {
        return JsonUtils.getJsonObject(jo, key);
    }

    protected JSONObject getJsonObjectAt(JSONArray ja, int index) {
        return JsonUtils.getJsonObjectAt(ja, index);
    }

    protected long getLongOrDefault(JSONObject jo, String key, long defaultValue) {
        return JsonUtils.getLong(jo, key, defaultValue);
    }

    protected long getLong(JSONObject jo, String key) {
        return JsonUtils.getLong(jo, key, 0);
    }

    protected int getIntOrDefault(JSONObject jo, String key, int defaultValue) {
        return JsonUtils.getInt(jo, key, defaultValue);
    }

    protected int getInt(JSONObject jo, String key) {
        return JsonUtils.getInt(jo, key, 0);
    }

    protected boolean getBoolean(JSONObject jo, String key, boolean defaultValue) {
        return JsonUtils.getBoolean(jo, key, defaultValue);
    }

    /**
     * response must not be null, since its vipList is read first; a null or empty array leaves an
     * empty vipList and fresh, unfilled VIP objects.
     */
    protected void parseItems(JSONArray array, UserInfo.LoginResponse response) {
        List<UserInfo.VipListBean> vipList = response.vipList;
        // An existing list is cleared in place, so anyone else holding it sees it emptied;
        // otherwise a new CopyOnWriteArrayList is attached.
        if (vipList == null) {
            vipList = new CopyOnWriteArrayList<>();
            response.vipList = vipList;
        } else {
            vipList.clear();
        }
        // Replaced on every call, so a VIP kind missing from this array does not keep values from
        // an earlier parse.
        response.vip = new UserInfo.Vip();
        response.tennisVip = new UserInfo.TennisVip();
        response.funVip = new UserInfo.FunVip();
        response.sportVip = new UserInfo.SportVip();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element makes getJSONObject throw; the catch logs it and goes on
                // with the next index, and because add comes later, that element leaves no bean in
                // vipList.
                try {
                    UserInfo.VipListBean types = new UserInfo.VipListBean();
                    JSONObject jo = array.getJSONObject(i);
                    // code and msg come from the response, not from the element, so every bean of
                    // one call shares them.
                    types.code = response.resultCode;
                    types.msg = response.email;

                    types.autoRenew = getString(jo, "autoRenew");
                    types.level = getString(jo, "level");
                    types.paidSign = getString(jo, "padiSign");
                    types.vType = getString(jo, "vipType");
                    types.payType = getString(jo, "payType");
                    types.status = getString(jo, "status");
                    types.type = getString(jo, "type");
                    // Some bean fields differ from their keys: validity reads "surplus" and
                    // expireInfo reads "superscript".
                    types.validity = getString(jo, "surplus");
                    types.yearExpire = getString(jo, "yearExpire");
                    // Both deadlines sit under key "t" of a nested object; deadline stays text
                    // until a builder parses it.
                    types.deadline = getString(getJsonObject(jo, "deadline"), "t");
                    types.longestDeadline = getLong(getJsonObject(jo, "longestDeadline"), "t");
                    types.expireInfo = getString(jo, "superscript");

                    vipList.add(types);
                    dispatchItem(types, response);
                } catch (JSONException e) {
                    ExceptionUtils.logTaggedException("AbsParser-->", e);
                }
            }
        }
    }

    /**
     * Elements of the same kind overwrite each other, so the last one in the array wins. A code
     * outside every case, such as "2", leaves the bean only in vipList and leaves every per-kind
     * object as it was.
     */
    private void dispatchItem(UserInfo.VipListBean item, UserInfo.LoginResponse loginResponse) {
        if (item == null || loginResponse == null) {
            return;
        }
        String type = item.vType;
        // A String switch compares with equals, so "01" or " 1" match no case; vipType "13" goes
        // to parseCard and "1" to parseLevel.
        switch (type) {
            case "1":
            case "3":
            case "4":
            case "6":
            case "16":
            case "19":
            case "20":
            case "21":
            case "22":
            case "23":
            case "24":
            case "25":
            case "26":
            case "27":
            case "28":
            case "29":
            case "30":
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
            case "38":
            case "39":
            case "40":
            case "41":
            case "42":
            case "43":
            case "44":
                loginResponse.vip = parseLevel(item);
                break;
            case "13":
                loginResponse.funVip = parseCard(item);
                break;
            case "7":
                loginResponse.tennisVip = parseBadge(item);
                break;
            case "14":
                loginResponse.sportVip = parseBanner(item);
                break;

        }

    }

    /**
     * Copies the bean's fields into a new FunVip; the other three builders below do the same into
     * their own types.
     */
    private UserInfo.FunVip parseCard(UserInfo.VipListBean item) {
        UserInfo.FunVip vip = new UserInfo.FunVip();
        vip.code = item.code;
        vip.level = item.level;
        vip.status = item.status;
        vip.payType = item.payType;
        vip.name = item.name;
        vip.vType = item.vType;
        vip.type = item.type;
        // Created per call rather than shared, because SimpleDateFormat keeps mutable state; the
        // default locale and time zone apply.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date date = new Date();
        // parseLongOrDefault gets 0 as its fallback, and the result is read as milliseconds since
        // the epoch, so "86400000" lands one day after it.
        date.setTime(StringUtils.parseLongOrDefault(item.deadline, 0));
        vip.deadline = simpleDateFormat.format(date);
        vip.validity = item.validity;
        vip.channel = item.channel;
        vip.autoRenew = item.autoRenew;
        LogUtils2.log("AbsParser-->", vip.toString());
        return vip;
    }

    /**
     * Same copying and date text as parseCard, into a SportVip for code "14".
     */
    private UserInfo.SportVip parseBanner(UserInfo.VipListBean item) {
        UserInfo.SportVip vip = new UserInfo.SportVip();
        vip.code = item.code;
        vip.level = item.level;
        vip.status = item.status;
        vip.payType = item.payType;
        vip.name = item.name;
        vip.vType = item.vType;
        vip.type = item.type;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date date = new Date();
        date.setTime(StringUtils.parseLongOrDefault(item.deadline, 0));
        vip.deadline = simpleDateFormat.format(date);
        vip.validity = item.validity;
        vip.channel = item.channel;
        vip.autoRenew = item.autoRenew;
        LogUtils2.log("AbsParser-->", vip.toString());
        return vip;
    }

    /**
     * Same as parseCard, into a TennisVip for code "7".
     */
    private UserInfo.TennisVip parseBadge(UserInfo.VipListBean item) {
        UserInfo.TennisVip vip = new UserInfo.TennisVip();
        vip.code = item.code;
        vip.level = item.level;
        vip.status = item.status;
        vip.payType = item.payType;
        vip.name = item.name;
        vip.vType = item.vType;
        vip.type = item.type;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date date = new Date();
        date.setTime(StringUtils.parseLongOrDefault(item.deadline, 0));
        vip.deadline = simpleDateFormat.format(date);
        vip.validity = item.validity;
        vip.channel = item.channel;
        vip.autoRenew = item.autoRenew;
        LogUtils2.log("AbsParser-->", vip.toString());
        return vip;
    }

    /**
     * Same as parseCard, into a Vip for the long list of codes in dispatchItem.
     */
    private UserInfo.Vip parseLevel(UserInfo.VipListBean item) {
        UserInfo.Vip vip = new UserInfo.Vip();
        vip.code = item.code;
        vip.level = item.level;
        vip.status = item.status;
        vip.payType = item.payType;
        vip.name = item.name;
        vip.vType = item.vType;
        vip.type = item.type;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        Date date = new Date();
        date.setTime(StringUtils.parseLongOrDefault(item.deadline, 0));
        vip.deadline = simpleDateFormat.format(date);
        vip.validity = item.validity;
        vip.channel = item.channel;
        vip.autoRenew = item.autoRenew;
        LogUtils2.log("AbsParser-->", vip.toString());
        return vip;
    }
}
