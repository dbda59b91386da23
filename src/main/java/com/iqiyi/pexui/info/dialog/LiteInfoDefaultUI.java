/*
 * Half-screen fragment shown after the editor is left without saving. It shows the current
 * nickname inside a default sentence, along with the avatar. onCreate reads the source value and
 * image URL from the arguments, and createView uses them. Confirm and close leave the page, while
 * "better" returns to a nickname editor chosen by the source value. Leaving by confirm, close or
 * back first calls showPublishTip, which shows a toast only in one login state.
 */
package com.iqiyi.pexui.info.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteBaseFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.ThemedDraweeView;

public class LiteInfoDefaultUI extends LiteBaseFragment {
    private View contentView;
    private TextView confirmView;
    private TextView betterView;
    private ThemedDraweeView avatarView;
    private ImageView closeButton;
    private TextView defaultTextView;
    /**
     * A value of 201 makes "better" open LiteSingleNicknameUI; any other value opens
     * LiteEditInfoUINew.
     */
    private int fromSource;
    /**
     * May be null when the page is opened through launch; createView then falls back to
     * VipInfoUtils.getUserAvatar.
     */
    private String imageUrl;

    /**
     * Shows the toast only when the login is by SMS, the mode is QR, and at least one of the
     * nickname or icon hidden flags is set. The toast uses the context from PassportFacade.
     */
    private void showPublishTip() {
        if (LoginManager.getInstance().isSmsLogin()) {
            boolean nicknameHidden = PassportPrefs.isNickHidden();
            boolean iconHidden = PassportPrefs.isIconHidden();
            if (LoginManager.getInstance().isQrLoginMode() && (nicknameHidden || iconHidden)) {
                ToastUtils.showToast(PassportFacade.getContext(), R.string.psdk_modify_nickname_and_icon_can_publish);
            }
        }
    }

    /**
     * Chooses the landscape or portrait layout to match the activity's orientation.
     */
    private View createContentView() {
        int resId;
        if (activity.isLandscape()) {
            resId = R.layout.psdk_half_info_avater_nickname_default_land;
        } else {
            resId = R.layout.psdk_half_info_avater_nickname_default;
        }
        return View.inflate(activity, resId, null);
    }


    /**
     * The keys "KEY_FROM" and "KEY_IMG_URL" must match those onCreate reads.
     */
    public static LiteInfoDefaultUI newInstance(int from, String url) {
        LiteInfoDefaultUI ui = new LiteInfoDefaultUI();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_FROM", from);
        bundle.putString("KEY_IMG_URL", url);
        ui.setArguments(bundle);
        return ui;
    }

    public static void launch(LiteAccountActivity activity, int from) {
        // Passing a null URL makes createView show the avatar from VipInfoUtils.getUserAvatar.
        launchWithImage(activity, from, null);
    }

    public static void launchWithImage(LiteAccountActivity activity, int from, String url) {
        newInstance(from, url).showFragment(activity, "LiteInfoDefaultUI");
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        contentView = createContentView();
        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        StringUtils.setThemeImage(closeButton, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark,
                com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon);
        avatarView = (ThemedDraweeView) contentView.findViewById(R.id.psdk_half_info_avatar);
        defaultTextView = (TextView) contentView.findViewById(R.id.psdk_half_info_text_default);
        String defaultString = VipInfoUtils.getUserNickname();
        // The current nickname is formatted into the default-text string resource.
        defaultTextView.setText(activity.getString(R.string.psdk_half_info_text_default, defaultString));

        confirmView = (TextView) contentView.findViewById(R.id.psdk_half_info_confirm);
        betterView = (TextView) contentView.findViewById(R.id.psdk_half_info_better);

        // The argument URL is used first, then the getUserAvatar value. If both are empty, the
        // layout's own image stays.
        if (!TextUtils.isEmpty(imageUrl)) {
            avatarView.setImageURI(Uri.parse(imageUrl));
        } else {
            String iconUrl = VipInfoUtils.getUserAvatar();
            if (!TextUtils.isEmpty(iconUrl)) {
                avatarView.setImageURI(Uri.parse(iconUrl));
            }
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Confirm and close both show the tip and exit; only their pingback event names
                // differ.
                showPublishTip();
                exitPage();
                Pingback2.sendPsprtPingback("psprt_nkic_leave", "psprt_embed_nkic_close");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        betterView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Any source other than 201 reopens the editor with imageUrl. A null URL there
                // gives the editor its upload placeholder and leaves its save button disabled.
                if (fromSource == 201) {
                    LiteSingleNicknameUI.showDefault(activity);
                } else {
                    LiteEditInfoUINew.launch(activity, imageUrl);
                }
                // onNextPageLaunched is called after the next page is shown.
                onNextPageLaunched();
                Pingback2.sendPsprtPingback("psprt_nkic_reback", "psprt_embed_nkic_close");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showPublishTip();
                exitPage();
                Pingback2.sendPsprtPingback("psprt_close", "psprt_embed_nkic_close");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // A page-view pingback is sent once per createView.
        Pingback2.sendEmbedPingback("psprt_embed_nkic_close");
        return wrapContentView(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the arguments are read, not savedInstanceState; Fragment arguments are kept when
        // the fragment is recreated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromSource = bundle.getInt("KEY_FROM");
            imageUrl = bundle.getString("KEY_IMG_URL");
        }
    }

    @Override
    protected void handleBack() {
        // Back does the same as close, minus the pingback.
        showPublishTip();
        exitPage();
    }
}
