/*
 * Bottom-anchored dialog that edits either the self-introduction (type 1) or the nickname (any
 * other type) and saves it through AccountApi.updateInfo. The constructor inflates the layout,
 * styles the window, wires the views for the chosen type and prefills the input from the current
 * user. Text changes then reach updateSaveButton, either through introWatcher or through the name
 * helper, and the save button is enabled only for non-empty input. The save listener checks the
 * length, shows loading and calls saveInfo. On success, saveInfo's callback writes the new value
 * into a copy of the current user; otherwise it routes each error response to a toast, an error
 * dialog or a nickname suggestion.
 */
package com.iqiyi.pexui.editinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;

import account.ui.helper2.NameInputHelper;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;

import psdk.view.PRL;

public class EditNickSignDialog extends Dialog implements View.OnClickListener, EditInfoView {
    private static final String TAG = "EditNickSignBottomDialog";

    /**
     * 1 selects the self-introduction editor; every other value uses the nickname editor, but only
     * 0 also updates the page token in updateSaveButton.
     */
    private int type = 0;
    /**
     * Limit in NetworkUtils.getTextLength units; the counter shows half of it, 280 / 2 = 140.
     */
    private int maxIntroLength = 280;

    private PBActivity activity;

    private PRL editLayout;
    private PRL selfIntroLayout;

    private TextView saveButton;
    private EditText selfIntroEdit;
    private TextView selfIntroNumTips;
    private NameInputHelper nickHelper;
    /**
     * Nickname prefill that overrides the stored user name once in restoreInput and is then
     * cleared.
     */
    private String initialText;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String content = type == 1 ?
                    selfIntroEdit.getText().toString() :
                    nickHelper.editText.getText().toString();
            int length = NetworkUtils.getTextLength(content);

            // A nickname must measure 4 to 32 by NetworkUtils.getTextLength, and an intro at most
            // maxIntroLength; for example, a nickname measuring 3 or an intro measuring 281 only
            // shows a toast and sends nothing.
            if (type == 1 ?
                    length > maxIntroLength :
                    length < 4 || length > 32) {
                int contentRes = type == 1 ?
                        R.string.psdk_intro_max :
                        R.string.psdk_half_info_nickname_must_be_legal;
                ToastUtils.showToast(activity, contentRes);
                return;
            }

