/*
 * Builds AuthModels from the account-list answer. success and msg come from the top level, and the
 * phone, area code and accounts only when data is present. hasMultiAccount is worked out from both
 * success and the account count.
 */
package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.parser.AbsParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the multi-account answer: the phone the accounts share and the accounts (token, name,
 * vip type, phone, area code). success is set only for A00000.
 */
public class AuthParser extends AbsParser<AuthModels> {

    @Override
    public AuthModels parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AuthModels models = new AuthModels();
        // Any other code, or a missing one, gives false, but msg is still read.
        models.success = "A00000".equals(getString(json, "code"));
        models.msg = getString(json, "msg");
        JSONObject data = getJsonObject(json, "data");
        if (data == null) {
            // Without data, phone, areaCode and items are not assigned here, and hasMultiAccount
            // is not set either.
            return models;
        }
        models.phone = getString(data, "phone");
        models.areaCode = getString(data, "area_code");
        models.items = new ArrayList<>();
        JSONArray accounts = getJsonArray(data, "accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = getJsonObjectAt(accounts, i);
            AuthModels.AuthState state = new AuthModels.AuthState();
            state.token = getString(account, "token");
            state.name = getString(account, "name");
            state.vipType = getString(account, "vip_type");
            state.phone = getString(account, "phone");
            state.areaCode = getString(account, "area_code");
            models.items.add(state);
        }
        // Two accounts under A00000 give true. One account, or any number of accounts under
        // another code, gives false.
        models.hasMultiAccount = models.success && models.items.size() > 1;
        return models;
    }
}
