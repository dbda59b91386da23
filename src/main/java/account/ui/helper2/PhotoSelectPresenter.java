package account.ui.helper2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pexui.editinfo.AvatarUploader;
import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * PersonalAvatarPicker that uploads the cropped picture itself. The picture goes to AvatarUploader,
 * the returned URL is stored as the user's icon, and editInfoView gets that URL through
 * onNickSaved instead of the local path.
 */
public class PhotoSelectPresenter extends PersonalAvatarPicker {
    private PBActivity activity;
    private EditInfoView editInfoView;

    /**
     * Bound to the main looper. what 1 carries the uploaded picture's URL and what 2 the failure,
     * shown as LiteSingeAvatarUI shows it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            editInfoView.onSaveFinished();
            if (msg.what == 1) {
                String url = (String) msg.obj;
                UserInfo user = PassportFacade.copyCurrentUser();
                if (user.getLoginResponse() != null) {
                    user.getLoginResponse().icon = url;
                }
                PassportFacade.updateUserInfo(user);
                editInfoView.onNickSaved(url);
            } else if (msg.obj instanceof String) {
                String resultString = (String) msg.obj;
                // For this prefix, the text after the first '#' is shown in a dialog.
                if (resultString.startsWith("P00181")) {
                    DialogHelper.showDismissibleErrorDialog(activity, resultString.substring(resultString.indexOf("#") + 1), null);
                } else {
                    ToastUtils.showToast(activity, resultString);
                }
            } else {
                ToastUtils.showToast(activity, R.string.psdk_tips_upload_avator_failure);
            }
        }
    };

    public PhotoSelectPresenter(PBActivity activity, Fragment fragment, EditInfoView editInfoView, View rootView, Bundle bundle) {
        super(activity, fragment, editInfoView, rootView, bundle);
        this.activity = activity;
        this.editInfoView = editInfoView;
    }

    /**
     * Called on the executor thread, so the saving state and the upload start on the UI thread.
     */
    @Override
    protected void notifyAvatarChanged(final String avatarPath) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editInfoView.showSaving();
                AvatarUploader uploader = new AvatarUploader();
                uploader.setMessageHandler(handler);
                // The session's authcookie, as AvatarEditor sends it.
                uploader.uploadAvatar(avatarPath, VipInfoUtils.getAuthCookie());
            }
        });
    }
}
