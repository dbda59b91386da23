/*
 * Avatar picker page used in the two-step edit flow. PersonalAvatarPicker handles the two image
 * options and activity results, and reports the chosen result through onNickSaved. `from` and
 * showSingleAvatarPage come from the arguments and are saved and restored together. `from` selects
 * the next page: 100 opens LiteEditInfoUINew, 102 reopens LiteSingeAvatarUI and forwards the flag,
 * and other values exit. LiteSingeAvatarUI opens this page with 102, so a pick goes back there
 * with the result. Back sends an empty string, while close and system back send null, so the
 * returning page gets no image.
 */
package com.iqiyi.pexui.info.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteBaseFragment;

import account.ui.helper2.PersonalAvatarPicker;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * 个性化信息编辑界面: 换头像，头像选择页面
 */
public class LitePhotoSelectUIWithoutUpload extends LiteBaseFragment implements EditInfoView {
    /**
     * Same key string as LitePhotoSelectUI. It is used both for the arguments and for the saved
     * state.
     */
    private static final String KEY_FROM = "LitePhotoSelectUI_FROM";
    /**
     * Key for the single-avatar flag in this fragment's own bundles. LiteSingeAvatarUI keeps the
     * flag under a separate key of its own.
     */
    private static final String FROM_SINGLE_AVATAR_SHOW_PAGE = "from_single_avatar_show_page";
    private TextView imagesLeftView;
    private TextView imagesRightView;
    private View rootView;
    private ImageView closeButton;
    private TextView titleView;
    private int from;
    private PersonalAvatarPicker presenter;
    private ImageView backButton;
    /**
     * Not used on this page; it is only carried through to LiteSingeAvatarUI.startWithOption so
     * that page keeps its exit behaviour.
     */
    private boolean m_showSingleAvatarPage;

    private void initTitleBar() {
        rootView.findViewById(R.id.psdk_half_info_title).setVisibility(View.GONE);
        TextView textView = (TextView) rootView.findViewById(R.id.psdk_half_info_title_middle);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.psdk_change_info_guide_icon_title_new);
        }
    }

    /**
     * Here the route codes are 100 and 102. For example, from=102 with "" starts LiteSingeAvatarUI
     * with an empty url, which then shows the upload placeholder.
     */
    private void handleResult(int from, String authCookie) {
        switch (from) {
            case 100:
                onNextPageLaunched();
                LiteEditInfoUINew.launch(activity, authCookie);
                break;
            case 102:
                onNextPageLaunched();
                LiteSingeAvatarUI.startWithOption(activity, authCookie,m_showSingleAvatarPage);
                break;
            default:
                exitPage();
        }
    }

    /**
     * Both values go into the arguments, so a system-recreated fragment still sees them in
     * onCreate.
     */
    public static LitePhotoSelectUIWithoutUpload newInstance(int from,boolean showSingleAvatarPage) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        bundle.putBoolean(FROM_SINGLE_AVATAR_SHOW_PAGE,showSingleAvatarPage);
        LitePhotoSelectUIWithoutUpload fragment = new LitePhotoSelectUIWithoutUpload();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void start(LiteAccountActivity activity, int from,boolean showSingleAvatarPage) {
        newInstance(from,showSingleAvatarPage).showFragment(activity, "LitePhotoSelectUI");
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        rootView = createContentView();
        initTitleBar();
        // Created after inflation because it needs rootView and the saved state, and before the
        // listeners below that call it.
        presenter = new PersonalAvatarPicker(activity, this, this, rootView, savedInstanceState);
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        StringUtils.setThemeImage(closeButton, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark, com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon);

        backButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_back);
        StringUtils.setThemeImage(backButton, org.velreren.android.video.ui.account.R.drawable.psdk_back_42_icon_dark, org.velreren.android.video.ui.account.R.drawable.psdk_back_42_icon);

        imagesLeftView = (TextView) rootView.findViewById(R.id.psdk_half_info_images_left);
        imagesRightView = (TextView) rootView.findViewById(R.id.psdk_half_info_images_right);

        // The back button is hidden in the layout default and made visible here.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands on an empty string instead of the current avatar. LiteSingeAvatarUI
                // treats it like null and shows its placeholder.
                handleResult(from,"");
                Pingback2.sendPassportPingback("psprt_icon_back", "psprt_embed_icon_upload");
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.psdk_half_info_title);
        // An optional "title" extra on the host intent overrides the text of psdk_half_info_title.
        String title = StringUtils.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        imagesLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option passes its view id so the picker can tell which option was pressed.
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
                // Close hands on null, which the next page treats the same as an empty string.
                handleResult(from,null);
                Pingback2.sendPassportPingback("psprt_close", "psprt_embed_icon_upload");
            }
        });

        Pingback2.sendSimplePingback("psprt_embed_icon_upload");
        return wrapContentView(rootView);
    }

    protected View createContentView() {
        return View.inflate(activity, activity.isLandscape() ? R.layout.psdk_half_info_pic_select_land : R.layout.psdk_half_info_pic_select, null);
    }

    @Override
    public void updateSaveButton() {}

    @Override
    public void onCancel() {
    }

    @Override
    public void onIconSaved(String icon) { }

    /**
     * Unlike LitePhotoSelectUI, this does not touch PassportPrefs. It only routes the reported
     * string, on the UI thread because handleResult changes fragments.
     */
    @Override
    public void onNickSaved(final String nickname) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        // Forwards the result so the picker can read the chosen image.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the arguments, while a recreation reads the values written in
        // onSaveInstanceState. The flag defaults to false in both cases.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                from = bundle.getInt(KEY_FROM);
                m_showSingleAvatarPage = bundle.getBoolean(FROM_SINGLE_AVATAR_SHOW_PAGE,false);
            }
        } else {
            from = savedInstanceState.getInt(KEY_FROM);
            m_showSingleAvatarPage = savedInstanceState.getBoolean(FROM_SINGLE_AVATAR_SHOW_PAGE,false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes both values so they survive recreation and match the keys read in onCreate.
        outState.putInt(KEY_FROM, from);
        outState.putBoolean(FROM_SINGLE_AVATAR_SHOW_PAGE,m_showSingleAvatarPage);
    }

    @Override
    protected void handleBack() {
        // System back behaves like the close button and passes null.
        handleResult(from, null);
    }
}
