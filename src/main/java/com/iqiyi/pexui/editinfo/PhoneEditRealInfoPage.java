/*
 * Page for editing either the nickname (editType 1) or the self-intro (any other editType). It
 * shows a live length counter, enables the save button only while the text differs from the
 * starting value, asks before leaving with unsaved text and offers nickname suggestions after a
 * rejected save. onViewCreated reads the mode and starting value from the activity's page data,
 * binds the views for that mode, then calls initTopBar, loadTips and setupTextWatcher. Saving runs
 * saveInput (length check), then saveToServer and requestSave; on "A00000" saveLocalInfo stores
 * the value in the current user and finishPage closes the page. The saved flag, shared by the back
 * key, the exit dialog and finishPage, lets the page close without prompting.
 */
package com.iqiyi.pexui.editinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.NickBean;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.PUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;

import account.ui.helper.PbUiHelper;
import psdk.view.PLL;

public class PhoneEditRealInfoPage extends PUIPage implements View.OnClickListener {
    private EditText editText;
    private TextView countTips;
    private TextView tipsText;
    private ImageView clearButton;
    /**
     * "0" or "1" attached to every pingback; set in onViewCreated from prefs.
     */
    private String statFlag;
    /**
     * Once true, the back key goes to the default handling and checkUnsavedChanges no longer shows
     * the dialog.
     */
    private boolean saved;
    private int editType;//编辑类型 1,昵称 其余,简介
    /**
     * Starting text; isTextChanged compares against it to enable the save button.
     */
    private String importName;
    /**
     * 32 for nickname and 280 for intro, counted with NetworkUtils.getTextLength rather than
     * String.length.
     */
    private int maxLength;
    private PLL recommendLayout;
    private RecyclerView recommendList;
    private String pageTag;

    private void hideKeyboard() {
        PbUiHelper.hideKeyboard(activity);
    }

    /**
     * The cached strategy from prefs is used when present; only when it is empty is it requested
     * from the server.
     */
    private void loadTips() {
        String strategy = PassportPrefs.getEditInfoDes();
        if (StringUtils.isEmpty(strategy)) {
            PassportApiHelper.requestStrategy(new ResponseCallback<String>() {
                @Override
                public void onSuccess2(String data) {
                    showTips(data);
                }

                @Override
                public void onFailure(Object error) {
                    LogUtils2.error("PhoneEditRealInfoPage-->", "tips is null ,so return");
                }
            });
        } else {
            showTips(strategy);
        }
    }

