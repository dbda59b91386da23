/*
 * Builds PrivilegeInfo from a privilege response. Null input gives null, and code and msg are
 * always copied. On "A00000", the four guide strings come from data.guid. A missing data or guid
 * object leaves those strings unset without failing.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.account.PrivilegeInfo;
import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONObject;

public class PrivilegeParser extends AbsParser<PrivilegeInfo> {
    @Override
    public PrivilegeInfo parse(JSONObject object) {
        if(object == null) { return null;}
        PrivilegeInfo info = new PrivilegeInfo();
        JSONObject dataJson = getJsonObject(object, "data");
        String code = getString(object, "code");
        String msg = getString(object, "msg");
        info.code = code;
        info.msg = msg;
        if("A00000".equals(code)) {
            if(dataJson != null) {
                JSONObject guidJson = getJsonObject(dataJson, "guid");
                if(guidJson != null) {
                    info.privilegeContent = getString(guidJson, "privilege_content");
                    info.chooseContent = getString(guidJson, "choose_content");
                    info.acceptNotice = getString(guidJson, "accept_notice");
                    info.bindType = getString(guidJson, "bind_type");
                }
            }
        }

        return info;
    }

}
