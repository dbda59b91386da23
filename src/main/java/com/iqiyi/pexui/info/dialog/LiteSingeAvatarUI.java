/*
 * Shows a local image file as an avatar preview and uploads it on save. Tapping the preview
 * reopens LitePhotoSelectUIWithoutUpload with code 102, which comes back here with the new path.
 * AvatarUploader reports through a main-thread Handler: message 1 carries the server URL, which is
 * written into a copy of the current user and committed, and message 2 carries an error. After a
 * successful save the page exits, unless it was opened without the single-page flag during an SMS
 * login, in which case clearSession runs. The seconds between onCreate and onDestroy are sent as a
 * pingback.
 */
package com.iqiyi.pexui.info.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pexui.editinfo.AvatarUploader;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteBaseFragment;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.ModuleManager;

import psdk.view.PDV;

public class LiteSingeAvatarUI extends LiteBaseFragment {

    /**
     * Argument key for the image path. The single-page flag uses the literal
     * "show_single_avatar_page" key.
     */
    private static final String KEY_URL = "lite_key_url";
    private PDV avatarView;
    private View rootView;
    private ImageView closeButton;
    private TextView saveButton;
    private TextView titleView;
    private String avatarUrl;
    /**
     * Read in onCreate and forwarded to the picker page. When true, a successful save always exits
     * instead of checking the login type.
     */
    private  boolean    showSingleAvatarPage;
    /**
     * Set in onCreate and read in onDestroy to measure time on the page.
     */
    private long startTime = 0;

