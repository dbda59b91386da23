/*
 * Half-screen fragment where the user sets a nickname beside an avatar, and sees a prompt when the
 * last nickname was already taken. Arguments from newInstance, or saved state after recreation,
 * supply the avatar URL, a repeated nickname and a repeat flag. createView inflates the layout for
 * the current orientation, wires a NameInputHelper to the edit text, and restores the draft text
 * stored as the LoginManager page token. The confirm click checks the length and calls
 * AccountApi.updateInfo, whose result either updates the stored user or shows a per-code error.
 * Leaving without saving opens LiteInfoDefaultUI, and the UserSession bind token serves as a
 * recommended nickname that is used once.
 */
package com.iqiyi.pexui.info.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pexui.editinfo.AvatarEditor;
import com.iqiyi.pexui.editinfo.EditInfoUtils;
import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteBaseFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.KeyboardUtils;
import account.ui.helper.PbUiHelper;
import account.ui.helper2.NameInputHelper;

import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.ThemedDraweeView;

public class LiteEditInfoUINew extends LiteBaseFragment implements EditInfoView {
    public static final String TAG = "LiteEditInfoUINew";
    private static final String KEY_URL = "lite_key_url";
    private static final String KEY_SAVED = "icon_saved";
    private static final String REPEAT_NICK_NAME = "REPEAT_NICK_NAME";
    private static final String INFO_FROM_REPEAT = "INFO_FROM_REPEAT";

    private NameInputHelper holder;
    /**
     * Avatar URL from the arguments or saved state. updateSaveButton overwrites it with
     * VipInfoUtils.getUserAvatar, and exitOrShowDefault passes it on to LiteInfoDefaultUI.
     */
    private String iconUrl;
    private String repeatNickName;
    private boolean infoFromRepeat;
    /**
     * Gates the save button together with non-empty text. It becomes true when createView finds a
     * non-empty iconUrl, in showRepeatNickname, or in onNickSaved. Only saved state carries it, so
     * a fresh fragment starts with false.
     */
    private boolean iconSaved;
    private ThemedDraweeView avatarView;
    protected View contentView;
    protected View saveButton;
    /**
     * Set in onCreate and read in onDestroy to report how many seconds the page was open.
     */
    private long startTime = 0;


