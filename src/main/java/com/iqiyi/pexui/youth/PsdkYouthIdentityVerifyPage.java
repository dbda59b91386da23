/*
 * Collects a real name and an ID number for youth-mode verification. It sends them to
 * YouthApi.verifyRealName2 together with the process_id read from the incoming page data. On
 * success it opens the appeal page and passes on the process_id and real_name returned by the
 * server as a JSON string under "youth_json_data", the key that page reads. No "youth_page_type"
 * is put in that Bundle, so the appeal page reads 0 and shows its default photo form. The submit
 * button is enabled only while both fields hold text; the stricter checks run on submit.
 */
package com.iqiyi.pexui.youth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.passportsdk.youth.YouthApi;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.UnsupportedEncodingException;

import account.ui.helper.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPageType;

public class PsdkYouthIdentityVerifyPage extends PUIPage implements View.OnClickListener {

    private ImageView nameClearIcon;
    private EditText nameInput;
    private ImageView identityClearIcon;
    private EditText identityInput;
    private TextView submitButton;

    private String processId;

    /**
     * If a JSON put fails, the error is logged and no navigation happens.
     */
    private void gotoAppealPage(String processId, String realName) {
        Bundle bundle = new Bundle();
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("process_id", processId);
            dataObj.put("real_name", realName);
            // Passed as a string because the appeal page parses "youth_json_data" back into a
            // JSONObject.
            bundle.putString("youth_json_data", String.valueOf(dataObj));
            activity.jumpToPageWithData(AccountPageType.YOUTH_APPEAL_PAGE.ordinal(), true, bundle);
        } catch (JSONException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Checks the name first, then the ID, and stops at the first failure with a toast.
     */
    private void submitIdentity() {
        String name = nameInput.getText().toString();
        byte[] nameByte;
        try {
            nameByte = name.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            ExceptionUtils.logException(e);
            // If GBK is unavailable, submission stops silently after logging.
            return;
        }
        // The name must be longer than two bytes in GBK. One Chinese character is 2 bytes and is
        // rejected, two are 4 bytes and pass; "ab" (2 bytes) fails, "abc" (3 bytes) passes.
        if (nameByte.length <= 2) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_name);
            return;
        }
        String identity = identityInput.getText().toString();
        if (!StringUtils.isValidTailIdentity(identity)) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
            return;
        }
        KeyboardUtils.hideSoftInput(nameInput);
        activity.showLoadingDefault(null);
        YouthApi.verifyRealName2(processId, name, identity, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject params) {
                activity.dismissLoading();
                // The response's process_id is forwarded instead of the one read at startup.
                String processId = JsonUtils.getString(params, "process_id");
                String realName = JsonUtils.getString(params, "real_name");
                gotoAppealPage(processId, realName);
            }

            @Override
            public void onError(String code, String reason) {
                activity.dismissLoading();
                // A server rejection keeps the user on this page to correct the input.
                DialogHelper.showErrorDialog(activity, reason, null);
            }

            @Override
            public void onFailure(Object error) {
                activity.dismissLoading();
                ToastUtils.showToast(PassportFacade.getContext(), R.string.psdk_net_err);
            }

        });
    }

    /**
     * Sets processId only when "youth_json_data" parses. On a JSONException, processId stays null
     * and is sent as-is.
     */
    private void readPageData() {
        Object params = activity.getPageData();
        if (params instanceof Bundle) {
            Bundle bundle = (Bundle) params;
            String pageData = bundle.getString("youth_json_data");
            try {
                JSONObject dataJson = new JSONObject(pageData);
                    processId = JsonUtils.getString(dataJson, "process_id");
                } catch (JSONException e){
                    ExceptionUtils.logException(e);
                }
        }
    }

    private void setIdentityClearVisible(boolean isVisible) {
        if (isVisible) {
            identityClearIcon.setVisibility(View.VISIBLE);
        } else {
            identityClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setNameClearVisible(boolean isVisible) {
        if (isVisible) {
            nameClearIcon.setVisibility(View.VISIBLE);
        } else {
            nameClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from both text watchers, so either field becoming empty disables the button.
     */
    private void refreshSubmitState() {
        String name = nameInput.getText().toString();
        String identity = identityInput.getText().toString();
        submitButton.setEnabled(!StringUtils.isEmpty(name) && !StringUtils.isEmpty(identity));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.psdk_iv_real_name_clear) {
            nameInput.setText(null);
        } else if (id == R.id.psdk_identity_clear) {
            identityInput.setText(null);
        } else if (id == R.id.psdk_tv_next) {
            submitIdentity();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_layout_youth_indetity_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page data is read before the views are bound, so processId is ready before any click can
        // submit.
        readPageData();
        nameClearIcon = (ImageView) view.findViewById(R.id.psdk_iv_real_name_clear);
        nameClearIcon.setOnClickListener(this);
        nameInput = (EditText) view.findViewById(R.id.psdk_et_realname);
        identityClearIcon = (ImageView) view.findViewById(R.id.psdk_identity_clear);
        identityClearIcon.setOnClickListener(this);
        submitButton = (TextView) view.findViewById(R.id.psdk_tv_next);
        submitButton.setOnClickListener(this);
        identityInput = (EditText) view.findViewById(R.id.psdk_et_phone_num);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNameClearVisible(s.length() > 0);
                refreshSubmitState();
            }
        });
        // The clear icon shows only while focused with text; INVISIBLE keeps its space so the
        // input does not shift.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setNameClearVisible(!StringUtils.isEmpty(nameInput.getText().toString()));
                } else {
                    setNameClearVisible(false);
                }
            }
        });
        identityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setIdentityClearVisible(s.length() > 0);
                refreshSubmitState();
            }
        });
        // Same focus rule as the name field, applied to the ID field's clear icon.
        identityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setIdentityClearVisible(!StringUtils.isEmpty(identityInput.getText().toString()));
                } else {
                    setIdentityClearVisible(false);
                }
            }
        });
    }
}
