/*
 * Nickname and avatar step. When it saves successfully it opens the gender step, and the gender
 * step opens the birthday step. Avatar picking, upload and third-party import are delegated to
 * AvatarEditor. That helper calls back into this fragment through the EditInfoView methods to show
 * or hide the loading view and to update the save button. The save button is enabled only when
 * AvatarEditor reports the upload done and the nickname is not blank. saveNickname then checks the
 * nickname's length and sends only the nickname through saveInfo. The back text asks for
 * confirmation before finishing, unless the helper handles back itself.
 */
package com.iqiyi.pexui.editinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.bean.AuthConfig;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.KeyboardUtils;
import account.ui.helper.PbUiHelper;
import psdk.view.PTB;

/**
 * Acts as the click listener for the avatar, QQ import, WeChat import and save views, all routed
 * through onClick by view id.
 */
public class MultiEditInfoNameIconUI extends MultiEditinfoFragment implements View.OnClickListener,
        EditInfoView {

    /**
     * Created in onCreateView. This fragment assigns its avatarView and nicknameEdit fields before
     * calling initInput.
     */
    private AvatarEditor nickIconHelper;
    private TextView saveButton;

    /**
     * Sends the pingback before validation, so it is also sent for rejected nicknames.
     */
    private void saveNickname() {
        Pingback2.sendPassportPingback("psprt_nkic_ok",getRpage());
        String nickname = nickIconHelper.nicknameEdit.getText().toString();
        //昵称为4-30个字符
        boolean result;
        int length = NetworkUtils.getCharLength(nickname);
        // The length counted by NetworkUtils.getCharLength must lie in 4..30 inclusive. A length
        // of 3 or 31 shows the toast and saves nothing.
        if (length < 4 || length > 30) {
            ToastUtils.show(activity, R.string.psdk_half_info_nickname_must_be_legal);
            result = false;
        } else {
            result = true;
        }
        if (!result) {
            return;
        }
        // Hides the keyboard before the loading view appears.
        KeyboardUtils.hideSoftInput(nickIconHelper.nicknameEdit);
        saveInfo(nickname, "", "");
    }


    private String getRpage(){
        return "psprt_nkic";
    }


    @Override
    public void onNickSaved(String nick) {
        LogUtils2.log("MultiEditInfoNameIconUI--> ", "onUploadSuccess");
    }

    @Override
    public void showSaving() {
        activity.showLoadingDefault(getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void onSaveFinished() {
        activity.dismissLoading();
    }

    @Override
    public void onIconSaved(String icon) {

    }

    /**
     * Sets the nick preference to false and AvatarEditor's static finish-on-back flag to true,
     * then shows the gender step.
     */
    @Override
    protected void onInfoSaved() {
        PassportPrefs.setNick(false);
        AvatarEditor.setFinishOnBack(true);
        activity.showFragment(new MultiEditInfoGenderUI(), "MultiEditInfoGenderUI", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the helper after the fragment's own handling.
        nickIconHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_avatar) {
            // Hides the keyboard first so the avatar menu is not covered by it.
            PbUiHelper.hideKeyboard(activity);
            Pingback2.sendPassportPingback("psprt_icon",getRpage());
            nickIconHelper.showPopupMenu();
        } else if (id == R.id.rl_importqq) {
            Pingback2.sendPassportPingback("psprt_nkic_qq",getRpage());
            nickIconHelper.fetchWxAccessToken();
        } else if (id == R.id.tv_save) {
            saveNickname();
        } else if (id == R.id.rl_importwx) {
            Pingback2.sendPassportPingback("psprt_nkic_wx",getRpage());
            nickIconHelper.loginWithWx();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.psdk_multieditinfo_nameicon, container, false);
        // Passes this fragment twice and the saved state, so the helper can restore what saveState
        // wrote.
        nickIconHelper = new AvatarEditor(activity, this, this, root, savedInstanceState);
        nickIconHelper.avatarView = root.findViewById(R.id.iv_avatar);
        nickIconHelper.nicknameEdit = root.findViewById(R.id.tv_nickname);
        // Runs only after avatarView and nicknameEdit are assigned just above.
        nickIconHelper.initInput();
        nickIconHelper.avatarView.setOnClickListener(this);
        // Tapping the nickname field only sends a pingback. Editing goes through onInputChanged.
        nickIconHelper.nicknameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPassportPingback("psprt_nkname",getRpage());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        PTB ptb = root.findViewById(R.id.phoneTitleLayout);
        ptb.getLeftTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showExitDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        /*
        昵称设置页，第三方授权
         */
        final View qqImportRow = root.findViewById(R.id.rl_importqq);
        final View wechatImportRow = root.findViewById(R.id.rl_importwx);
        saveButton = root.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        // The QQ row gets a listener only when QQ is enabled. Otherwise it is hidden.
        if (AuthConfig.isQqEnabled()) {
            qqImportRow.setOnClickListener(this);
        } else {
            qqImportRow.setVisibility(View.GONE);
        }
        boolean wechatAvailable = false;
        // The WeChat row is shown and clickable only when WeChat is configured and installed on
        // the device.
        if (AuthConfig.isWechatConfigured() && StringUtils.isWeChatInstalled(
                activity)) {
            wechatAvailable = true;
        }
        if (!wechatAvailable)
            wechatImportRow.setVisibility(View.GONE);
        else {
            wechatImportRow.setVisibility(View.VISIBLE);
            wechatImportRow.setOnClickListener(this);
        }
        return root;
    }

    /**
     * Hides the keyboard and removes the helper's temporary image and the temp files named
     * TEMP_IMAGE_NAME when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PbUiHelper.hideKeyboard(activity);
        nickIconHelper.clearTempImage();
        EditInfoUtils.clearTempFiles(activity, AvatarEditor.TEMP_IMAGE_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the helper's state in the same bundle that onCreateView later passes to the new
        // helper.
        nickIconHelper.saveState(outState);
    }

    public void showExitDialog() {
        PbUiHelper.hideKeyboard(activity);
        // If the helper reports it handled back, no dialog is shown.
        if (nickIconHelper.onBackPressed()) {
            return;
        }
        // A null nickname becomes "" so the title format still works.
        String uname = VipInfoUtils.getUserNickname() == null
                ? "" : VipInfoUtils.getUserNickname();
        String title = String.format(getString(R.string.psdk_multieditinfo_exit), uname);
        // The confirming button shows the success toast and finishes the activity. The other
        // button has a null listener.
        ConfirmDialog.createTwoButtonDialog(
                activity, title,
                getString(R.string.psdk_multieditinfo_exit_y),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        ToastUtils.show(activity, R.string.psdk_phone_my_account_reg_success);
                        activity.finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                },
                getString(R.string.psdk_multieditinfo_exit_n),
                null
        );
    }

    @Override
    public void onCancel() {
        LogUtils2.log("MultiEditInfoNameIconUI--> ", "onResultNotOK");
    }

    @Override
    public void onInputChanged(String inputT) {
        updateSaveButton();
    }

    @Override
    public void updateSaveButton() {
        // A nickname of only spaces trims to empty and keeps the button disabled, even after the
        // upload is done.
        saveButton.setEnabled(AvatarEditor.isUploadDone() && !TextUtils.isEmpty(nickIconHelper.nicknameEdit.getText().toString().trim()));
    }
}