    /**
     * Chooses the landscape or portrait layout. The view is inflated without a parent, and
     * createView later attaches it through wrapContentView.
     */
    protected View createContentView() {
        int resId;
        if (activity.isLandscape()) {
            resId = R.layout.psdk_half_info_name_and_avater_land;
        } else {
            resId = R.layout.psdk_half_info_name_and_avater;
        }
        View contentView = View.inflate(activity, resId, null);

        return contentView;
    }
    @Override
    public void showSaving() {
        // Disabling the button blocks a second request while one is in flight. Both updateInfo
        // callbacks call onSaveFinished to enable it again.
        saveButton.setEnabled(false);
        activity.showLoadingDefault(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void onSaveFinished() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }

    @Override
    public void onIconSaved(String icon) {

    }

    /**
     * Sends one page pingback and two seat pingbacks each time createView runs.
     */
    protected void bindStatistics() {
        Pingback2.sendEmbedPingback(getPageName());
        Pingback2.sendEmbedPingbackWithSeat(getPageName(), "pic_edit");
        Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nick_edit");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment reads its arguments, and a recreated one reads saved state, which also
        // restores iconSaved.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                iconUrl = bundle.getString(KEY_URL);
                repeatNickName = bundle.getString(REPEAT_NICK_NAME);
                infoFromRepeat = bundle.getBoolean(INFO_FROM_REPEAT, false);
            }
        } else {
            iconUrl = savedInstanceState.getString(KEY_URL);
            iconSaved = savedInstanceState.getBoolean(KEY_SAVED);
            repeatNickName = savedInstanceState.getString(REPEAT_NICK_NAME);
            infoFromRepeat = savedInstanceState.getBoolean(INFO_FROM_REPEAT, false);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Integer division truncates, so 2500 ms on the page reports "2".
        long time = (System.currentTimeMillis() - startTime) / 1000;
        LogUtils2.log(TAG, time + "");
        Pingback2.sendEmbedPingbackWithRtime(getPageName(), time + "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the temporary avatar images named by AvatarEditor.TEMP_IMAGE_NAME when the view
        // goes away.
        EditInfoUtils.clearTempFiles(activity, AvatarEditor.TEMP_IMAGE_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back.
        outState.putString(KEY_URL, iconUrl);
        outState.putBoolean(KEY_SAVED, iconSaved);
        outState.putString(REPEAT_NICK_NAME, repeatNickName);
        outState.putString(REPEAT_NICK_NAME, repeatNickName);
        outState.putBoolean(INFO_FROM_REPEAT, infoFromRepeat);
    }

    @Override
    public void onInputChanged(String text) {
        // The save button state is recomputed on every text change.
        updateSaveButton();
    }

    @Override
    protected void handleBack() {
        // Back behaves the same as the close button.
        exitOrShowDefault();
    }

    @Override
    public void updateSaveButton() {
        // The text is stored as the LoginManager page token so createView can put the draft back
        // when the view is built again.
        String text = holder.editText.getText().toString();
        LoginManager.getInstance().setPageToken(text);
        iconUrl = VipInfoUtils.getUserAvatar();

        // Example: with iconSaved true, "abc" enables the button and "" disables it. The 4..32
        // length rule is checked only on confirm.
        saveButton.setEnabled(iconSaved && !TextUtils.isEmpty(text));
    }

    @Override
    public void onNickSaved(String nickname) {
        // Marks the avatar as saved so the button can enable, and passes false to
        // PassportPrefs.setIcon.
        iconSaved = true;
        PassportPrefs.setIcon(false);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Validates the nickname and submits it. SensorsDataAutoTrackHelper.trackViewOnClick runs
     * before each return, so both the rejected path and the submit path record the click.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            Pingback2.sendPsprtPingback("click_confirm", getPageName());
            boolean canSave = true;
            final String nickname = holder.editText.getText().toString();
            int len = NetworkUtils.getStringLength(nickname);
            // nickname length must be within 4..32
            if (len < 4 || len > 32) {
                // When the length is out of range, a toast is shown and no request is sent.
                canSave = false;
                ToastUtils.showToast(activity, R.string.psdk_half_info_nickname_must_be_legal);
            }

            if (!canSave) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The keyboard is hidden before the loading dialog appears.
            KeyboardUtils.hideSoftInputFromEdit(activity, holder.editText);
            showSaving();

            // Only the nickname is sent, and the other five fields are passed as empty strings.
            AccountApi.updateInfo(nickname, "", "", "", "", "", new ResponseCallback<String>() {
                @Override
                public void onFailure(Object e) {
                    // The callback can arrive after the fragment is detached; the UI is then left
                    // alone because activity and views may be gone.
                    if (!isAdded()) {
                        return;
                    }
                    onSaveFinished();
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }

                @Override
                public void onSuccess2(String result) {
                    if (!isAdded()) {
                        return;
                    }
                    onSaveFinished();
                    // Any result other than exactly "success" is a failure and returns early after
                    // showing something.
                    if (StringUtils.isEmpty(result) || !"success".equals(result)) {
                        if(result != null && result.startsWith("P00181")){
                            // Example: "P00181#text" shows "text" in the dialog. With no '#',
                            // indexOf gives -1 and substring(0) shows the whole result. Dismissing
                            // the dialog leaves the page.
                            int separator = result.indexOf("#");
                            String msg = result.substring(separator+1);
                            DialogHelper.showDismissibleErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    exitPage();
                                }
                            });
                        } else if ("P00600".equals(result)) {
                            // "P00600" shows the already-used label and may replace the text with
                            // the recommended name.
                            holder.alreadyUsedView.setVisibility(View.VISIBLE);
                            holder.alreadyUsedView.setText(R.string.psdk_half_info_name_already_used);
                            Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nickname_repeat");
                            fillRecommendedName();
                        } else if (StringUtils.isEmpty(result)) {
                            ToastUtils.showToast(activity, R.string.psdk_half_info_save_failed);
                        } else {
                            // Any other non-empty result is shown as a toast as it is.
                            ToastUtils.showToast(activity, result);
                        }
                        return;
                    }
                    // Marks the holder saved, so exitOrShowDefault exits instead of opening the
                    // default page. The new name is written into a copy of the current user, which
                    // is then stored through updateUserInfo.
                    holder.setSaved(true);
                    UserInfo userInfo = PassportFacade.copyCurrentUser();
                    userInfo.getLoginResponse().uname = nickname;
                    PassportFacade.updateUserInfo(userInfo);

                    Pingback2.sendPsprtPingback("click_confirm_success", getPageName());
                    ToastUtils.showToast(activity, R.string.psdk_half_info_save_success);
                    onSaveSuccess();
                }
            });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Runs only in the repeat flow, when both iconUrl and repeatNickName are non-empty. It
     * prefills the taken name, shows the already-used note and counts the avatar as saved. If the
     * name equals the bind token, the note switches to the recommended text. The token is then
     * cleared so later pages do not reuse it.
     */
    private void showRepeatNickname() {
        if (infoFromRepeat && !StringUtils.isEmpty(iconUrl) && !StringUtils.isEmpty(repeatNickName)) {
            EditText nick = contentView.findViewById(R.id.psdk_half_info_edit_name);
            TextView tv = contentView.findViewById(R.id.psdk_half_info_nickname_already_used);
            iconSaved = true;
            if (nick != null) {
                nick.setText(repeatNickName);
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.psdk_half_info_name_already_used);
                Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nickname_repeat");
            }

            if (repeatNickName.equals(UserSession.getInstance().getBindToken())) {
                tv.setText(R.string.psdk_half_info_name_recommend_by_back);
            }
            UserSession.getInstance().setBindToken("");
            if(avatarView != null){
                avatarView.setImageURI(Uri.parse(iconUrl));
            }
        }
    }

    /**
     * Hides the guide title and the change entries, and shows the editing content and the middle
     * title that createView may then fill.
     */
    private void showContentViews() {
        contentView.findViewById(R.id.psdk_half_info_title).setVisibility(View.GONE);
        contentView.findViewById(R.id.psdk_half_change_guide_info).setVisibility(View.GONE);
        contentView.findViewById(R.id.psdk_half_change_wx).setVisibility(View.GONE);
        contentView.findViewById(R.id.psdk_half_change_qq).setVisibility(View.GONE);
        contentView.findViewById(R.id.psdk_half_change_self).setVisibility(View.GONE);
        contentView.findViewById(R.id.psdk_half_info_content).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.psdk_half_info_title_middle).setVisibility(View.VISIBLE);
    }

    /**
     * After a save, passes false to PassportPrefs.setNick. Under SMS login it calls clearSession;
     * otherwise it leaves the page.
     */
    private void onSaveSuccess() {
        PassportPrefs.setNick(false);
        if(LoginManager.getInstance().isSmsLogin()) {
            clearSession();
        }else{
            exitPage();
        }
    }

    /**
     * Packs the three values under the keys onCreate reads.
     */
    public static LiteEditInfoUINew newInstance(String url, String repeatNickName, boolean infoFromRepeat) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(REPEAT_NICK_NAME, repeatNickName);
        bundle.putBoolean(INFO_FROM_REPEAT, infoFromRepeat);
        LiteEditInfoUINew ui = new LiteEditInfoUINew();
        ui.setArguments(bundle);
        return ui;
    }

    /**
     * If nothing was saved and UserSession is not sending, it opens LiteInfoDefaultUI with
     * from=200 and the current iconUrl. Because 200 is not 201, that page's "better" button comes
     * back here. Otherwise it resets the sending flag and exits.
     */
    private void exitOrShowDefault() {
        PbUiHelper.hideKeyboard(activity);
        if (!holder.isSaved() && !UserSession.getInstance().isSending()) {
            onNextPageLaunched();
            LiteInfoDefaultUI.launchWithImage(activity, 200, iconUrl);
        } else {
            UserSession.getInstance().setSending(false);
            exitPage();
        }
    }

    public static void launch(LiteAccountActivity activity, String url) {
        // The empty name and false flag make showRepeatNickname do nothing.
        newInstance(url, "",false).showFragment(activity, TAG);
    }

    public static void launchWithRepeat(LiteAccountActivity activity, String url, String nickName, boolean infoFromRepeat) {
        newInstance(url, nickName, infoFromRepeat).showFragment(activity, TAG);
    }
    /**
     * Puts a non-empty bind token into the edit text as the recommended name. The token is cleared
     * either way, so it is used at most once.
     */
    private void fillRecommendedName() {
        String name = UserSession.getInstance().getBindToken();
        if (!StringUtils.isEmpty(name)) {
            if (holder.editText != null) {
                holder.editText.setText(name);
                holder.alreadyUsedView.setVisibility(View.VISIBLE);
                holder.alreadyUsedView.setText(R.string.psdk_half_info_name_recommend_by_back);
            }
        }
        UserSession.getInstance().setBindToken("");
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        UserSession.getInstance().setReasonText("all");
        contentView = createContentView();
        View title = contentView.findViewById(R.id.psdk_half_info_title_middle);
        // A non-empty "title" extra on the activity intent replaces the layout's middle title.
        String titleString = StringUtils.getStringExtraSafe(activity.getIntent(),
                "title");
        showContentViews();
        if (!TextUtils.isEmpty(titleString)) {
            ((TextView) title).setText(titleString);
        }
        ImageView close = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        StringUtils.setThemeImage(close, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark,
                com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon);
        avatarView = (ThemedDraweeView) contentView.findViewById(R.id.psdk_half_info_avatar);
        saveButton = contentView.findViewById(R.id.psdk_half_info_save);
        EditText nickname = contentView.findViewById(R.id.psdk_half_info_edit_name);
        saveButton.setOnClickListener(confirmClickListener);
        // The button stays disabled until updateSaveButton enables it.
        saveButton.setEnabled(false);
        // NameInputHelper is created first, but initViews runs only after editText, countView,
        // deleteButton and alreadyUsedView are assigned.
        holder = new NameInputHelper(activity, this);

        // A non-empty URL counts as an avatar already set; otherwise the upload placeholder is
        // shown.
        if (!TextUtils.isEmpty(iconUrl)) {
            iconSaved = true;
            avatarView.setImageURI(Uri.parse(iconUrl));
        } else {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // onNextPageLaunched is called before the photo selection page opens with request
                // value 1000.
                onNextPageLaunched();
                LitePhotoSelectUI.start(activity, 1000);
                Pingback2.sendPingbackWithBlock("click_pic_edit", "pic_edit",
                        getPageName());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.countView = (TextView) contentView.findViewById(R.id.psdk_half_info_edit_count);
        holder.deleteButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_edit_delete);
        StringUtils.setThemeImage(holder.deleteButton,
                com.iqiyi.psdk.baseui.R.drawable.psdk_close_gray_icon_dark,
                com.iqiyi.psdk.baseui.R.drawable.psdk_close_gray_icon);
        holder.alreadyUsedView = contentView
                .findViewById(R.id.psdk_half_info_nickname_already_used);
        holder.editText = nickname;

        // Restores the draft kept in the page token and places the cursor after the last
        // character.
        if(!StringUtils.isEmpty(LoginManager.getInstance().getPageToken())){
            holder.editText.setText(LoginManager.getInstance().getPageToken());
            holder.editText.setSelection(holder.editText.length());
        }

        holder.initViews();
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPingbackWithBlock("click_nick_edit", "nick_edit",
                        getPageName());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clearing the text also hides the delete button.
                holder.editText.setText("");
                holder.deleteButton.setVisibility(View.INVISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Pingback2.sendPsprtPingback("click_close", getPageName());
                exitOrShowDefault();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bindStatistics();
        // Runs last so that a repeated nickname replaces any draft restored above and sets
        // iconSaved after the holder is set up.
        showRepeatNickname();
        return wrapContentView(contentView);
    }

    protected String getPageName() {
        return "profile_edit_customize";
    }
}
