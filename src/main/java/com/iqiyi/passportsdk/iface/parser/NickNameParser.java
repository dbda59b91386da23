/*
 * Maps the response to a nickname or profile update to a result string, updating the session and
 * prefs along the way. Every call first clears the bind token, and "P00600" then stores the
 * server's candidate nickname in it. Other codes give "success", a fixed message, the server msg,
 * or that msg prefixed with "P00181#". "P00141" also stores the next allowed update time for the
 * restricted field.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;

import org.json.JSONObject;

public class NickNameParser extends AbsParser<String> {

    @Override
    public String parse(JSONObject object) {
        String result;
        // Cleared before the switch so that a candidate from an earlier response never outlives a
        // result other than P00600.
        UserSession.getInstance().setBindToken("");
        String code = getString(object, "code");
        switch (code) {
            case "A00000":
                result = "success";
                break;
            case "P00600":
                JSONObject data = JsonUtils.optObject(object, "data");
                String candidateNickName = JsonUtils.optString(data, "candidateNick");
                if(!StringUtils.isEmpty(candidateNickName)) {
                    UserSession.getInstance().setBindToken(candidateNickName);
                }
                // The caller gets the code itself; the candidate nickname, if any, is in
                // UserSession's bind token.
                result ="P00600";
                break;
            case "A00006":
                result = "输入的昵称或个性签名不合法";
                break;
            default:
                if(object.has("msg")) {
                    result = getString(object, "msg");
                } else {
                    result = "服务器异常";
                }
                // Example: code P00181 with msg "x" returns "P00181#x", so the code can be split
                // off at '#'.
                if("P00181".equals(code)) {
                    result = "P00181#" + result;
                }
                if("P00141".equals(code)) {
                    JSONObject data1 = JsonUtils.optObject(object, "data");
                    Long nextTime = StringUtils.parseLong(JsonUtils.optString(data1, "nextTime"));
                    String restrictField = JsonUtils.optString(data1, "restrictField");
                    LogUtils2.log("LiteUpdateInfoParser", "passport limit time : "+ restrictField + " , " + nextTime);
                    // Example: restrictField "NICKNAME" with nextTime 100 calls
                    // setUpdateNextTime(0, 100). Slot 1 is ICON and slot 2 is SELF_INTRO. Any
                    // other field, or a nextTime of zero or less, stores nothing.
                    if("ICON".equals(restrictField) && nextTime > 0) {
                        PassportPrefs.setUpdateNextTime(1, nextTime);
                    } else if("NICKNAME".equals(restrictField) && nextTime > 0) {
                        PassportPrefs.setUpdateNextTime(0, nextTime);
                    } else if("SELF_INTRO".equals(restrictField) && nextTime > 0) {
                        PassportPrefs.setUpdateNextTime(2, nextTime);
                    }
                }
                break;

        }

        return result;
    }
}