    /**
     * Bound to the main looper so the UI updates below run on the main thread, whichever thread
     * the uploader posts from. Messages that arrive while activity is null are dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (activity == null) {
                    return;
                }
                switch (msg.what) {
                    // msg.obj holds the uploaded image URL. The order matters: loading is hidden,
                    // the URL is stored on the user, and only then does onAvatarSaved navigate
                    // away.
                    case 1:
                        /**
                         从服务器获取的上传图像url，
                         更新userinfo的头像字段
                         **/
                        hideLoading();
                        ToastUtils.showToast(activity, R.string.psdk_tips_upload_avator_success);
                        String url = (String) msg.obj;
                        saveAvatarUrl(url);
                        Pingback2.sendPassportPingback("click_confirm_success", "profile_edit_customize");
                        onAvatarSaved();
                        break;
                    // Errors beginning with "P00181" show the text after the first "#" in a
                    // dialog. For example, "P00181#abc" shows "abc". If there is no "#", indexOf
                    // returns -1, substring(0) keeps the whole string, and that is shown. Other
                    // strings become a toast, and non-string results use the generic failure
                    // toast.
                    case 2:
                        hideLoading();
                        if (msg.obj instanceof String) {
                            String resultString = (String) msg.obj;
                            if(resultString.startsWith("P00181")){
                                int index = resultString.indexOf("#");
                                String des = resultString.substring(index+1);
                                DialogHelper.showDismissibleErrorDialog(activity, des, null);
                            } else {
                                ToastUtils.showToast(activity, resultString);
                            }
                        } else {
                            ToastUtils.showToast(activity, R.string.psdk_tips_upload_avator_failure);
                        }
                        break;
                    default:
                        // Any other message code only clears the loading state.
                        hideLoading();
                }
            }
    };

    private void uploadAvatar(String url) {
        // An empty path returns before showLoading, so the save button stays enabled and no
        // spinner appears.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        AvatarUploader uploader = new AvatarUploader();
        uploader.setMessageHandler(handler);
        if (!StringUtils.isEmpty(url)) {
            showLoading();
            // Fetches the current UserInfo through module message 101. Its login response supplies
            // cookieQencry for the upload request.
            UserInfo userInfo = (UserInfo) ModuleManager.getInstance()
                    .getPassportModule()
                    .getDataFromModule(ModuleMessage.obtain(101));
            uploader.uploadAvatar(url, userInfo.getLoginResponse().cookieQencry);
        }
    }

    private View createContentView() {
        int layoutId = activity.isLandscape()
                ? R.layout.psdk_half_info_single_avatar_land
                : R.layout.psdk_half_info_single_avatar;
        return View.inflate(activity, layoutId, null);
    }

    private void initTitleBar() {
        rootView.findViewById(R.id.psdk_half_info_title).setVisibility(View.GONE);
        TextView textView = (TextView) rootView.findViewById(R.id.psdk_half_info_title_middle);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.psdk_change_info_guide_icon_title_new);
        }
    }

    private void onAvatarSaved() {
        // Calls PassportPrefs.setIcon(false) before deciding whether to exit or clear the session.
        PassportPrefs.setIcon(false);
        if(showSingleAvatarPage){
            LogUtils2.log("LiteSingeAvatarUI","show single page ,so finish");
            goBack2();
        } else {
            if (LoginManager.getInstance().isSmsLogin()){
                clearSession();
            } else {
                goBack2();
            }
        }
    }

    private void openPhotoSelect() {
        onNextPageLaunched();
        // Code 102 makes the picker route back to a new LiteSingeAvatarUI with the chosen path,
        // carrying this page's single-page flag.
        LitePhotoSelectUIWithoutUpload.start(activity, 102,showSingleAvatarPage);
    }

    /**
     * Stores the path and the flag as arguments. onCreate reads them back each time, including
     * after recreation.
     */
    public static LiteSingeAvatarUI newInstance(String url,boolean showSingleAvatarPage) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putBoolean("show_single_avatar_page",showSingleAvatarPage);
        LiteSingeAvatarUI ui = new LiteSingeAvatarUI();
        ui.setArguments(bundle);
        return ui;
    }

    private void goBack2(){
        exitPage();
    }

    public static void start(LiteAccountActivity activity, String url) {
      // Without the option, the flag is false, so a later save checks the login type before
      // exiting.
      startWithOption(activity,url,false);
    }

    public static void startWithOption(LiteAccountActivity activity, String url,boolean showSingleAvatarPage) {
        newInstance(url,showSingleAvatarPage).showFragment(activity, "LiteSingeAvatarUI");
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        rootView = createContentView();
        // Marks the session reason as "pic" each time the view is built.
        UserSession.getInstance().setReasonText("pic");
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        StringUtils.setThemeImage(closeButton, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon);

        avatarView = (PDV) rootView.findViewById(R.id.psdk_half_info_avatar);
        saveButton = (TextView) rootView.findViewById(R.id.psdk_half_info_save);
        titleView = (TextView) rootView.findViewById(R.id.psdk_half_info_title_middle);

        String title = StringUtils.getStringExtraSafe(activity.getIntent(), "title");

        initTitleBar();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageURI(Uri.parse("file://" + avatarUrl));
            saveButton.setEnabled(true);
        } else {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads whatever path is stored. An empty path does nothing.
                uploadAvatar(avatarUrl);
                Pingback2.sendPassportPingback("click_confirm", "profile_edit_customize");
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoSelect();
                Pingback2.sendPingback("click_pic_edit", "pic_edit", "profile_edit_customize");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack2();
                Pingback2.sendPassportPingback("click_close", "profile_edit_customize");
            }
        });

        Pingback2.sendSimplePingback("profile_edit_customize");
        Pingback2.sendEmbedPingbackWithSeat("profile_edit_customize", "pic_edit");
        return wrapContentView(rootView);
    }

    public void saveAvatarUrl(String url) {
        // Edits a copy of the current user and commits it through updateUserInfo. If the login
        // response is null, the copy is committed without the new icon.
        UserInfo user = PassportFacade.copyCurrentUser();
        if (user.getLoginResponse() != null) {
            user.getLoginResponse().icon = url;
        }
        PassportFacade.updateUserInfo(user);
    }

    public void showLoading() {
        // Disabling save while uploading stops repeat presses until the handler calls hideLoading.
        saveButton.setEnabled(false);
        activity.showLoadingDefault(getString(R.string.psdk_tips_saving));
    }

    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every creation, so the path and flag survive recreation without
        // saved state.
        Bundle args = getArguments();
        if (args != null) {
            avatarUrl = args.getString(KEY_URL);
            showSingleAvatarPage = args.getBoolean("show_single_avatar_page",false);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Integer division truncates to whole seconds. For example, 2500 ms gives "2".
        long usedTime = (System.currentTimeMillis() - startTime)/1000;
        LogUtils2.log("LiteSingeAvatarUI","" + usedTime);
        Pingback2.sendEmbedPingbackWithRtime("profile_edit_customize", "" + usedTime);
    }

    @Override
    protected void handleBack() {
        // System back exits the page just like the close button.
        goBack2();
    }
}