    private void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etText = String.valueOf(s);
                if (StringUtils.isEmpty(etText) && clearButton != null) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else if (clearButton != null) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // When the text is over the limit, truncateText calls setText, which re-enters
                // this watcher with the shorter text; that second pass updates the counter in the
                // else branch.
                int textLength = NetworkUtils.getTextLength(etText);
                if (textLength > maxLength) {
                    if (editType == 1) {
                        ToastUtils.showToast(activity, R.string.psdk_half_info_nickname_within_number);
                        truncateText(etText, 32);
                    } else {
                        ToastUtils.showToast(activity, R.string.psdk_intro_max);
                        truncateText(etText, 280);
                    }
                } else {
                    countTips.setText(textLength + "/" + maxLength);
                }
                // Runs on every change, including truncation and text set by code.
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The listener is added before the starting text is set, so setText in initInputText
        // updates the counter, clear button and save state through the watcher.
        initInputText();
    }

    /**
     * With a starting value, these views are updated by the watcher. Without one they are set by
     * hand here, and the save button stays disabled from initTopBar.
     */
    private void initInputText() {
        if (!TextUtils.isEmpty(importName)) {
            editText.setText(importName);
            editText.setSelection(editText.getText().toString().length());
        } else {
            countTips.setText("0/" + maxLength);
            if (clearButton != null) {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
        editText.requestFocus();
        PbUiHelper.applyWindowStyle(editText, activity);
    }

    private void initTopBar() {
        // Assumes the host is a PhoneAccountActivity; its logo view serves as the back button and
        // its right text view as the save button.
        PhoneAccountActivity pad = (PhoneAccountActivity) activity;
        ImageView back = pad.getLogoView();
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (editType == 1) {
                    Pingback2.sendPingbackWithExtra("back", "top_navigation_bar", "nkname_edit", statFlag);
                } else {
                    Pingback2.sendPingbackWithExtra("back", "top_navigation_bar", "sign_edit", statFlag);
                }
                handleExit();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView save = pad.getRightTextView();
        save.setVisibility(View.VISIBLE);
        save.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Stays disabled until the watcher sees text that differs from importName.
        save.setEnabled(false);
        save.setText(R.string.psdk_phone_my_account_save);
        EditTextStyler.applyTextStyle(save, 2);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (editType == 1) {
                    Pingback2.sendPingbackWithExtra("save_nkname", "top_navigation_bar", "nkname_edit", statFlag);
                } else {
                    Pingback2.sendPingbackWithExtra("save_sign", "top_navigation_bar", "sign_edit", statFlag);
                }
                hideKeyboard();
                saveInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Exact string comparison; when importName is null, any text, even empty, counts as changed.
     */
    private boolean isTextChanged() {
        return !editText.getText().toString().equals(importName);
    }

    private void finishPage() {
        // Set before handleBackKey so that any later back key or exit check does not show the
        // confirm dialog again.
        saved = true;
        activity.handleBackKey();
    }

    /**
     * Drops one char from the end per loop until the weighted length is at most the limit. For
     * example, with limit 32 and text measuring 34, chars are removed from the end until the
     * measure is 32 or less. The caret goes back to its old end, clamped to the new length.
     */
    private void truncateText(String text, int length) {
        int strL = text.length();
        while (NetworkUtils.getTextLength(text) > length) {
            text = text.substring(0, strL - 1);
            strL--;
        }
        int i = editText.getSelectionEnd();
        countTips.setText(NetworkUtils.getTextLength(text) + "/" + maxLength);
        editText.setText(text);
        editText.setSelection(Math.min(i, text.length()));
    }

    private void requestNickRecommend(String nickname) {
        AccountApi.getNickRecommend(nickname, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject json) {
                // The reply can arrive after the page is detached, so views are left alone then.
                if (!isAdded()) {
                    return;
                }
                String code = JsonUtils.getString(json, "code");
                if ("A00000".equals(code)) {
                    JSONArray nicks = JsonUtils.getJSONArray(json, "data");
                    List<NickBean> nickBeans = NickBean.parseList(nicks);
                    // An empty suggestion list leaves the layout hidden.
                    if (nickBeans.size() > 0) {
                        showRecommendList(nickBeans);
                    }
                } else {
                    LogUtils2.log("PhoneEditRealInfoPage-->", "nickRecommend code is " + code);
                }
            }

            @Override
            public void onFailure(Object error) {
                LogUtils2.log("PhoneEditRealInfoPage-->", "nickRecommend onFailed");
            }
        });
    }

    private void handleExit() {
        hideKeyboard();
        checkUnsavedChanges();
    }

    private void showTips(String strategy) {
        try {
            // The strategy is a JSON array: index 0 holds the nickname tip and index 1 the intro
            // tip. Bad JSON is logged and the tip text is left unchanged.
            JSONObject tip = JsonUtils.getJSONObject(new JSONArray(strategy), editType == 1 ? 0 : 1);
            String msg = JsonUtils.getString(tip, "msg");
            if (!StringUtils.isEmpty(msg)) {
                tipsText.setText(msg);
            }
        } catch (JSONException e) {
            LogUtils2.error("PhoneEditRealInfoPage-->", e.getMessage());
        }
    }

    private void updateSaveButton() {
        ((PhoneAccountActivity) activity).getRightTextView().setEnabled(isTextChanged());
    }

    private void showRecommendList(List<NickBean> data) {
        recommendLayout.setVisibility(View.VISIBLE);
        // A new adapter on each call replaces any earlier suggestion list.
        NickRecAdapter adapter = new NickRecAdapter(data, activity);
        adapter.setItemClickListener(new NickRecAdapter.OnNickClickListener() {
            @Override
            public void onItemClick(NickBean nickBean) {
                // setText goes through the watcher, so the length limit still applies.
                if (nickBean != null) {
                    String nick = nickBean.nickname;
                    if (TextUtils.isEmpty(nick)) {
                        return;
                    }
                    editText.setText(nick);
                    editText.setSelection(editText.getText().length());
                    Pingback2.sendPingback(nickBean.rpage, "nick_recommend", pageTag);
                }
            }
        });
        // A wrapping row layout lets the suggestion chips flow onto more lines.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(activity);
        manager.setFlexWrap(FlexWrap.WRAP);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setAlignItems(AlignItems.STRETCH);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        recommendList.setLayoutManager(manager);
        recommendList.setAdapter(adapter);
        // Exposure pingback with a null rpage, sent each time the list is shown.
        Pingback2.sendPingback(null, "nick_recommend", pageTag);
    }

    private void checkUnsavedChanges() {
        if (!isAdded()) {
            return;
        }

        // Compares against the logged-in user's stored value rather than importName, so a draft
        // equal to the stored value exits without a prompt.
        UserInfo u = PassportFacade.getCurrentUser();
        String importName;
        if (editType == 1) {
            importName = u.getLoginResponse().uname;
        } else {
            importName = u.getLoginResponse().language;
        }
        String inputName = editText.getText().toString();
        // Prompts only when the input is non-empty, not yet saved and different from the stored
        // value; empty input always exits directly.
        if (!TextUtils.isEmpty(inputName) && !saved && !inputName.equals(importName)) {
            ConfirmDialog.createTitledDialog(
                    activity,
                    null,
                    getString(R.string.psdk_phone_my_account_is_save),
                    getString(R.string.psdk_phone_my_account_not_save),
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Discard choice: closes the page without saving.
                            saved = true;
                            finishPage();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    },
                    getString(R.string.psdk_phone_my_account_save),
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Save choice: runs the same validation and request as the top-bar
                            // save button.
                            saveInput();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    }
            );
        } else {
            finishPage();
        }
    }

    private void saveLocalInfo() {
        // Edits a copy of the current user, and the change takes effect through updateUserInfo at
        // the end.
        UserInfo user = PassportFacade.copyCurrentUser();
        String value = editText.getText().toString();
        if (editType == 1) {
            user.getLoginResponse().uname = value;
            PassportPrefs.setNick(false);
            Pingback2.sendPingbackWithExtra("save_nkname_suc", "", pageTag, statFlag);
        } else {
            user.getLoginResponse().language = value;
            PassportPrefs.setSelfIntro(false);
            Pingback2.sendPingbackWithExtra("save_sign_suc", "", pageTag, statFlag);
        }
        PassportFacade.updateUserInfo(user);
    }

    private void saveInput() {
        String text = editText.getText().toString();
        int textLength = NetworkUtils.getTextLength(text);
        if (editType == 1) {
            // Nickname length must be 4 to 32 units inclusive: 3 shows a toast, 4 is sent. The
            // intro has only the upper bound of 280, so empty is accepted.
            if (textLength > 32 || textLength < 4) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_half_info_nickname_must_be_legal);
            } else {
                // Only one field is sent per save; the other is passed as empty.
                saveToServer(text, "");
            }
        } else {
            if (textLength > 280) {
                ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_intro_max);
            } else {
                saveToServer("", text);
            }
        }
    }

    private void saveToServer(String nickname, String selfIntro) {
        UserInfo user = PassportFacade.getCurrentUser();
        // Without a login response nothing is sent and no message is shown.
        if (user.getLoginResponse() == null) {
            return;
        }
        requestSave(nickname, selfIntro);
    }

    private void requestSave(final String nickname, String selfIntro) {
        // The loading text is dismissed in both callbacks before anything else happens.
        activity.showLoadingText(getString(R.string.psdk_tips_saving), false);
        AccountApi.updateInfoRaw(nickname, "", "", "", "", selfIntro, new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String json) {
                activity.dismissLoading();
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    LogUtils2.error("PhoneEditRealInfoPage-->", e.getMessage());
                    ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_half_info_save_failed);
                    return;
                }
                String code = JsonUtils.getString(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                // Only "A00000" counts as success; every other code shows the server's msg as a
                // toast.
                if ("A00000".equals(code)) {
                    ToastUtils.showToast(activity.getApplicationContext(), R.string.psdk_half_info_save_success);
                    saveLocalInfo();
                    saved = true;
                    finishPage();
                } else {
                    // "P00181" marks the page saved without closing it, so a later back press
                    // exits without a prompt.
                    if ("P00181".equals(code)) {
                        saved = true;
                    }
                    // "P00600" fetches suggestions for the rejected nickname and fills in the
                    // server's candidateNick when one is given.
                    if ("P00600".equals(code)) {
                        requestNickRecommend(nickname);
                        //自动替换成服务端推荐的昵称
                        applyCandidateNick(jsonObject);
                    }
                    ToastUtils.showToast(activity.getApplicationContext(), msg);
                }
            }

            @Override
            public void onFailure(Object error) {
                // Detached page: the loading text is cleared without a message.
                if (!isAdded()) {
                    activity.dismissLoading();
                    return;
                }
                activity.dismissLoading(false, getString(R.string.psdk_tips_network_fail_and_try), null);
                // A network failure in nickname mode still fetches suggestions for the nickname
                // that was tried.
                if (editType == 1) {
                    requestNickRecommend(nickname);
                }
            }
        });
    }

    /**
     * Acts only in nickname mode; setText goes through the watcher, so the counter and save button
     * follow.
     */
    private void applyCandidateNick(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = JsonUtils.getJSONObject(json, "data");
        String candidateNick = JsonUtils.getString(data, "candidateNick");
        if (!StringUtils.isEmpty(candidateNick) && editType == 1) {
            if (editText != null) {
                editText.setText(candidateNick);
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Back is intercepted until saved is set; after that the default handling runs.
        if (!saved && keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyEvent(keyCode, keyEvent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected boolean isViewTrackingEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_fragment_edit_nickname_selfinfo;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // setText(null) leaves the field empty, and the watcher then hides the clear button and
        // updates the counter.
        if (v.getId() == R.id.psdk_iv_nickname_clear) {
            editText.setText(null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View nicknameRL = view.findViewById(R.id.rl_nickname);
        View selfIntroRL = view.findViewById(R.id.rl_self_intro);
        Bundle bundle;
        // Without a Bundle, editType keeps its default 0, which means intro mode, and importName
        // stays null.
        Object pageData = activity.getPageData();
        if (pageData instanceof Bundle) {
            bundle = (Bundle) pageData;
            // A Bundle without the key gives nickname mode.
            editType = bundle.getInt("KEY_EDIT_REAL_INFO_TYPE", 1);
            importName = bundle.getString("KEY_EDIT_INFO_IMPORT_NAME");
        }
        tipsText = view.findViewById(R.id.psdk_tv_tips);
        recommendLayout = view.findViewById(R.id.psdk_ll_nick_rec);
        UserInfo u = PassportFacade.getCurrentUser();
        if (editType == 1) {
            // The flag is "0" while the nickname (in self-intro mode the intro) is unset.
            statFlag = PassportPrefs.isNickHidden() ? "0" : "1";
            countTips = view.findViewById(R.id.psdk_tv_nickname_num_tips);
            clearButton = view.findViewById(R.id.psdk_iv_nickname_clear);
            editText = view.findViewById(R.id.psdk_et_nickname);
            EditTextStyler.applyEditStyle(editText, 1);
            recommendList = view.findViewById(R.id.psdk_nick_rec);
            editText.setHint(R.string.psdk_editinfo_good_name_hint);
            // Must match the hard-coded 32 used by the watcher and saveInput.
            maxLength = 32;
            clearButton.setOnClickListener(this);
            nicknameRL.setVisibility(View.VISIBLE);
            selfIntroRL.setVisibility(View.GONE);
            // Once the nickname is set, an empty passed-in nickname falls back to the cached one.
            // Self-intro always falls back.
            if (!PassportPrefs.isNickHidden() && StringUtils.isEmpty(importName)) {
                //取本地缓存
                importName = u.getLoginResponse().uname;
            }
            pageTag = "nkname_edit";
        } else {
            statFlag = PassportPrefs.isSelfIntroUnset() ? "0" : "1";
            countTips = view.findViewById(R.id.psdk_tv_self_intro_num_tips);
            editText = view.findViewById(R.id.psdk_et_self_intro);
            EditTextStyler.applyEditStyle(editText, 1);
            editText.setHint(R.string.psdk_editinfo_intro_hint);
            // Must match the hard-coded 280 used by the watcher and saveInput.
            maxLength = 280;
            nicknameRL.setVisibility(View.GONE);
            selfIntroRL.setVisibility(View.VISIBLE);
            // In intro mode an empty passed-in value falls back to the stored language field.
            if (StringUtils.isEmpty(importName)) {
                importName = u.getLoginResponse().language;
            }
            pageTag = "sign_edit";
        }
        // Page-view pingback with the mode tag and flag.
        Pingback2.sendPingbackWithMcnt(pageTag, statFlag);
        initTopBar();
        loadTips();
        // Runs last because initInputText needs editText, countTips and maxLength from the
        // branches above.
        setupTextWatcher();
    }
}
