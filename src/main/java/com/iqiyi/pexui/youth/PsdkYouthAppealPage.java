/*
 * Runs a youth-mode appeal screen that shows one of two forms, picked by an int page type from the
 * activity's page-data Bundle: types 0 and 1 show a phone-plus-identity-photo form, type 2 shows
 * an ID-suffix form, and any other value finishes the activity. onViewCreated must read the data,
 * then bind views, then dispatch, because the bind methods write into views that initViews looks
 * up. The photo is uploaded through an AvatarEditor that is given this page as its EditInfoView. A
 * non-empty URL passed to onNickSaved sets picUrl and hasPic, which gate phone submission and the
 * full-size preview. Both submit paths send the processId from the page JSON to YouthApi and close
 * the activity on success.
 */
package com.iqiyi.pexui.youth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.passportsdk.youth.YouthApi;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pexui.editinfo.AvatarEditor;
import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

import psdk.view.PDV;
import psdk.view.PLL;

public class PsdkYouthAppealPage extends PUIPage implements View.OnClickListener, EditInfoView {

    private TextView realNameView;
    private TextView tailRealNameView;
    private EditText phoneInput;
    private TextView uploadTextView;
    private PDV identityPicView;
    private PDV fullPicView;
    private AvatarEditor uploadHelper;
    private TextView submitCheckView;
    private ImageView phoneClearIcon;
    private ImageView tailIdentityClearIcon;
    private EditText tailIdentityInput;
    private TextView tailIdentityTips;
    private TextView tailTopTips;
    private TextView tailSubmitButton;
    private PLL identityLayout;
    private PLL identityTailLayout;
    private PLL fullPicLayout;

    private String realName;
    private String processId;
    private String picUrl;
    private int idSuffixLength;
    private JSONObject pageData;

    private int pageType;

    /**
     * Set only by onNickSaved. It gates the phone submit button, submitPhone and showFullPic.
     */
    private boolean hasPic = false;
    /**
     * True while the full-size preview is open, so onKeyEvent can close the preview on back
     * instead of leaving the page.
     */
    private boolean showingFullPic = false;

    /**
     * Can only enable the button, never disable it once it has a picture. The phone is checked
     * strictly again in submitPhone.
     */
    private void refreshPhoneSubmit() {
        if (!hasPic) {
            submitCheckView.setEnabled(false);
        } else {
            String phone = phoneInput.getText().toString();
            if (!NetworkUtils.isPhoneEmpty(phone)) {
                submitCheckView.setEnabled(true);
            }
        }
    }

    private void hideFullPic() {
        showingFullPic = false;
        fullPicLayout.setVisibility(View.GONE);
    }

    private void showRealName() {
        if (!StringUtils.isEmpty(realName)) {
            realNameView.setText(realName);
            tailRealNameView.setText(realName);
        }
    }

