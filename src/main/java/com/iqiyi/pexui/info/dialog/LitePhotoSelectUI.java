/*
 * Shows a half-screen avatar chooser with two image options, hands option clicks and activity
 * results to PhotoSelectPresenter, and receives its outcome through the EditInfoView callbacks.
 * The integer `from` comes in through the fragment arguments and is kept across state saves. It
 * decides where the user goes when leaving: 1000 opens LiteEditInfoUINew, 1002 opens
 * LiteSingeAvatarUI, and any other value closes the page. Back, close and system back pass the
 * stored avatar, or null when the icon is hidden, into that routing. onNickSaved instead passes
 * the string the presenter reports. Pingbacks record the page view and each button press.
 */
package com.iqiyi.pexui.info.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteBaseFragment;

import account.ui.helper2.PhotoSelectPresenter;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * 个性化信息编辑界面: 换头像
 */
public class LitePhotoSelectUI extends LiteBaseFragment implements EditInfoView {
    /**
     * Key used for `from` in both the arguments and the saved state.
     * LitePhotoSelectUIWithoutUpload uses the same string.
     */
    private static final String KEY_FROM = "LitePhotoSelectUI_FROM";

    private TextView imagesLeftView;
    private TextView imagesRightView;
    private View rootView;
    private ImageView closeButton;
    private TextView titleView;
    /**
     * Routing code set in onCreate. When no arguments exist it stays 0 and falls to the exit
     * branch of handleResult.
     */
    private int from;
    private PhotoSelectPresenter presenter;
    private ImageView backButton;

    private void initTitleBar() {
        // Hides the standard title and shows the centred middle title with the fixed change-avatar
        // text.
        rootView.findViewById(R.id.psdk_half_info_title).setVisibility(View.GONE);
        TextView textView = (TextView) rootView.findViewById(R.id.psdk_half_info_title_middle);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.psdk_change_info_guide_icon_title_new);
        }
    }

    private void returnToPrevious() {
        // The value handed on is the current user avatar, unless PassportPrefs reports the icon
        // hidden, in which case it is null.
        String authcookie = PassportPrefs.isIconHidden()? null :VipInfoUtils.getUserAvatar();
        handleResult(from, authcookie);
    }

    /**
     * onNextPageLaunched runs before the next page is shown. For example, from=1002 with "a.jpg"
     * starts LiteSingeAvatarUI with "a.jpg" as its url argument, while from=5 just calls exitPage.
     */
    private void handleResult(int from, String authCookie) {
        switch (from) {
            case 1000:
                onNextPageLaunched();
                LiteEditInfoUINew.launch(activity, authCookie);
                break;
            case 1002:
                onNextPageLaunched();
                LiteSingeAvatarUI.start(activity, authCookie);
                break;
            default:
                exitPage();
        }
    }

    /**
     * Stores `from` in the arguments rather than a field, so the value survives when the system
     * recreates the fragment.
     */
    public static LitePhotoSelectUI newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        LitePhotoSelectUI fragment = new LitePhotoSelectUI();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void start(LiteAccountActivity activity, int from) {
        newInstance(from).showFragment(activity, "LitePhotoSelectUI");
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        rootView = createContentView();
        initTitleBar();
        // Built after the layout is inflated because it takes rootView and the saved state. It
        // must exist before the option listeners or onActivityResult can fire.
        presenter = new PhotoSelectPresenter(activity, this, this, rootView, savedInstanceState);
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        StringUtils.setThemeImage(closeButton, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon);
        backButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_back);
        backButton.setVisibility(View.VISIBLE);
        StringUtils.setThemeImage(backButton, org.velreren.android.video.ui.account.R.drawable.psdk_back_42_icon_dark, org.velreren.android.video.ui.account.R.drawable.psdk_back_42_icon);
        imagesLeftView = (TextView) rootView.findViewById(R.id.psdk_half_info_images_left);
        imagesRightView = (TextView) rootView.findViewById(R.id.psdk_half_info_images_right);

        titleView = (TextView) rootView.findViewById(R.id.psdk_half_info_title);
        // An optional "title" extra on the hosting activity's intent replaces the text of
        // psdk_half_info_title.
        String title = StringUtils.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();

                Pingback2.sendPassportPingback("psprt_icon_back", "psprt_embed_icon_upload");
            }
        });

        imagesLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option passes its own view id, which is how the presenter tells the left
                // option from the right one.
                presenter.onImageOptionClicked(v.getId());

                Pingback2.sendPassportPingback("psprt_photo", "psprt_embed_icon_upload");
            }
        });

        imagesRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onImageOptionClicked(v.getId());

                Pingback2.sendPassportPingback("psprt_album", "psprt_embed_icon_upload");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();

                Pingback2.sendPassportPingback("psprt_close", "psprt_embed_icon_upload");
            }
        });

        // Sent once each time the view is created.
        Pingback2.sendSimplePingback("psprt_embed_icon_upload");
        return wrapContentView(rootView);
    }

    protected View createContentView() {
        // Picks the landscape or portrait layout from the host activity's orientation.
        return View.inflate(activity, activity.isLandscape()? R.layout.psdk_half_info_pic_select_land : R.layout.psdk_half_info_pic_select, null);
    }

    @Override
    public void updateSaveButton() {}

    @Override
    public void onCancel() {
    }

    @Override
    public void onIconSaved(String icon) { }

    @Override
    public void onNickSaved(final String nickname) {
        // Calls PassportPrefs.setIcon(false) before routing, then switches to the UI thread
        // because handleResult performs fragment navigation.
        PassportPrefs.setIcon(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string reported by the presenter becomes the url handed to the next page.
                handleResult(from, nickname);
            }
        });
    }

    @Override
    public void showSaving() {
        activity.showLoadingDefault(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void onSaveFinished() {
        activity.dismissLoading();
    }

    @Override
    public void onInputChanged(String text) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker and camera results so the presenter can process the chosen image.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the arguments, while a recreation reads the value written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                from = bundle.getInt(KEY_FROM);
            }
        } else {
            from = savedInstanceState.getInt(KEY_FROM);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FROM, from);
    }

    @Override
    protected void handleBack() {
        // System back follows the same route as the back and close buttons.
        returnToPrevious();
    }
}