            showSaving();
            String rseat = type == 1 ? "save_sign" : "save_nkname";
            Pingback2.sendPingback(rseat, getEditPage(), getPageName());
            // The field not being edited is passed to saveInfo as an empty string.
            if (type == 1) {
                saveInfo("", content);
            } else {
                saveInfo(content, "");
            }
        }
    };

    private TextWatcher introWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Both branches refresh the counter and the save button; empty text counts as 0
            // without being measured.
            String intro = String.valueOf(charSequence);
            if (StringUtils.isEmpty(intro)) {
                updateCount(selfIntroNumTips, 0);
                updateSaveButton();
            } else {
                int length = NetworkUtils.getTextLength(intro);
                updateCount(selfIntroNumTips, length);
                updateSaveButton();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public EditNickSignDialog(Context context, int themeResId, int type, String defaultText) {
        super(context, themeResId);
        this.type = type;
        initialText = defaultText;
        init(context);
    }

    /**
     * Sends nickName and selfIntro with the other four updateInfo arguments empty; the response
     * string then selects exactly one of the outcomes below, checked in order.
     */
    private void saveInfo(String nickName, String selfIntro) {
        AccountApi.updateInfo(nickName, "", "", "",
                "", selfIntro, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess2(String s) {
                        // A response that arrives after the dialog was dismissed is ignored
                        // entirely.
                        if (!isShowing()) {
                            return;
                        }

                        onSaveFinished();

                        // On "success", the current user is copied, the edited field is set on the
                        // copy, and the copy is passed to PassportFacade.updateUserInfo before the
                        // dialog closes.
                        if (!TextUtils.isEmpty(s) && "success".equals(s)) {
                            UserInfo userInfo = PassportFacade.copyCurrentUser();
                            if (type == 1) {
                                // The self-introduction is stored in the login response's language
                                // field.
                                userInfo.getLoginResponse().language = selfIntro;
                                PassportPrefs.setSelfIntro(false);

                            } else {
                                nickHelper.setSaved(true);
                                userInfo.getLoginResponse().uname = nickName;
                                PassportPrefs.setNick(false);
                            }

                            PassportFacade.updateUserInfo(userInfo);

                            ToastUtils.showToast(activity, R.string.psdk_half_info_save_success);

                            dismissIfShowing();

                        } else if ("P00600".equals(s)) {
                            // This exact code leads to recommendNickname, which may fill in a
                            // suggested name.
                            recommendNickname();
                        } else if (s != null && s.startsWith("P00181")) {
                            // Text after the first '#' is shown, e.g. "P00181#abc" shows "abc";
                            // without a '#', indexOf gives -1 and the whole string is shown.
                            int pos = s.indexOf('#');
                            DialogHelper.showDismissibleErrorDialog(activity, s.substring(pos + 1), null);
                        } else if (TextUtils.isEmpty(s)) {
                            ToastUtils.showToast(activity, R.string.psdk_half_info_save_failed);
                        } else {
                            ToastUtils.showToastText(activity, s);
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        if (!isShowing()) {
                            return;
                        }
                        // On a network failure, the save button is re-evaluated and loading hidden
                        // before the retry toast appears.
                        onSaveFinished();
                        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }

    /**
     * For a nickname, the value held in UserSession's bind token, if any, replaces the input text;
     * a self-intro save only shows the failure toast.
     */
    private void recommendNickname() {
        if (type == 1) {
            ToastUtils.showToast(activity, R.string.psdk_half_info_save_failed);
            return;
        }

        String nickName = UserSession.getInstance().getBindToken();
        if (!StringUtils.isEmpty(nickName) && nickHelper.editText != null) {
            nickHelper.editText.setText(nickName);
            ToastUtils.showToast(activity,
                    R.string.psdk_half_info_name_recommend_by_back);
            Pingback2.sendEmbedPingbackWithSeat(getPageName(),
                    "nkname_repeat_2");
        } else {
            ToastUtils.showToast(activity, R.string.psdk_half_info_name_already_used);
            Pingback2.sendEmbedPingbackWithSeat(getPageName(),
                    "nkname_repeat_1");
        }
        // Cleared in both branches so that a suggestion is used at most once.
        UserSession.getInstance().setBindToken("");
    }

    private void dismissIfShowing() {
        if (!isShowing()) {
            return;
        }
        dismiss();
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.psdk_bottom_edit_nick_sign_layout, null);
        // activity stays null when the context is not a PBActivity; initNickEditor then creates no
        // helper, and showSaving and onSaveFinished call into activity.
        if (context instanceof PBActivity) {
            activity = (PBActivity) context;
        }

        setContentView(view);

        configureWindow();

        initViews(view);

        LogUtils2.log(TAG, "SHOW TYPE : " + type);
    }

    /**
     * Only called during construction, so any watcher that reaches updateSaveButton here changes
     * nothing while the dialog is not yet showing; the save button stays disabled until the input
     * changes after show().
     */
    private void restoreInput() {
        UserInfo userInfo = PassportFacade.getCurrentUser();
        if (type == 1) {
            if (selfIntroEdit != null) {
                if (!StringUtils.isEmpty(userInfo.getLoginResponse().language)) {
                    selfIntroEdit.setText(userInfo.getLoginResponse().language);
                }

                // Focus and keyboard are requested 100 ms later through the view's message queue
                // rather than during construction.
                selfIntroEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusEditText(selfIntroEdit);
                    }
                }, 100L);
            }
        } else {
            if (nickHelper == null || nickHelper.editText == null) {
                return;
            }

            if (!StringUtils.isEmpty(userInfo.getLoginResponse().uname)) {
                nickHelper.editText.setText(userInfo.getLoginResponse().uname);
            }
            // initialText takes precedence over the stored name and is cleared, so it applies only
            // once.
            if (!StringUtils.isEmpty(initialText)) {
                nickHelper.editText.setText(initialText);
                initialText = "";
            }
            nickHelper.editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusEditText(nickHelper.editText);
                }
            }, 100L);
        }
    }

    /**
     * Binds the nickname views to a NameInputHelper that receives this dialog as its EditInfoView.
     */
    private void initNickEditor(View view) {
        if (activity == null) {
            return;
        }

        nickHelper = new NameInputHelper(activity, this);

        nickHelper.countView = view.findViewById(R.id.psdk_edit_nick_count);
        nickHelper.deleteButton = view.findViewById(R.id.psdk_edit_nick_delete);
        nickHelper.textWatcher = null;
        nickHelper.editText = view.findViewById(R.id.psdk_edit_sign_nick_edit_name);

        nickHelper.initViews();

        // Clearing the text also hides the delete button itself.
        nickHelper.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nickHelper.editText.setText("");
                nickHelper.deleteButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The save button starts disabled and is enabled only by updateSaveButton once the input is
     * non-empty.
     */
    private void initViews(View view) {
        TextView cancel = view.findViewById(R.id.edit_sign_nick_cancel);

        saveButton = view.findViewById(R.id.edit_sign_nick_save);

        editLayout = view.findViewById(R.id.edit_sign_nick_edit_layout);

        selfIntroLayout = view.findViewById(R.id.edit_sign_nick_edit_self_intro);

        TextView title = view.findViewById(R.id.edit_sign_nick_title);
        selfIntroEdit = view.findViewById(R.id.psdk_edit_self_intro);
        selfIntroNumTips = view.findViewById(R.id.psdk_tv_self_intro_num_tips);

        if (cancel != null) {
            cancel.setOnClickListener(this);
        }

        if (saveButton != null) {
            saveButton.setOnClickListener(saveClickListener);
            saveButton.setEnabled(false);
        }

        TextView bottomInfo = view.findViewById(R.id.psdk_edit_sign_nick_bottom_info);
        // Type 1 shows only the intro layout, with its counter starting at 0 over half the limit;
        // other types show the nickname layout and a footer built from
        // PassportPrefs.getUpdateTimesLimit(0).
        if (type == 1) {
            bottomInfo.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);

            selfIntroLayout.setVisibility(View.VISIBLE);
            title.setText(R.string.psdk_editinfo_set_intro);
            selfIntroEdit.addTextChangedListener(introWatcher);
            updateCount(selfIntroNumTips, 0);
        } else {
            bottomInfo.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);

            selfIntroLayout.setVisibility(View.GONE);

            initNickEditor(view);

            title.setText(R.string.psdk_editinfo_set_nickname);
            bottomInfo.setText(activity.getString(R.string.psdk_update_limit_info, PassportPrefs.getUpdateTimesLimit(0)));
        }

        // Runs last because it needs selfIntroEdit or nickHelper from the steps above.
        restoreInput();
    }

    /**
     * Anchors the dialog to the bottom at full width with a transparent background; without a
     * window nothing is styled.
     */
    private void configureWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows StringUtils.ceilHalf of the measured length over half the limit, e.g. "x/140" with the
     * default of 280.
     */
    private void updateCount(TextView tv, int length) {
        if (tv == null) {
            return;
        }
        tv.setText(StringUtils.ceilHalf(length)
                + "/" + maxIntroLength / 2);

    }

    /**
     * Makes the field focusable, moves the cursor to the end of the text and shows the keyboard.
     */
    private void focusEditText(EditText editText) {
        if (editText == null) {
            return;
        }

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        if (editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
        StringUtils.showKeyboard(editText);
    }

    @Override
    public void showSaving() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_tips_saving));
    }

    /**
     * Re-evaluates the save button before hiding the loading indicator started in showSaving.
     */
    @Override
    public void onSaveFinished() {
        updateSaveButton();
        activity.dismissLoading();
    }

    @Override
    public void onIconSaved(String icon) {

    }

    @Override
    public void onNickSaved(String nickName) {

    }

    /**
     * Used together with getEditPage as page arguments of the save and suggestion pingbacks.
     */
    public String getPageName() {
        return "profile_edit";
    }

    public String getEditPage() {
        return type == 1 ? "sign_edit" : "nkname_edit";
    }

    /**
     * Only the cancel view is registered with this listener; the save button uses
     * saveClickListener.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_sign_nick_cancel) {
            dismiss();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onInputChanged(String content) {
        updateSaveButton();
    }

    /**
     * Enables saving for any non-empty input and disables it for empty input; does nothing while
     * the dialog is not showing. For type 0, the current nickname text is also passed to
     * LoginManager.setPageToken.
     */
    @Override
    public void updateSaveButton() {
        if (!isShowing()) {
            return;
        }

        String content = type == 1 ?
                selfIntroEdit.getText().toString() :
                nickHelper.editText.getText().toString();

        if (!StringUtils.isEmpty(content)) {
            if (type == 0) {
                LoginManager.getInstance().setPageToken(content);
            }
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }
}