    /**
     * All three layouts start GONE, so nothing shows until dispatchPageType picks the identity or
     * tail layout, or finishes the activity.
     */
    private void initViews(View contentView) {
        identityLayout = (PLL) contentView.findViewById(R.id.psdk_ll_identity_layout);
        identityLayout.setVisibility(View.GONE);
        identityTailLayout = (PLL) contentView.findViewById(R.id.psdk_ll_identity_tail_layout);
        identityTailLayout.setVisibility(View.GONE);
        fullPicLayout = (PLL) contentView.findViewById(R.id.psdk_ll_full_pic);
        fullPicLayout.setVisibility(View.GONE);
        realNameView = (TextView) contentView.findViewById(R.id.psdk_tv_realname);
        //身份证初审
        phoneInput = (EditText) contentView.findViewById(R.id.psdk_et_phone_num);
        phoneClearIcon = (ImageView) contentView.findViewById(R.id.psdk_phone_clear);
        phoneClearIcon.setOnClickListener(this);
        uploadTextView = (TextView) contentView.findViewById(R.id.psdk_click_upload_tv);
        uploadTextView.setOnClickListener(this);
        identityPicView = (PDV) contentView.findViewById(R.id.psdk_iv_identity_pic);
        identityPicView.setOnClickListener(this);
        fullPicView = (PDV) contentView.findViewById(R.id.psdk_iv_full_pic);
        fullPicView.setOnClickListener(this);

        uploadHelper = new AvatarEditor(activity, this, this, contentView, null);
        // Points the upload helper at the inline identity picture view.
        uploadHelper.avatarView = identityPicView;
        uploadHelper.setupInput(true);

        submitCheckView = (TextView) contentView.findViewById(R.id.psdk_tv_submit_check);
        submitCheckView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text re-runs the enable check; clearing the field leaves the
                // button state as it was.
                if (s.length() > 0) {
                    refreshPhoneSubmit();
                }
                setPhoneClearVisible(s.length() > 0);
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field is focused and holds text. INVISIBLE
                // keeps its layout space, so the input does not shift.
                if (hasFocus) {
                    setPhoneClearVisible(!StringUtils.isEmpty(phoneInput.getText().toString()));
                } else {
                    setPhoneClearVisible(false);
                }
            }
        });
        //尾号认证
        tailRealNameView = (TextView) contentView.findViewById(R.id.psdk_tv_tail_real_name);
        tailIdentityInput = (EditText) contentView.findViewById(R.id.psdk_et_tail_identity_card);
        tailIdentityClearIcon = (ImageView) contentView.findViewById(R.id.psdk_tail_identity_clear);
        tailIdentityClearIcon.setOnClickListener(this);
        tailIdentityTips = (TextView) contentView.findViewById(R.id.psdk_tv_tail_identity_tips);
        tailTopTips = (TextView) contentView.findViewById(R.id.psdk_tv_tail_top_tips);
        tailSubmitButton = (TextView) contentView.findViewById(R.id.psdk_tv_tail_submit);
        tailSubmitButton.setOnClickListener(this);
        tailIdentityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only at exactly the required length. With idSuffixLength 8, seven or
                // nine characters disable the button.
                tailSubmitButton.setEnabled(s.length() == idSuffixLength);
                setTailClearVisible(s.length() > 0);
            }
        });
        tailIdentityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setTailClearVisible(!StringUtils.isEmpty(tailIdentityInput.getText().toString()));
                } else {
                    setTailClearVisible(false);
                }
            }
        });

    }

    /**
     * The phone is checked before the picture, so a bad phone is reported even when no picture was
     * uploaded.
     */
    private void submitPhone() {
        String phone = phoneInput.getText().toString();
        if (!NetworkUtils.isValidPhone("86", phone)) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_phone_num);
            return;
        }
        if (!hasPic) {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_upload_pic);
            return;
        }
        KeyboardUtils.hideSoftInput(phoneInput);
        activity.showLoadingDefault(null);
        // Every callback dismisses the loading indicator that was shown just above.
        YouthApi.checkRealName2(processId, phone, "86", picUrl, new ApiCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                activity.dismissLoading();
                // The success message is shown as a dialog, and the activity closes only when that
                // dialog is dismissed.
                DialogHelper.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                });
            }

            @Override
            public void onError(String code, String reason) {
                activity.dismissLoading();
                // Server rejections keep the page open so the user can correct the input and
                // resubmit.
                DialogHelper.showErrorDialog(activity, reason, null);
            }

            @Override
            public void onFailure(Object error) {
                activity.dismissLoading();
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_net_err);
            }
        });
    }

    /**
     * Requires exactly idSuffixLength characters: all but the last must be digits, and the last
     * may be a digit or x in either case. With length 8, "1234567X" passes, while "123456XX" and
     * "1234567" fail.
     */
    private void submitTailIdentity() {
        String num = tailIdentityInput.getText().toString();
        if (!StringUtils.isEmpty(num) && num.length() == idSuffixLength) {
            // Takes the first idSuffixLength minus one characters.
            String end8 = num.substring(0, idSuffixLength - 1);
            if (!StringUtils.isDigits(end8)) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
                return;
            }
            String endX = num.substring(idSuffixLength - 1, idSuffixLength);
            if (!StringUtils.isDigits(endX) && !"x".equalsIgnoreCase(endX)) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
            } else {
                KeyboardUtils.hideSoftInput(tailIdentityInput);
                submitTailIdentityRequest(num);
            }
        } else {
            ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_please_enter_corrent_tail_identity);
        }
    }

    private void submitTailIdentityRequest(String num) {
        activity.showLoadingDefault(null);
        YouthApi.verifyIdentityTailNum2(processId, num, new ApiCallback<String>() {
            @Override
            public void onSuccess(String token) {
                activity.dismissLoading();
                // The token returned by the server is passed on to the youth_model_set route with
                // type 4. This activity is then finished, so back does not return to the appeal
                // form.
                QYIntent intent = new QYIntent("iqiyi://router/youth_model_set");
                intent.withParams("type", 4);
                intent.withParams("token", token);
                ActivityRouter.getInstance().start(activity, intent);
                activity.finish();
            }

            @Override
            public void onError(String code, String reason) {
                activity.dismissLoading();
                DialogHelper.showErrorDialog(activity, reason, null);
            }

            @Override
            public void onFailure(Object error) {
                activity.dismissLoading();
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_net_err);
            }

        });
    }

    private void readPageData() {
        Object params = activity.getPageData();
        // Bundle.getInt returns 0 for a missing key, so absent data falls through to the default
        // form.
        if (params instanceof Bundle) {
            Bundle bundle = (Bundle) params;
            pageType = bundle.getInt("youth_page_type");
            String pageDataStr = bundle.getString("youth_json_data");
            if (!StringUtils.isEmpty(pageDataStr)) {
                try {
                    // Malformed JSON is only logged and pageData stays null. The bind methods then
                    // skip the data but still show their layout.
                    pageData = new JSONObject(pageDataStr);
                } catch (JSONException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
    }

    private void setTailClearVisible(boolean isVisible) {
        if (isVisible) {
            tailIdentityClearIcon.setVisibility(View.VISIBLE);
        } else {
            tailIdentityClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setPhoneClearVisible(boolean isVisible) {
        if (isVisible) {
            phoneClearIcon.setVisibility(View.VISIBLE);
        } else {
            phoneClearIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * idSuffixLength drives both the tips text and the length check on the suffix input.
     */
    private void bindTailPage(JSONObject params) {
        if (params != null) {
            realName = JsonUtils.getString(params, "real_name");
            processId = JsonUtils.getString(params, "process_id");
            String topTips = JsonUtils.getString(params, "msg");
            idSuffixLength = JsonUtils.getInt(params, "id_no_suffix_len");
            tailIdentityTips.setText(getString(R.string.psdk_youth_identity_card_id_tail8, idSuffixLength));
            if (!StringUtils.isEmpty(topTips)) {
                tailTopTips.setText(topTips);
            }
            // Sets both name views, so the name is right whichever layout is visible.
            showRealName();
        }
        showTailLayout();
    }

    /**
     * Same as the default form, except the upload label already reads as a re-upload.
     */
    private void bindReuploadPage(JSONObject params) {
        if (params != null) {
            realName = JsonUtils.getString(params, "real_name");
            processId = JsonUtils.getString(params, "process_id");
            showRealName();
            uploadTextView.setText(R.string.psdk_upload_again);
        }
        showIdentityLayout();
    }

    private void showIdentityLayout() {
        identityTailLayout.setVisibility(View.GONE);
        identityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until a picture exists, so tapping the placeholder opens no empty preview.
     */
    private void showFullPic() {
        if (!hasPic) {
            return;
        }
        showingFullPic = true;
        fullPicLayout.setVisibility(View.VISIBLE);
        fullPicView.setImageURI(picUrl);
    }

    private void showTailLayout() {
        identityTailLayout.setVisibility(View.VISIBLE);
        identityLayout.setVisibility(View.GONE);
    }

    /**
     * 0 is the default photo form, 1 is the re-upload form, 2 is the ID-suffix form, and any other
     * value closes the activity.
     */
    private void dispatchPageType(int pageType, JSONObject params) {
        switch (pageType) {
            case 0:
                bindDefaultPage(params);
                break;
            case 1:
                bindReuploadPage(params);
                break;
            case 2:
                bindTailPage(params);
                break;
            default:
                LogUtils2.log("PsdkYouthAppealPage--->", "none of useful pageType");
                activity.finish();
                break;
        }
    }

    private void bindDefaultPage(JSONObject params) {
        if (params != null) {
            realName = JsonUtils.getString(params, "real_name");
            processId = JsonUtils.getString(params, "process_id");
            showRealName();
        }
        showIdentityLayout();
    }

    @Override
    public void onNickSaved(String picUrl) {
        if (!StringUtils.isEmpty(picUrl)) {
            this.picUrl = picUrl;
            hasPic = true;
            identityPicView.setImageURI(picUrl);
            refreshPhoneSubmit();
            uploadTextView.setText(R.string.psdk_upload_again);
        }
    }

    @Override
    public void onIconSaved(String icon) {

    }

    @Override
    public void updateSaveButton() {

    }

    @Override
    public void showSaving() {
        // Shows and hides loading around the helper's save.
        activity.showLoadingText(null, false);
    }

    @Override
    public void onSaveFinished() {
        activity.dismissLoading();
    }

    @Override
    public void onInputChanged(String input) {

    }


    /**
     * Back closes an open preview first and is consumed. Otherwise the upload helper decides
     * whether back is consumed, and other keys go to the base page.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (showingFullPic && keyCode == KeyEvent.KEYCODE_BACK) {
            hideFullPic();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return uploadHelper.onBackPressed();
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the base page first, then to the upload helper.
        uploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Routes each clicked view by id; the tracking call runs after every click, whether
        // matched or not.
        int id = v.getId();
        if (id == R.id.psdk_phone_clear) {
            phoneInput.setText(null);
        } else if (id == R.id.psdk_click_upload_tv) {
            uploadHelper.showPopupMenu();
        } else if (id == R.id.psdk_tv_submit_check) {
            submitPhone();
        } else if (id == R.id.psdk_tail_identity_clear) {
            tailIdentityInput.setText(null);
        } else if (id == R.id.psdk_tv_tail_submit) {
            submitTailIdentity();
        } else if (id == R.id.psdk_iv_identity_pic) {
            showFullPic();
        } else if (id == R.id.psdk_iv_full_pic) {
            hideFullPic();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the upload helper discard its temporary image once the views are gone.
        uploadHelper.clearTempImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_layout_youth_appeal;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readPageData();
        initViews(view);
        dispatchPageType(pageType, pageData);
    }
}
