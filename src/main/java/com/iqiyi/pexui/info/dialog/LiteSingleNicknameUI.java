/*
 * Shows a half-screen page where the user types a nickname and saves it through
 * AccountApi.updateInfo, then updates the cached user and leaves the flow. Arguments built by
 * newInstance are read in onCreate and decide whether a repeated nickname is prefilled and whether
 * the page runs in upgrade mode, which also picks the pingback page source. createView inflates
 * the layout, wires the close, save, edit and delete views into a NameInputHelper, restores the
 * draft kept in LoginManager's page token and finally applies the repeated nickname. Each text
 * change runs through onInputChanged to updateSaveButton, which stores the draft and enables
 * saving only for non-empty input. The result string of the save request picks between finishing,
 * an already-used hint with a suggested name, an error dialog or a toast.
 */
package com.iqiyi.pexui.info.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteBaseFragment;

import account.ui.helper2.NameInputHelper;

import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class LiteSingleNicknameUI extends LiteBaseFragment implements EditInfoView {
    private ImageView closeButton;
    private TextView saveButton;
    private NameInputHelper editHelper;
    private View contentView;
    private TextView upgradeSecTitle;
    private TextView titleView;
    /**
     * Nickname passed in through the arguments; it is only filled in when infoFromRepeat is also
     * true.
     */
    private String repeatNickName;
    private boolean infoFromRepeat;
    /**
     * Set in onCreate and used in onDestroy to report how many whole seconds the page stayed
     * alive.
     */
    private long startTime = 0;
    /**
     * Chooses the page source string, the title fallback, the visible upgrade subtitle, and
     * whether closing clears the session instead of opening the default info page.
     */
    private boolean isUpgrade = false;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String name = editHelper.editText.getText().toString();
            boolean legal = true;
            // Checked only on click: the length from NetworkUtils.getLength must lie in 4..32
            // inclusive, so 3 is rejected with a toast and no request is sent, while 4 and 32
            // pass.
            int length = NetworkUtils.getLength(name);
            if (length < 4 || length > 32) {
                ToastUtils.show(activity, R.string.psdk_half_info_nickname_must_be_legal);
                legal = false;
            }
            if (!legal) {
                return;
            }

            // Disables the save button and shows a loading dialog; each callback path that runs
            // while the fragment is attached calls onSaveFinished to undo this.
            showSaving();
            Pingback2.sendPassportPingback("click_confirm", getPageSource());
            // Only the nickname is sent; the other five profile fields are passed as empty
            // strings.
            AccountApi.updateInfo(name, "", "", "", "", "",
                    new ResponseCallback<String>() {
                        @Override
                        public void onSuccess2(String result) {
                            // The callback can arrive after the fragment has been removed, so it
                            // returns before touching views or the activity.
                            if (!isAdded()) {
                                return;
                            }
                            onSaveFinished();

                            if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                                editHelper.setSaved(true);
                                UserInfo userInfo = PassportFacade.getCurrentUser();
                                // The cached user's login response name is overwritten with the
                                // submitted name and written back through PassportFacade.
                                userInfo.getLoginResponse().uname = name;
                                PassportFacade.updateUserInfo(userInfo);

                                ToastUtils.show(activity, R.string.psdk_half_info_save_success);
                                Pingback2.sendPassportPingback("click_confirm_success", getPageSource());
                                finishAfterSave();
                            } else if ("P00600".equals(result)) {
                                editHelper.alreadyUsedView.setVisibility(View.VISIBLE);
                                editHelper.alreadyUsedView.setText(R
                                        .string.psdk_half_info_name_already_used);
                                showRecommendedNickname();
                            } else if (result != null && result.startsWith("P00181")) {
                                // The text after the first '#' goes into the dialog: for
                                // "P00181#abc" the index is 6 and "abc" is shown; with no '#'
                                // indexOf gives -1 and the whole result string is shown.
                                int index = result.indexOf("#");
                                DialogHelper.showDismissibleErrorDialog(activity,
                                        result.substring(index + 1), null);
                            } else if (TextUtils.isEmpty(result)) {
                                ToastUtils.show(activity, R.string.psdk_half_info_save_failed);
                            } else {
                                // Any other non-empty result is shown to the user as the toast
                                // text itself.
                                ToastUtils.show(activity, result);
                            }
                        }

                        @Override
                        public void onFailure(Object data) {
                            if (!isAdded()) {
                                return;
                            }
                            // A transport failure only restores the button and shows a generic
                            // network toast; the typed name stays in place for a retry.
                            onSaveFinished();
                            ToastUtils.show(activity, R.string.psdk_tips_network_fail_and_try);
                        }
                    });
            // Sent once updateInfo returns, whichever callback later runs.
            Pingback2.sendPassportPingback("psprt_nkname_ok", getPageSource());
        }
    };

    private View inflateContentView() {
        // The ids looked up in createView are used without null checks, so both layouts are
        // expected to contain them.
        return View.inflate(activity, activity.isLandscape() ? R.layout.psdk_half_info_single_nickname_land : R.layout.psdk_half_info_single_nickname, null);
    }

    private String getPageSource() {
        return isUpgrade ? "profile_edit_upgrade" : "profile_edit_customize";
    }

    private void fillRepeatNickName() {
        // Runs at the end of createView, so a repeated nickname overrides any draft restored from
        // the page token.
        if (!StringUtils.isEmpty(repeatNickName) && infoFromRepeat) {
            EditText editText = contentView.findViewById(R.id.psdk_half_info_edit_name);
            TextView alreadyUsedView = contentView.findViewById(R.id.psdk_half_info_nickname_already_used);
            if (null != editText) {
                editText.setText(repeatNickName);
                alreadyUsedView.setVisibility(View.VISIBLE);
                alreadyUsedView.setText(R.string.psdk_half_info_name_already_used);
            }
            // When the repeated nickname equals the session bind token, the hint switches to the
            // recommended-by-back text; the token is then cleared and infoFromRepeat reset so the
            // fill happens once per fragment instance.
            if (repeatNickName.equals(UserSession.getInstance().getBindToken())){
                alreadyUsedView.setText(R.string.psdk_half_info_name_recommend_by_back);
            }
            UserSession.getInstance().setBindToken("");
            infoFromRepeat = false;
        }
    }

    private void applyTopMargin(TextView view) {
        if (view != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            // 50dp is converted to pixels for the current density; the cast assumes the save
            // button sits in a LinearLayout.
            layoutParams.topMargin = StringUtils.dpToPxInContext(getContext(), 50);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * The top title view is hidden and the centred one shown; an empty title falls back to the
     * default guide string, which upgrade mode replaces with its own text.
     */
    private void setTitleText(String title) {
        contentView.findViewById(R.id.psdk_half_info_title).setVisibility(View.GONE);
        TextView middle = contentView.findViewById(R.id.psdk_half_info_title_middle);
        if (middle != null) {
            middle.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(title)) {
                middle.setText(title);
            } else {
                middle.setText(R.string.psdk_change_info_guide_nick_title_new);
                if (isUpgrade) {
                    // 昵称升级
                    middle.setText("昵称升级");
                }
            }
        }
    }

    /**
     * Clears the nickname preference flag and the session login message, then SMS logins and
     * upgrade mode clear the session while every other case just exits the page.
     */
    private void finishAfterSave() {
        PassportPrefs.setNick(false);
        UserSession.getInstance().setLoginMessage("");
        if (LoginManager.getInstance().isSmsLogin() || isUpgrade) {
            clearSession();
        } else {
            exitPage();
        }
    }

    /**
     * The bundle keys must match those read in onCreate; isSetSlogan is stored under
     * INFO_FROM_REPEAT.
     */
    public static LiteSingleNicknameUI newInstance(String nickName, boolean isSetSlogan, boolean isUpgrade) {
        Bundle bundle = new Bundle();
        bundle.putString("REPEAT_NICK_NAME", nickName);
        bundle.putBoolean("INFO_FROM_REPEAT", isSetSlogan);
        bundle.putBoolean("psdk_key_lite_jump_upgrade_nick_name", isUpgrade);
        LiteSingleNicknameUI fragment = new LiteSingleNicknameUI();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shared by the close button and the back key. Upgrade mode clears the session; once the name
     * is saved or a request is sending the page exits; otherwise onNextPageLaunched runs and the
     * default info page opens with 201. The login message is cleared in every case.
     */
    private void handleClose() {
        if (isUpgrade) {
            clearSession();
        } else if (editHelper.isSaved() || UserSession.getInstance().isSending()) {
            exitPage();
        } else {
            onNextPageLaunched();
            LiteInfoDefaultUI.launch(activity, 201);
        }
        UserSession.getInstance().setLoginMessage("");
    }

    /**
     * No arguments are set, so onCreate keeps the defaults: no repeated nickname and no upgrade
     * mode.
     */
    public static void showDefault(LiteAccountActivity activity) {
        LiteSingleNicknameUI ui = new LiteSingleNicknameUI();
        ui.showFragment(activity, "LiteSingleNicknameUI");
    }

    public static void showWithNickname(LiteAccountActivity activity, String nickName, boolean isSetSlogan) {
        LiteSingleNicknameUI ui = LiteSingleNicknameUI.newInstance(nickName, isSetSlogan, false);
        ui.showFragment(activity, "LiteSingleNicknameUI");
    }

    /**
     * Passes an empty nickname and false, so fillRepeatNickName never prefills in this mode.
     */
    public static void showForUpgrade(LiteAccountActivity activity, boolean isUpgrade) {
        LiteSingleNicknameUI ui = LiteSingleNicknameUI.newInstance("", false, isUpgrade);
        ui.showFragment(activity, "LiteSingleNicknameUI");
    }

    private void showRecommendedNickname() {
        // The session bind token serves as the suggested name; it is cleared afterwards in both
        // branches so a second conflict does not offer the same value, and the seat
        // nickname_repeat_2 or nickname_repeat_1 records whether a suggestion was shown.
        String recommendNickname = UserSession.getInstance().getBindToken();
        if (!StringUtils.isEmpty(recommendNickname) && editHelper.editText != null) {
            editHelper.editText.setText(recommendNickname);
            editHelper.alreadyUsedView.setVisibility(View.VISIBLE);
            editHelper.alreadyUsedView.setText(R.string.psdk_half_info_name_recommend_by_back);
            Pingback2.sendEmbedPingbackWithSeat(getPageSource(), "nickname_repeat_2");
        } else {
            Pingback2.sendEmbedPingbackWithSeat(getPageSource(), "nickname_repeat_1");
        }
        UserSession.getInstance().setBindToken("");
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        contentView = inflateContentView();
        UserSession.getInstance().setReasonText("nickname");

        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title_middle);

        // The title is read from the activity intent, not from the fragment arguments.
        String title = StringUtils.getStringExtraSafe(activity.getIntent(), "title");
        setTitleText(title);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        StringUtils.setThemeImage(closeButton, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon);

        saveButton = contentView.findViewById(R.id.psdk_half_info_save);
        applyTopMargin(saveButton);
        saveButton.setOnClickListener(saveClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiteSingleNicknameUI.this.handleClose();
                Pingback2.sendPassportPingback("click_close", getPageSource());
            }
        });

        // The views are assigned to the helper before initViews is called, and editText must be
        // set before the page token restore below.
        editHelper = new NameInputHelper(activity, this);
        editHelper.countView = contentView.findViewById(R.id.psdk_half_info_edit_count);
        editHelper.deleteButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_edit_delete);
        StringUtils.setThemeImage(editHelper.deleteButton, com.iqiyi.psdk.baseui.R.drawable.psdk_close_gray_icon_dark, com.iqiyi.psdk.baseui.R.drawable.psdk_close_gray_icon);
        editHelper.alreadyUsedView = (TextView) contentView.findViewById(R.id.psdk_half_info_nickname_already_used);

        editHelper.editText = (EditText) contentView.findViewById(R.id.psdk_half_info_edit_name);
        // Restores the draft stored by updateSaveButton and places the cursor at its end.
        if (!StringUtils.isEmpty(LoginManager.getInstance().getPageToken())){
            editHelper.editText.setText(LoginManager.getInstance().getPageToken());
            editHelper.editText.setSelection(editHelper.editText.length());
        }
        editHelper.initViews();
        editHelper.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPingback("click_nick_edit", "nick_edit", getPageSource());
            }
        });
        editHelper.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editHelper.editText.setText("");
                editHelper.deleteButton.setVisibility(View.INVISIBLE);
            }
        });

        upgradeSecTitle = (TextView) contentView.findViewById(R.id.psdk_lite_nick_upgrade_sec_title);
        // The subtitle appears only in upgrade mode and shows the session login message when one
        // exists, otherwise keeping the layout's text.
        if (null != upgradeSecTitle && isUpgrade) {
            upgradeSecTitle.setVisibility(View.VISIBLE);
            String secMessage = UserSession.getInstance().getLoginMessage();
            if (!StringUtils.isEmpty(secMessage)) {
                upgradeSecTitle.setText(secMessage);
            }
        }

        Pingback2.sendSimplePingback(getPageSource());
        Pingback2.sendEmbedPingbackWithSeat(getPageSource(),"nick_edit");

        fillRepeatNickName();
        return wrapContentView(contentView);
    }

    @Override
    public void showSaving() {
        saveButton.setEnabled(false);
        activity.showLoadingDefault(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void onSaveFinished() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intent = getArguments();
        if (intent != null) {
            repeatNickName = intent.getString("REPEAT_NICK_NAME");
            infoFromRepeat = intent.getBoolean("INFO_FROM_REPEAT", false);
            isUpgrade = intent.getBoolean("psdk_key_lite_jump_upgrade_nick_name", false);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long time1 = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so a lifetime of 2,999 ms is reported as 2.
        long time = (time1 - startTime) / 1000;
        LogUtils2.log("LiteSingleNicknameUI", time + "");
        String pageSource = getPageSource();
        Pingback2.sendEmbedPingbackWithRtime(pageSource, time + "");
    }

    @Override
    public void onInputChanged(String input) {
        updateSaveButton();
    }

    @Override
    protected void handleBack() {
        handleClose();
    }

    @Override
    public void onIconSaved(String icon) {

    }

    @Override
    public void onNickSaved(String content) {

    }

    @Override
    public void updateSaveButton() {
        // Every input change stores the current text as the LoginManager page token, which
        // createView restores; an empty name disables save, while the length limits are only
        // checked on click.
        String name = editHelper.editText.getText().toString();
        LoginManager.getInstance().setPageToken(name);
        saveButton.setEnabled(!TextUtils.isEmpty(name));
    }

    @Override
    public void onCancel() {

    }
}
