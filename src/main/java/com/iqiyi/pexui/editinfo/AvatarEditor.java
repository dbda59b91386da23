/*
 * Runs the avatar and nickname editing flow of a profile editing screen. It shows a menu of image
 * sources, asks for camera or storage permission, and starts capture, gallery and crop activities
 * through the host fragment. It then resumes in onActivityResult to resample the chosen image and
 * upload it. Upload results come back as messages on a main-thread handler, which updates the
 * EditInfoView, shows toasts and writes the new icon into a copy of the current user. A second,
 * static path pulls icon and nickname from linked third-party accounts, reaching UI objects only
 * through soft references and chaining server calls: fetch the info, upload the picture URL, then
 * save the nickname. avatarPath carries the state between these steps, and the static uploadDone
 * and finishOnBack flags, shared by all instances, decide whether back finishes the activity.
 */
package com.iqiyi.pexui.editinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.AccountApi;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pexui.editinfo.util.BitmapFileUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.login.LoginWayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.icommunication.Callback;

import psdk.view.PDV;

/**
 * Acts as the click listener for every menu it inflates, and onClick dispatches on view id, so a
 * new menu entry needs both setOnClickListener(this) and its own branch in onClick.
 */
public class AvatarEditor implements View.OnClickListener
{

    /**
     * Host activity, used for permission requests, loading indicators, the content resolver and
     * toasts; the upload handler ignores messages once it is null.
     */
    private PBActivity activity;
    /**
     * Every startActivityForResult call goes through this fragment, so results are delivered to
     * the fragment with the request codes 0, 1, 2 or 5 that onActivityResult below expects.
     */
    private Fragment fragment;
    /**
     * Receives save, cancel, input and icon callbacks from both the upload handler and the
     * third-party paths.
     */
    private EditInfoView editView;
    /**
     * Used only as the parent view for showAtLocation when the full-screen popup menu is shown.
     */
    private View anchorView;

    /**
     * Assigned by the caller; setupInput and the watcher tolerate null, and the third-party paths
     * hold it only softly.
     */
    public EditText nicknameEdit;
    /**
     * Assigned by the caller; every use checks for null before touching it.
     */
    public PDV avatarView;
    /**
     * Built lazily in showPopupMenu and reused; the action branches of onClick null it so the next
     * call inflates a fresh one.
     */
    public PopupWindow popupMenu;
    /**
     * Built lazily in showAvatarMenu; onClick nulls it after dismissing, so the next show rebuilds
     * it with the then-current third-party flag.
     */
    public Dialog bottomDialog;
    /**
     * Set by setupInput; it picks the toast strings, skips setAvatarUrl after a successful upload,
     * and is passed inverted to the uploader.
     */
    private boolean youthMode;

    /**
     * Created once per editor; loginWithWx registers it on each call and it unregisters itself on
     * the first broadcast it receives.
     */
    WxCodeReceiver wxReceiver;
    /**
     * Cleared by saveState so that clearTempImage keeps the temp files a recreated screen still
     * needs; the constructor sets it back to true.
     */
    private boolean shouldClearTemp = true;

    /**
     * Path of the current temp image file; launchPicker and startCrop each replace it, so when a
     * crop result (code 2) arrives it points at the crop output rather than the source.
     */
    private String avatarPath;

    public static String TEMP_IMAGE_NAME = "qqImgTemp";

    /**
     * Evaluated once when the class loads; it picks between the legacy gallery intent that crops
     * by itself (code 1) and the openable-document path (code 5).
     */
    private static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Static, so one setFinishOnBack call affects every editor instance; onBackPressed reads it
     * together with uploadDone.
     */
    private static boolean finishOnBack;
    /**
     * Static and only ever set to true in this class, so once any upload succeeds, later editors
     * also see it as done.
     */
    private static boolean uploadDone;

    /**
     * Derived in the constructor; onImageReady treats 0 and 1 alike and ignores any other value.
     */
    int mode = 0; // 1：PhoneEditPersonalInfoUI

    public AvatarEditor(PBActivity activity, Fragment fragment,
            EditInfoView editView, View anchor, Bundle bundle)
    {
        // instanceof is false for a null fragment, so a null fragment leaves mode at 0.
        if (fragment instanceof  PhoneEditPersonalInfoUI) {
            mode = 1;
        }
        this.activity = activity;
        this.fragment = fragment;
        this.editView = editView;
        anchorView = anchor;
        // Restores the path written by saveState, so a camera or crop result that arrives after
        // the activity was recreated still finds its file.
        if (bundle != null)
        {
            avatarPath = bundle.getString("mAvatarPath");
        }
        // Starts true so temp files are cleared on exit unless saveState runs afterwards.
        shouldClearTemp = true;
    }

