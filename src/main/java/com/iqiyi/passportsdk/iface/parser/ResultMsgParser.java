/*
 * Reduces an update response to a result string: "success" for "A00000", a fixed invalid-input
 * message for "A00006", and otherwise the server msg or a fixed server-error text. That text is
 * prefixed with "P00181#" for code P00181. No session or prefs are touched.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONObject;

public class ResultMsgParser extends AbsParser<String> {
    @Override
    public String parse(JSONObject object) {
        String result;
        String code = getString(object, "code");
        switch (code) {
            case "A00000":
                result = "success";
                break;
            case "A00006":
                result = "输入的昵称或个性签名不合法";
                break;
            default:
                if (object.has("msg")) {
                    result = getString(object, "msg");
                } else {
                    result = "服务器异常";
                }
                // Example: code P00181 with no msg gives "P00181#" followed by the server-error
                // text.
                if ("P00181".equals(code)) {
                    result = "P00181#" + result;
                }
                break;

        }

        return result;
    }
}
