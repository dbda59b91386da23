package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.psdk.base.login.UserSession;

import org.json.JSONObject;

/**
 * Keeps what a P02040 answer (the account is to be merged with a sports account) says, for the
 * pages that follow: the merge token and type with the phone the server knows (the merge bean),
 * the masked phone with its area code, the account typed and the token the flow goes on with.
 */
public class AccountUtils {

    public static void saveAccountData(JSONObject data, String areaCode, String account) {
        UserSession session = UserSession.getInstance();
        String phone = JsonUtils.getString(data, "phone");
        if (!phone.isEmpty()) {
            session.setSecurityPhone(areaCode == null || areaCode.isEmpty() ? phone : "+" + areaCode + " " + phone);
        }
        session.setAccountName(account);
        session.setTempToken(JsonUtils.getString(data, "token"));
        saveMergeBean(data);
    }

    /**
     * The merge bean that SportMergeHelper opens the merge page with, from a P02040 answer's data.
     */
    public static void saveMergeBean(JSONObject data) {
        SportMergeBean bean = new SportMergeBean();
        bean.mergeConfirmToken = JsonUtils.getString(data, "merge_confirm_token");
        bean.mergeConfirmType = JsonUtils.getInt(data, "merge_confirm_type");
        bean.cellPhoneNum = JsonUtils.getString(data, "phone");
        bean.areaCode = JsonUtils.getString(data, "area_code");
        UserSession.getInstance().setMergeBean(bean);
    }
}