    /**
     * Bound to the main looper so AvatarUploader can post from a worker thread; what 1 carries the
     * new icon URL in obj, and what 2 carries either a String message or nothing.
     */
    private final Handler uploadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The activity is needed for every toast and dialog below, so messages that arrive
            // without one are dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The flag is set before the UI is updated so that a later back press can
                    // finish the activity when finishOnBack is on.
                    setUploadDone(true);
                    editView.onSaveFinished();
                    String successIcon = (String) msg.obj;
                    editView.onNickSaved(successIcon);
                    Pingback2.sendSimplePingback("edit_data_affirm");
                    // The auditing preference picks an "under review" message instead of the plain
                    // success message, each in a youth or a normal wording.
                    if (PassportPrefs.isIconAuditing()) {
                        ToastUtils.toastRes(activity, youthMode ? R.string.psdk_icon_upload_auditing : R.string.psdk_avatar_upload_auditing);
                    } else {
                        ToastUtils.toastRes(activity, youthMode ? R.string.psdk_youth_upload_pic_success : R.string.psdk_tips_upload_avator_success);
                    }
                    // The save button is refreshed only when the server returned a non-empty icon.
                    if (!StringUtils.isEmpty(successIcon)) {
                        editView.updateSaveButton();
                    }
                    // In youth mode the avatar view and the cached user icon are left as they
                    // were.
                    if (youthMode) {
                        break;
                    }
                    setAvatarUrl(successIcon);
                    break;
                case 2:
                    editView.onSaveFinished();
                    // Messages with this prefix are treated as "code#detail" and the dialog shows
                    // the part after the first '#': "P00181#abc" gives "abc", and with no '#'
                    // indexOf returns -1 so substring(0) shows the whole string.
                    if (msg.obj instanceof String && ((String) msg.obj).startsWith("P00181")) {
                        String content = (String) msg.obj;
                        int idx = content.indexOf("#");
                        String detail = content.substring(idx + 1);
                        DialogHelper.showDismissibleErrorDialog(activity, detail, null);
                    } else if (msg.obj instanceof String) {
                        ToastUtils.toastText(PassportFacade.getContext(), (String) msg.obj);
                    } else {
                        // A failure with no String payload falls back to the generic failure text
                        // for the current mode.
                        ToastUtils.toastRes(PassportFacade.getContext(), youthMode ? R.string.psdk_youth_upload_pic_failed : R.string.psdk_tips_upload_avator_failure);
                    }
                    break;
            }
        }
    };

    /**
     * Entry point for the normal, non-youth mode.
     */
    public void initInput()
    {
        setupInput(false);
    }

    /**
     * Expects nicknameEdit and avatarView to be assigned first; each call attaches another
     * NicknameWatcher, so calling it twice doubles every input callback.
     */
    public void setupInput(boolean youthMode) {
        this.youthMode = youthMode;

        // The placeholder avatar is applied only in normal mode; in youth mode the view is left as
        // the caller set it.
        if (avatarView != null && !youthMode) {
            avatarView.setImageResource(R.drawable.psdk_edit_head_icon);
        }
        if (nicknameEdit != null) {
            nicknameEdit.addTextChangedListener(new NicknameWatcher());
            nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            // Puts the caret after any existing text.
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
    }


    /**
     * Request codes: 0 camera capture, 1 legacy gallery that crops itself, 2 crop output, 5
     * openable-document pick; imageUri is built from avatarPath before any branch can replace it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Uri imageUri = EditInfoUtils.getFileUri(activity, avatarPath);

        // A camera request whose output file already has content goes straight to rotation fixing
        // and cropping, whatever resultCode says.
        if (requestCode == 0
                && EditInfoUtils.hasContent(imageUri))
        {
            EditInfoUtils.fixPictureOrientation(avatarPath);
            startCrop(imageUri);
            return;
        }

        // Any other non-OK result, including code 0 with an empty file, is reported to editView as
        // a cancel.
        if (resultCode != Activity.RESULT_OK)
        {
            editView.onCancel();
            return;
        }

        switch (requestCode)
        {
        // Reached only for an OK camera result whose file check failed; it still fixes orientation
        // and crops.
        case 0:// takePhoto
            {
                EditInfoUtils.fixPictureOrientation(avatarPath);
                startCrop(imageUri);
                break;
            }
        // Both codes already wrote their image into avatarPath, so only resampling and upload
        // remain.
        case 1: // pick from gallery
        case 2: // crop image done.
            {
                processImageAsync(imageUri);
                break;
            }
        // The picked content arrives as a URI in the intent data rather than in avatarPath, so it
        // is copied to a file before cropping.
        case 5:
            cropFromStream(intent);
            break;
        }
    }

    /**
     * Returns true when it consumed the back press, either by closing the popup or by finishing
     * the activity once finishOnBack and uploadDone are both set; otherwise the caller handles
     * back.
     */
    public boolean onBackPressed()
    {
        if (popupMenu != null && popupMenu.isShowing())
        {
            popupMenu.dismiss();
            return true;
        }
        else if (finishOnBack && isUploadDone())
        {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a finishing activity; the popup fills the screen, and a tap on its root
     * layout dismisses it through onClick.
     */
    public void showPopupMenu()
    {
        if (activity.isFinishing()) {
            return;
        }
        if (popupMenu == null)
        {
            View contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.psdk_avatar_modify_popup_menu_layout,
                            null);
            popupMenu = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            contentView.findViewById(R.id.avatar_popup_menu_choice_one)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.avatar_popup_menu_choice_two)
                    .setOnClickListener(this);
            contentView.findViewById(R.id.avatar_root_layout)
                    .setOnClickListener(this);
        }

        popupMenu.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    public static boolean isUploadDone()
    {
        return uploadDone;
    }

    /**
     * Static, so it changes back behaviour for every editor instance.
     */
    public static void setFinishOnBack(boolean value)
    {
        finishOnBack = value;
    }

    /**
     * The dialog is built once and then reused while bottomDialog is non-null, so showThirdParty
     * only matters when it is built; onClick nulls the field after dismissing, which makes the
     * next call honour a new flag.
     */
    private void showAvatarMenu(boolean showThirdParty) {
        Pingback2.sendSimplePingback("edit_headportrait");
        if (bottomDialog == null) {
            bottomDialog = new Dialog(activity, R.style.psdk_Theme_dialog);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.psdk_avatar_modify_popup_menu_bottom_layout, null);

            bottomDialog.setContentView(contentView);
            Window dialogWindow = bottomDialog.getWindow();
            // getWindow can return null, in which case the dialog keeps its default placement and
            // background.
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            contentView.findViewById(R.id.avatar_popup_menu_choice_one).setOnClickListener(this);
            contentView.findViewById(R.id.avatar_popup_menu_choice_two).setOnClickListener(this);
            ((TextView) contentView.findViewById(R.id.avatar_popup_menu_choice_times)).setText(activity.getString(R.string.psdk_update_limit_info, PassportPrefs.getUpdateTimesLimit(1)));
            // A third-party row is shown only when both its login entry is enabled and the caller
            // asked for third-party options.
            if(LoginWayUtils.isWechatEntryEnabled(activity) && showThirdParty) {
                contentView.findViewById(R.id.rl_wx_import).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.avatar_popup_menu_choice_wechat).setOnClickListener(this);
            }
            if(LoginWayUtils.isQqEntryEnabled(activity) && showThirdParty) {
                contentView.findViewById(R.id.rl_qq_import).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.avatar_popup_menu_choice_qq).setOnClickListener(this);
            }
            contentView.findViewById(R.id.avatar_popup_cancel).setOnClickListener(this);
            // Outside taps do not close it; only the cancel row or one of the choices does.
            bottomDialog.setCanceledOnTouchOutside(false);
        }
        bottomDialog.show();
    }

    public void showAvatarMenuWithThirdParty() {
        showAvatarMenu(true);
    }

    public void showAvatarMenuBasic() {
        showAvatarMenu(false);
    }

    /**
     * Shows a loading indicator that WxAuthCallback dismisses on success or failure.
     */
    public void fetchWxAccessToken() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        AccountApi.authorize(new WxAuthCallback(activity, nicknameEdit, avatarView, editView));
    }

    /**
     * Without network info only a toast is shown; otherwise the receiver is registered for local
     * broadcasts with the GET_WX_CODE action and handles the "code" extra when one arrives.
     */
    public void loginWithWx() {
        if (NetworkUtils.getNetworkInfo(activity) == null) {
            ToastUtils.toastRes(activity, R.string.psdk_toast_account_vip_net_failure);
        } else {
            // The receiver is reused across calls; it unregisters itself on receipt, so
            // registering it again here is needed for every attempt.
            if (wxReceiver == null) {
                wxReceiver = new WxCodeReceiver(activity, nicknameEdit, avatarView, editView);
            }
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).registerReceiver(wxReceiver,
                    new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
            PassportHelper.isWeixinAuthAvailable();
        }
    }

    /**
     * Skipped after saveState so that avatarPath still names an existing file when the screen is
     * recreated.
     */
    public void clearTempImage() {
        if (shouldClearTemp) {
            EditInfoUtils.clearTempFiles(activity, "EditPersonalTemp");
        }
    }

    /**
     * Writes avatarPath under the key the constructor reads back and stops temp cleanup for this
     * instance.
     */
    public void saveState(Bundle outState) {
        outState.putString("mAvatarPath", avatarPath);
        shouldClearTemp = false;
    }

    /**
     * The cancel branch dismisses the popup but keeps it for reuse, while each action branch also
     * nulls the popup and dialog so they are rebuilt; every click, matched or not, is passed to
     * click tracking at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        int id = v.getId();

        // The popup's root layout and the dialog's cancel row both end here, so one branch closes
        // whichever menu is showing.
        if (id == R.id.avatar_root_layout || id == R.id.avatar_popup_cancel) {// popup menu area or avatar.
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            Pingback2.sendPingback("edit_headportrait_cancel", "edit_headportrait_cancel", "edit_headportrait");
        } else if (id == R.id.avatar_popup_menu_choice_one) {// take a photo
            // The popup is closed only if it is showing, but the dialog branch below also nulls
            // the field, so the next open always inflates afresh.
            if (popupMenu != null && popupMenu.isShowing())
            {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            Pingback2.sendPingback("edit_headportrait_photo", "edit_headportrait_photo", "edit_headportrait");
            // The camera is opened only from the permission callback, after access is granted.
            requestCameraPermission();
        } else if (id == R.id.avatar_popup_menu_choice_two) { // select pic
            if (popupMenu != null && popupMenu.isShowing())
            {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            Pingback2.sendPingback("edit_headportrait_album", "edit_headportrait_album", "edit_headportrait");
            // The gallery is opened only from the permission callback, after storage access is
            // granted.
            requestAlbumPermission();
        } else if (id == R.id.avatar_popup_menu_choice_wechat) {
            if (popupMenu != null && popupMenu.isShowing())
            {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            Pingback2.sendPingback("edit_headportrait_wx", "edit_headportrait_wx", "edit_headportrait");
            // Starts the icon-only import, which ends in applyAvatarUrl.
            onIconFromWechat();
        } else if (id == R.id.avatar_popup_menu_choice_qq) {
            if (popupMenu != null && popupMenu.isShowing())
            {
                popupMenu.dismiss();
                popupMenu = null;
            }
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }
            Pingback2.sendPingback("edit_headportrait_qq", "edit_headportrait_qq", "edit_headportrait");
            onIconFromQq();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    ///////////////////////////////相机相册API调用逻辑//////////////////////////////////////////////////////

    private void requestCameraPermission() {
        // A verification pingback is sent first when login verification is needed, tagged with the
        // current entry type.
        if (LoginManager.getInstance().isNeedVerify()) {
            Pingback2.sendPingbackWithExtra("psprt_photo", "", "profile_edit", getEntryType());
        }
        // Request code 1; only onPermissionRequested opens the camera, and only when granted,
        // while onPermissionResult only forwards the outcome to the navigation layer.
        activity.requestPermission(Manifest.permission.CAMERA, 1, new PBActivity.PermissionCallback() {
            @Override
            public void onPermissionRequested(String permission, boolean granted, boolean needExplicit) {
                PassportFacade.getAccountManager().getNavigation().onCameraPermissionRequested(activity, granted, needExplicit);
                if (granted) {
                    launchPicker(0);
                }
            }

            @Override
            public void onPermissionResult(boolean granted, boolean needExplicit) {
                PassportFacade.getAccountManager().getNavigation().onCameraPermissionResult(activity, granted, needExplicit);
            }

        });
    }

    private void requestAlbumPermission() {
        if (LoginManager.getInstance().isNeedVerify()) {
            Pingback2.sendPingbackWithExtra("psprt_album", "", "profile_edit", getEntryType());
        }
        // Request code 3; launchPicker(1) runs only from onPermissionRequested and only when
        // granted.
        activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3, new PBActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted, boolean needExplicit) {
                PassportFacade.getAccountManager().getNavigation().onStoragePermissionResult(activity, granted, needExplicit);
            }

            @Override
            public void onPermissionRequested(String permission, boolean granted, boolean needExplicit) {
                PassportFacade.getAccountManager().getNavigation().onStoragePermissionRequested(activity, granted, needExplicit);
                if (granted) {
                    launchPicker(1);
                }
            }
        });
    }

    /**
     * Creates a fresh temp path on every call, so avatarPath always names this session's target
     * file.
     */
    private void launchPicker(int type)
    {
        File file;
        Uri imageUri;

        avatarPath = EditInfoUtils.createImageFilePath(activity, "EditPersonalTemp");
        imageUri = EditInfoUtils.getFileUri(activity, avatarPath);

        switch (type)
        {
        case 0:
            // Leftover content at the target is deleted so that a non-empty file seen in
            // onActivityResult comes from this capture.
            if (imageUri != null && EditInfoUtils.hasContent(imageUri))
            {
                file = new File(imageUri.getPath());
                file.delete();
            }
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // When no app can handle the intent nothing is started and no result will arrive; the
            // URI grant below runs in either case.
            if (StringUtils.isIntentResolvable(activity, captureIntent)) {
                fragment.startActivityForResult(captureIntent, 0);
            }
            EditInfoUtils.grantUriToActivities(activity, captureIntent, imageUri);
            break;
        case 1:
            // On older systems the gallery is asked to crop to a 750 by 750 JPEG and write it
            // straight to imageUri, so its result (code 1) skips startCrop.
            if (!isKitKatOrLater)
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                int max = getOutputSize();
                intent.putExtra("outputX", max);
                intent.putExtra("outputY", max);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", false);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (StringUtils.isIntentResolvable(activity, intent)) {
                    fragment.startActivityForResult(intent, 1);
                }
                break;
            }
            else
            {
                // On newer systems the user picks any openable image, and the result (code 5) is
                // copied and then cropped by startCrop.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                  if (StringUtils.isIntentResolvable(activity, intent)) {
                      fragment.startActivityForResult(intent,
                                5);
                  }
                break;
            }
        }
    }

    /**
     * Crops the image at uri into a fresh temp file that becomes avatarPath and returns with
     * request code 2; callers compute uri from the previous path, so the source file stays
     * untouched.
     */
    private void startCrop(Uri uri) {


        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        String brand = Build.BRAND;
        LogUtils2.debug("EditNameIconViewHolder", brand);
        // Brands that are empty or do not contain the checked value get a 1:1 aspect; matching
        // brands get the pair set below.
        if (StringUtils.isEmpty(brand) || !brand.contains("HUAWEI")) {
            // square crop for the avatar; aspect values must be integers
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else {
            // for huawei
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        }

        // The explicit 750-pixel output size is requested only on KitKat and later.
        if (isKitKatOrLater)
        {
            int max = getOutputSize();
            intent.putExtra("outputX", max);
            intent.putExtra("outputY", max);
        }

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // avatarPath is replaced before the URI is checked, so after a failed check it names a
        // path the crop never wrote.
        avatarPath = EditInfoUtils.createImageFilePath(activity, "EditPersonalTemp");
        Uri outUri = EditInfoUtils.getFileUri(activity, avatarPath);
        // A null output URI ends the flow with a toast, and no crop activity is started.
        if (outUri == null)
        {
            ToastUtils.toastText(activity, "请插入内存卡后重试");

            return;
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Face detection is turned off here, while the legacy gallery intent passes false for the
        // same extra.
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (StringUtils.isIntentResolvable(activity, intent)) {
            fragment.startActivityForResult(intent, 2);
        }
        // The grant runs whether or not a crop activity was started.
        EditInfoUtils.grantUriToActivities(activity, intent, outUri);
    }

    /**
     * Fixed square edge in pixels used by both crop requests.
     */
    private int getOutputSize()
    {
    	return 750;
    }


    /**
     * The URI is only null-checked; decoding and saving both work on avatarPath. The serial
     * executor runs these jobs one at a time in order.
     */
    private void processImageAsync(final Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the editor lost its activity before the job ran.
                if (activity == null) {
                    return;
                }
                // The sampled bitmap overwrites the same file and is then recycled; if decoding
                // returns null the file is left as it was.
                Bitmap bm = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                if (bm != null) {
                    BitmapFileUtils.saveToFile(avatarPath, bm);
                    BitmapFileUtils.recycle(bm);
                }

                // onImageReady runs on the UI thread even when decoding failed, so an upload of
                // the unsampled file is still attempted.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageReady();
                    }
                });
            }
        });
    }

    /**
     * Both known modes show the saving state and upload avatarPath; any other mode value does
     * nothing.
     */
    private void onImageReady() {
        switch (mode) {
            case 0:
                editView.showSaving();
                uploadFile(avatarPath);
                break;
            case 1:
                editView.showSaving();
                uploadFile(avatarPath);
                break;
            default:
                break;
        }
    }

    /**
     * The uploader reports back through uploadHandler with what 1 or 2; it gets the auth cookie as
     * the user id and !youthMode as its mode flag, and an empty path starts no upload at all.
     */
    private void uploadFile(String fileToUpload) {
        AvatarUploader uploader = new AvatarUploader();
        uploader.setMessageHandler(uploadHandler);
        if (!StringUtils.isEmpty(fileToUpload)) {
            String userid = VipInfoUtils.getAuthCookie();
            uploader.uploadAvatarWithMode(fileToUpload, !youthMode, userid);
        }
    }

    /**
     * Copies the picked content into a new temp file and crops that copy; a missing intent or URI
     * returns quietly, and avatarPath changes only once startCrop runs.
     */
    private void cropFromStream(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }

        ContentResolver cr = activity.getContentResolver();
        ParcelFileDescriptor parcelFd = null;
        FileInputStream is = null;

        try {
            // Opened read-only; the FileNotFoundException and SecurityException handlers below
            // cover a URI that cannot be opened.
            parcelFd = cr.openFileDescriptor(intent.getData(), "r");
            // openFileDescriptor may return null, in which case nothing is copied or cropped.
            if (parcelFd != null) {
                is = new FileInputStream(parcelFd.getFileDescriptor());
                String tempPath = EditInfoUtils.createImageFilePath(activity, "EditPersonalTemp");
                EditInfoUtils.writeStreamToFile(tempPath, is);
                Uri imageUri = EditInfoUtils.getFileUri(activity, tempPath);
                startCrop(imageUri);
            }
        } catch (FileNotFoundException e) {
            ExceptionUtils.logException(e);
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalStateException e) {
            ExceptionUtils.logException(e);
        } finally {
            // Both the descriptor and the stream are closed on every path, and a failure to close
            // either one is only logged.
            if (parcelFd != null) {
                try {
                    parcelFd.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
    }

    /**
     * Passes the received code with gpType 29 and an empty uid and token, while WxAuthCallback
     * passes gpType 4 with uid and token and an empty code.
     */
    private static void loginWithWxCode(String wxCode, SoftReference<PBActivity> activityRef,
                                        SoftReference<ImageView> iconRef,
                                        SoftReference<EditText> nickRef,
                                        SoftReference<EditInfoView> editRef) {
        fetchThirdPartyInfo(activityRef, 29, "", "", wxCode, iconRef, nickRef, editRef);
    }

    /**
     * Parses nickname and icon from the fetched account JSON; without an icon it stops with a
     * failure toast, otherwise applyQqAvatar uploads the icon and then saves the nickname. Soft
     * references let the screen be collected while a request is pending, so each use checks get()
     * again.
     */
    private static class QqInfoCallback extends Callback<String> {

        SoftReference<PBActivity> activityRef;
        SoftReference<EditInfoView> editRef;

        public QqInfoCallback(PBActivity activity, EditInfoView editInfoView) {
            activityRef = new SoftReference<PBActivity>(activity);
            editRef = new SoftReference<EditInfoView>(editInfoView);
        }

        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String nickName = JsonUtils.readString(jsonObject,"nickname");
                String icon = JsonUtils.readString(jsonObject, "icon");
                // An empty icon ends the flow here, so the nickname is not saved either.
                if (StringUtils.isEmpty(icon)) {
                    LogUtils2.debug("EditNameIconViewHolder", "get icon url is null");
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().dismissLoading();
                        ToastUtils.toastRes(activityRef.get(), R.string.psdk_tips_upload_avator_failure);
                    }
                    return;
                }
                applyQqAvatar(activityRef, editRef, icon, nickName);
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
                ToastUtils.toastRes(PassportFacade.getContext(), R.string.psdk_half_info_save_failed);
            }
        }

        /**
         * A String payload is shown as the message; any other payload gets the generic
         * save-failure text, and both need a live activity.
         */
        @Override
        public void onFail(Object data) {
            if (data instanceof String && activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissLoading();
                ToastUtils.toastText(activityRef.get(), (String) data);
            } else if (activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissLoading();
                ToastUtils.toastRes(activityRef.get(), R.string.psdk_half_info_save_failed);
            }
        }
    }

    /**
     * Each import entry point starts loading, issues the fetch, and sends a pingback tagged with
     * the entry type.
     */
    public void onNickFromQq() {
        loadQqNickname(activity, editView);
        Pingback2.sendPingbackWithExtra(" ins_nick_from_qq", "Passport", "profile_edit", getEntryType());
    }
    public void onIconNickFromQq() {
        loadQqIconAndNickname(activity, editView);
        Pingback2.sendPingbackWithExtra(" ins_icon_nick_from_qq", "Passport", "profile_edit", getEntryType());
    }
    public void onIconFromQq() {
        loadQqIcon(activity, editView, avatarView);
        Pingback2.sendPingbackWithExtra(" ins_icon_from_qq", "Passport", "profile_edit", getEntryType());
    }

    /**
     * Uploads the icon URL. On success it notifies the editor (onIconUpdated for an
     * EditInfoListener, onIconSaved otherwise), clears the icon preference flag, marks the upload
     * done and saves the nickname together with the icon; on failure only a toast is shown and the
     * nickname is not saved.
     */
    private static void applyQqAvatar(SoftReference<PBActivity> activityRef,
                                      SoftReference<EditInfoView> editRef,
                                      final String icon, final String nickName) {
        org.velreren.android.video.ui.account.extraapi.AccountApi.uploadPicture(icon, new ResponseCallback<Void>() {
            @Override
            public void onSuccess2(Void data) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }
                if (editRef != null && editRef.get() != null) {
                    if (editRef.get() instanceof EditInfoListener) {
                        ((EditInfoListener) editRef.get()).onIconUpdated(icon);
                    } else {
                        editRef.get().onIconSaved(icon);
                    }
                }
                PassportPrefs.setIcon(false);
                setUploadDone(true);
                UserInfo userInfo = PassportFacade.copyCurrentUser();
                // The cached user is rewritten only when the icon differs from the current one,
                // which avoids an update when the URL is unchanged.
                if (!icon.equals(PassportFacade.getCurrentUser().getLoginResponse().icon)) {
                    userInfo.getLoginResponse().icon = icon;
                    PassportFacade.updateUserInfo(userInfo);
                }
                // A non-empty icon puts saveUserInfo into its combined mode, where failures only
                // push the nickname into the editor.
                saveUserInfo(activityRef, editRef, nickName, icon);
            }

            @Override
            public void onFailure(Object data) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }
                ToastUtils.toastRes(PassportFacade.getContext(), R.string.psdk_tips_upload_avator_failure);
            }
        });
    }

    public void onNickFromWechat() {
        loadWechatNickname(activity, editView);
        Pingback2.sendPingbackWithExtra(" ins_nick_from_wechat", "Passport", "profile_edit", getEntryType());
    }
    public void onIconNickFromWechat() {
        loadWechatIconAndNickname(activity, editView);
        Pingback2.sendPingbackWithExtra(" ins_icon_nick_from_wechat", "Passport", "profile_edit", getEntryType());
    }
    public void onIconFromWechat() {
        loadWechatIcon(activity, editView, avatarView);
        Pingback2.sendPingbackWithExtra(" ins_icon_from_wechat", "Passport", "profile_edit", getEntryType());
    }

    /**
     * Reports "0" when the icon is hidden and "1" otherwise; all profile-edit pingbacks send this
     * value.
     */
    private String getEntryType() {
        return PassportPrefs.isIconHidden() ? "0" : "1";
    }

    /**
     * An empty URL is ignored; the cached user is rewritten only when a login response exists and
     * holds a different icon, and the view is refreshed regardless.
     */
    public void setAvatarUrl(String avatarUrl) {
        if (StringUtils.isEmpty(avatarUrl)) {
            return;
        }
        UserInfo currentUserInfo = PassportFacade.copyCurrentUser();
        if (currentUserInfo.getLoginResponse() != null) {
            if (!avatarUrl.equals(currentUserInfo.getLoginResponse().icon)) {
                currentUserInfo.getLoginResponse().icon = avatarUrl;
                PassportFacade.updateUserInfo(currentUserInfo);
            }
        }
        if (avatarView != null) {
            avatarView.setImageURI(Uri.parse(avatarUrl));
        }
    }

    /**
     * Uploads the icon URL, then updates the cached user, the image view and the editor. The
     * nickname is written into textRef on both success and failure, but saveUserInfo is never
     * called, so the nickname is not sent to the server here.
     */
    private static void applyAvatarUrl(SoftReference<PBActivity> activityRef,
                                       SoftReference<EditInfoView> editRef,
                                       final SoftReference<ImageView> imageRef,
                                       final String icon, final SoftReference<EditText> textRef,
                                       final String nickName) {
        org.velreren.android.video.ui.account.extraapi.AccountApi.uploadPicture(icon, new ResponseCallback<Void>() {
            @Override
            public void onSuccess2(Void data) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }
                // Clears the icon preference flag and marks the upload done before any view is
                // touched, so these survive even if every view reference has been cleared.
                PassportPrefs.setIcon(false);
                setUploadDone(true);
                UserInfo userInfo = PassportFacade.copyCurrentUser();
                if (!icon.equals(PassportFacade.getCurrentUser().getLoginResponse().icon)) {
                    userInfo.getLoginResponse().icon = icon;
                    PassportFacade.updateUserInfo(userInfo);
                }
                if (imageRef != null && imageRef.get() != null) {
                    imageRef.get().setImageURI(Uri.parse(icon));
                }
                if (editRef != null && editRef.get() != null) {
                    // The editor receives the icon URL through onNickSaved.
                    editRef.get().onNickSaved(icon);
                }
                // IconInfoCallback passes a null textRef, which leaves the nickname field
                // untouched on that path.
                if (textRef != null) {
                    setTextAndCursor(textRef.get(), nickName);
                }
            }

            @Override
            public void onFailure(Object data) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }
                ToastUtils.toastRes(PassportFacade.getContext(), R.string.psdk_tips_upload_avator_failure);
                if (textRef != null) {
                    setTextAndCursor(textRef.get(), nickName);
                }
            }
        });
    }

    /**
     * Holds the UI softly and unregisters itself on the first broadcast, so each registration
     * yields at most one exchange of a code for account info.
     */
    private static class WxCodeReceiver extends BroadcastReceiver {
        private SoftReference<PBActivity> activityRef;
        private SoftReference<EditText> editTextRef;
        private SoftReference<ImageView> imageRef;
        private SoftReference<EditInfoView> editRef;

        private WxCodeReceiver(PBActivity activity, EditText editText, ImageView imageView, EditInfoView editInfoView) {
            activityRef = new SoftReference<PBActivity>(activity);
            editTextRef = new SoftReference<EditText>(editText);
            imageRef = new SoftReference<ImageView>(imageView);
            editRef = new SoftReference<EditInfoView>(editInfoView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
            // Unregistering comes first so that a failure further down cannot leave the receiver
            // registered.
            LocalBroadcastManager.getInstance(PassportFacade.getContext()).unregisterReceiver(this);
            String code = null;
            if(intent != null) {
                code = intent.getStringExtra("code");
                if(code != null) {
                    loginWithWxCode(code, activityRef, imageRef, editTextRef, editRef);
                    return;
                }
            }
            // With no intent or no "code" extra the flow ends: loading is dismissed and an auth
            // error is shown.
            if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
            }
            LogUtils2.debug("EditNameIconViewHolder", "intent is null or wxCode is null");
            ToastUtils.toastRes(PassportFacade.getContext(), R.string.psdk_auth_err);
        }
    }

    /**
     * Handles the authorize response: empty data fails at once; otherwise it reads uid and
     * access_token and fetches the account info with gpType 4.
     */
    private static class WxAuthCallback extends Callback<String> {

        SoftReference<PBActivity> activityRef;
        SoftReference<EditText> editTextRef;
        SoftReference<ImageView> imageRef;
        SoftReference<EditInfoView> editRef;

        WxAuthCallback(PBActivity activity, EditText editText, ImageView imageView, EditInfoView editInfoView) {
            activityRef = new SoftReference<PBActivity>(activity);
            editTextRef = new SoftReference<EditText>(editText);
            imageRef = new SoftReference<ImageView>(imageView);
            editRef = new SoftReference<EditInfoView>(editInfoView);
        }


        @Override
        public void onSuccess(String data) {
            if (StringUtils.isEmpty(data)) {
                onFail(null);
                return;
            }

            // Loading is dismissed before the fetch, and fetchThirdPartyInfo shows it again for
            // its own request.
            if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
            }

            try {
                JSONObject jdata = new JSONObject(data);
                String openid = JsonUtils.readString(jdata, "uid");
                String accesstoken = JsonUtils.readString(jdata, "access_token");
                // expires_in is read and then discarded.
                JsonUtils.readString(jdata, "expires_in");
                fetchThirdPartyInfo(activityRef, 4, openid, accesstoken, "", imageRef, editTextRef, editRef);

            } catch (JSONException e) {
                // Both a parse error and empty data end in onFail, which dismisses loading and
                // shows the auth error.
                ExceptionUtils.logException(e);
                onFail(null);
            }
        }

        @Override
        public void onFail(Object data) {
            if (activityRef.get() != null) {
                PBActivity activityObject = activityRef.get();
                activityObject.dismissLoading();
                ToastUtils.toastRes(activityObject, R.string.psdk_auth_err);
            }
        }
    }

    /**
     * Shows loading, then asks the server for the linked account's icon and nickname. A null
     * response counts as a failure; an empty icon shows an upload failure but still fills the
     * nickname; otherwise applyAvatarUrl uploads the icon and dismisses loading itself.
     */
    private static void fetchThirdPartyInfo(SoftReference<PBActivity> activityRef, int gpType,
                                          String third_uid, String access_token,
                                          String wx_code,
                                          SoftReference<ImageView> imageRef,SoftReference<EditText> editTextRef,
                                          SoftReference<EditInfoView> editRef
                                          ) {
            if (activityRef.get() != null) {
                PBActivity activityObject = activityRef.get();
                activityObject.showLoadingDefault(activityObject.getString(R.string.psdk_loading_wait));
            }

            org.velreren.android.video.ui.account.extraapi.AccountApi.fetchThirdPartyInfo(gpType, third_uid, access_token, wx_code, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess2(JSONObject data) {
                    if (data == null) {
                        onFailure(null);
                        return;
                    }
                    String icon = data.optString("icon");
                    String nickName = data.optString("nickname");

                    if (StringUtils.isEmpty(icon)) {
                        if (activityRef.get() != null) {
                            // 异常情况处理
                            activityRef.get().dismissLoading();
                        }
                        ToastUtils.toastRes(PassportFacade.getContext(), R.string.psdk_tips_upload_avator_failure);
                        // setTextAndCursor ignores a null view or an empty nickname, so this is a
                        // no-op when the field has been collected.
                        setTextAndCursor(editTextRef.get(), nickName);
                    } else {
                        applyAvatarUrl(activityRef, editRef, imageRef, icon, editTextRef, nickName);
                    }

                }

                @Override
                public void onFailure(Object data) {
                    // Once the activity is gone a failure is silently dropped; otherwise a String
                    // payload is shown as is and anything else gets the network-failure text.
                    PBActivity activity = activityRef.get();
                    if (activity == null) {
                        return;
                    }
                    activity.dismissLoading();
                    if(data instanceof String) {
                        ToastUtils.toastText(activity, (String) data);
                    } else {
                        ToastUtils.toastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            });
    }

    /**
     * Nickname-only import: an empty nickname ends with a failure toast, otherwise saveUserInfo
     * runs with an empty avatarUrl, which selects its nickname-only error handling.
     */
    private static class NicknameInfoCallback extends Callback<String> {

        SoftReference<PBActivity> activityRef;
        SoftReference<EditInfoView> editRef;

        public NicknameInfoCallback(PBActivity activity, EditInfoView editInfoView) {
            activityRef= new SoftReference<PBActivity>(activity);
            editRef = new SoftReference<EditInfoView>(editInfoView);
        }

        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                String nickName = JsonUtils.readString(jsonObject,"nickname");
                if (StringUtils.isEmpty(nickName)) {
                    LogUtils2.debug("EditNameIconViewHolder", "get mick name is null");
                    if (activityRef.get() != null) {
                        activityRef.get().dismissLoading();
                        ToastUtils.toastRes(activityRef.get(), R.string.psdk_half_info_save_failed);
                    }
                } else {
                    saveUserInfo(activityRef, editRef, nickName, "");
                }
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
                if (activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }
                // The toast runs even when the activity reference was cleared, in which case it
                // gets a null context.
                ToastUtils.toastRes(activityRef.get(), R.string.psdk_half_info_save_failed);
            }

        }

        @Override
        public void onFail(Object data) {
            // Loading is dismissed and a message shown only while the activity is alive.
            if (data instanceof String && activityRef.get() != null) {
                activityRef.get().dismissLoading();
                ToastUtils.toastText(activityRef.get(), (String) data);
            }else if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
                ToastUtils.toastRes(activityRef.get(), R.string.psdk_half_info_save_failed);
            }
        }

    }

    /**
     * Sends only the nickname to the server and branches on the returned code string. An empty
     * avatarUrl marks a nickname-only call, which reports errors with dialogs or toasts; a
     * non-empty one, from applyQqAvatar, handles every non-success code by pushing the nickname
     * into the editor.
     */
    private static void saveUserInfo(SoftReference<PBActivity> activityRef,
                                      SoftReference<EditInfoView> editRef,
                                      final String nickName,
                                      final String avatarUrl) {
        org.velreren.android.video.ui.account.extraapi.AccountApi.updateInfo(nickName, "", "", "", "", "", new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String code) {
                if (activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }

                // On "success" the cached user's uname is replaced, the nickname flag is cleared
                // and a success toast is shown.
                if(!TextUtils.isEmpty(code) && "success".equals(code)) {
                    UserInfo currentUserInfo = PassportFacade.copyCurrentUser();
                    currentUserInfo.getLoginResponse().uname = nickName;
                    PassportFacade.updateUserInfo(currentUserInfo);
                    PassportPrefs.setNick(false);
                    ToastUtils.toastRes(activityRef.get(), R.string.psdk_half_info_save_success);
                    if (editRef != null && editRef.get() != null) {
                        editRef.get().onNickSaved("nickName");
                    }
                } else if ("P00600".equals(code)) {
                    String newNick = nickName;
                    // For this code a non-empty bind token from the session replaces the nickname
                    // pushed into the editor.
                    if (!StringUtils.isEmpty(UserSession.getInstance().getBindToken())) {
                        newNick = UserSession.getInstance().getBindToken();
                    }
                    // For this code the nickname-only path also updates the editor: an
                    // EditInfoListener gets onNickUpdated, any other view gets onInputChanged.
                    if (StringUtils.isEmpty(avatarUrl)) {
                        if (editRef != null && editRef.get() != null) {
                            if (editRef.get() instanceof EditInfoListener) {
                                ((EditInfoListener) editRef.get()).onNickUpdated(newNick);
                            } else {
                                editRef.get().onInputChanged(newNick);
                            }
                        }
                    } else {
                        applyNickname(avatarUrl, newNick);
                    }
                } else if (code != null && code.startsWith("P00181")) {
                    // For a nickname-only call the text after the first '#' is shown in a dialog:
                    // "P00181#abc" shows "abc".
                    if (StringUtils.isEmpty(avatarUrl)) {
                        int idx = code.indexOf('#');
                        String detail = code.substring(idx + 1);
                        DialogHelper.showDismissibleErrorDialog(
                                activityRef.get(), detail, null);
                    } else {
                        applyNickname(avatarUrl, nickName);
                    }
                } else {
                    // 请求后台更新个人信息失败
                    if (StringUtils.isEmpty(avatarUrl)) {
                        // An empty code gets the generic failure text, and any other code string
                        // is shown as the toast text.
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.toastRes(activityRef.get(), R.string.psdk_half_info_save_failed);
                        } else {
                            ToastUtils.toastText(activityRef.get(), code);
                        }
                    } else {
                        applyNickname(avatarUrl, nickName);
                    }
                }
            }

            // Pushes the nickname into the editor through onNickUpdated for an EditInfoListener
            // and through onInputChanged otherwise; a collected editor is skipped.
            private void applyNickname(String avatarUrl, String nickName) {
                if (editRef.get() != null) {
                    if (editRef.get() instanceof EditInfoListener) {
                        ((EditInfoListener) editRef.get()).onNickUpdated(nickName);
                    } else {
                        editRef.get().onInputChanged(nickName);
                    }
                }
            }

            // A transport failure shows the network toast for nickname-only calls, using the app
            // context when there is no activity reference, and otherwise just applies the nickname
            // locally.
            @Override
            public void onFailure(Object obj) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().dismissLoading();
                }
                // 未保存成功
                if (StringUtils.isEmpty(avatarUrl)) {
                    if (activityRef != null) {
                        ToastUtils.toastRes(activityRef.get(), R.string.psdk_tips_network_fail_and_try);
                    } else {
                        ToastUtils.toastRes(PassportFacade.getContext(), R.string.psdk_tips_network_fail_and_try);
                    }
                } else {
                    applyNickname(avatarUrl, nickName);
                }
            }

        });
    }

    /**
     * Icon-only import: it reads only "icon" and calls applyAvatarUrl with a null text reference
     * and an empty nickname, so the nickname field is never changed.
     */
    private static class IconInfoCallback extends Callback<String> {

        SoftReference<PBActivity> activityRef;
        SoftReference<EditInfoView> editRef;
        SoftReference<ImageView> imageRef;

        IconInfoCallback(PBActivity activity, EditInfoView editInfoView, ImageView imageView) {
            activityRef = new SoftReference<PBActivity>(activity);
            editRef = new SoftReference<EditInfoView>(editInfoView);
            imageRef = new SoftReference<ImageView>(imageView);

        }

        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String icon = JsonUtils.readString(jsonObject, "icon");
                if (StringUtils.isEmpty(icon)) {
                    LogUtils2.debug("EditNameIconViewHolder", "get icon url is null");
                    if (activityRef.get() != null) {
                        activityRef.get().dismissLoading();
                        ToastUtils.toastRes(activityRef.get(), R.string.psdk_tips_upload_avator_failure);
                    }
                    return;
                }

                applyAvatarUrl(activityRef, editRef, imageRef, icon, null, "");
            } catch (JSONException e) {
                ExceptionUtils.logException(e);
                // On a parse error loading is not dismissed here; only the failure toast is shown.
                ToastUtils.toastRes(activityRef.get(), R.string.psdk_tips_upload_avator_failure);
            }

        }

        @Override
        public void onFail(Object data) {
            // A String message is shown only while the activity is alive; everything else goes to
            // showUploadFailed, which also checks for null.
            if (data instanceof String && activityRef.get() != null) {
                activityRef.get().dismissLoading();
                ToastUtils.toastText(activityRef.get(), (String) data);
            } else {
                showUploadFailed(activityRef.get());
            }
        }

    }

    /**
     * A null activity makes this a no-op, so neither loading nor the toast is touched.
     */
    private static void showUploadFailed(PBActivity activity) {
        if (activity != null) {
            activity.dismissLoading();
            ToastUtils.toastRes(activity, R.string.psdk_tips_upload_avator_failure);
        }
    }

    /**
     * Skips an empty nickname or a collected field; otherwise it replaces the text and moves the
     * caret to the end.
     */
    private static void setTextAndCursor(EditText editText, String nickName) {
        if (StringUtils.isEmpty(nickName) || editText == null) {
            return;
        }
        editText.setText(nickName);
        // 光标置尾
        editText.setSelection(editText.getText().length());
    }

    /**
     * Loading is shown on the editor's own activity field, while the callback gets the activity
     * passed in; every caller passes that same field.
     */
    private void loadQqIcon(PBActivity activity, EditInfoView editView, ImageView imageView) {
        this.activity.showLoadingDefault("");
        AccountApi.fetchQqInfo(new IconInfoCallback(activity, editView, imageView));

    }

    /**
     * Same flow as loadQqIcon but fetches the WeChat account; IconInfoCallback dismisses loading
     * on each of its exits except the JSON error path.
     */
    private void loadWechatIcon(PBActivity activity, EditInfoView editView, ImageView imageView) {
        this.activity.showLoadingDefault("");
        AccountApi.fetchWechatInfo(new IconInfoCallback(activity, editView, imageView));

    }

    /**
     * Nickname-only fetch; NicknameInfoCallback or saveUserInfo dismisses the loading indicator
     * shown here.
     */
    private void loadQqNickname(PBActivity activity, EditInfoView editView) {
        this.activity.showLoadingDefault("");
        AccountApi.fetchQqInfo(new NicknameInfoCallback(activity, editView));
    }

    private void loadWechatNickname(PBActivity activity, EditInfoView editView) {
        this.activity.showLoadingDefault("");
        AccountApi.fetchWechatInfo(new NicknameInfoCallback(activity, editView));
    }

    /**
     * Combined fetch; QqInfoCallback reads both nickname and icon and chains the upload and the
     * nickname save.
     */
    private void loadQqIconAndNickname(PBActivity activity, EditInfoView editView) {
        this.activity.showLoadingDefault("");
        AccountApi.fetchQqInfo(new QqInfoCallback(activity, editView));

    }

    /**
     * The WeChat combined fetch also goes through QqInfoCallback, so its response is parsed with
     * the same "nickname" and "icon" keys.
     */
    private void loadWechatIconAndNickname(PBActivity activity, EditInfoView editView) {
        this.activity.showLoadingDefault("");
        AccountApi.fetchWechatInfo(new QqInfoCallback(activity, editView));

    }

    /**
     * Static, so the value is shared with every editor instance and read through isUploadDone.
     */
    private static void setUploadDone(boolean finished) {
        uploadDone = finished;
    }

    /**
     * Forwards each nickname edit to editView unless the text measures over 32 by
     * NetworkUtils.getTextLength; an over-long value only raises a toast and is not forwarded, so
     * the editor keeps the last accepted value.
     */
    private class NicknameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(nicknameEdit == null) {
                return;
            }
            // Reads the whole field rather than the changed span s, so pasted text is measured in
            // full.
            String content = nicknameEdit.getText().toString();

            // A text that measures 33 gets the length toast and returns; a text that measures
            // exactly 32 passes through.
            if (NetworkUtils.getTextLength(content) > 32) {
                ToastUtils.toastRes(activity, R.string.psdk_half_info_nickname_within_number);
                return;
            }

            editView.onInputChanged(content);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

}
