/*
 * Decides what a lite account screen does after sign-in. When the user-info guide switch is on and
 * the nickname or icon is hidden, it opens a guide UI; otherwise it usually closes the activity.
 * handleSelfInfoEntry and showTransparentInfo close through finishForSelfIntro, which first passes
 * a null result to any registered callback. routeEditInfoUI finishes without that call.
 */
package account.ui.helper2;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ResultCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.pexui.info.dialog.LiteGuidUserInfoUI;
import com.iqiyi.pexui.info.dialog.LiteSingleNicknameUI;
import com.iqiyi.pexui.info.dialog.LiteTransparentUserInfo;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.PassportPrefs;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class SelfInfoShowHelper {

    /**
     * Calls any registered result callback with null, then finishes the activity.
     */
    public static void finishForSelfIntro(LiteAccountActivity context) {
        ResultCallback callback = LoginManager.getInstance().getResultCallback();
        if (callback != null) {
            callback.onResult(null);
        }
        context.finish();
        LogUtils2.log("LiteSelfInfoShowHelper", "enter showSelfIntroDialogForPaopao default, so finish");
    }

    public static void showNicknameDialog(LiteAccountActivity context) {
        LiteSingleNicknameUI.showForUpgrade(context, true);
        LogUtils2.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew");
        // Stores the current time, in milliseconds, as the time the nickname upgrade prompt was
        // last shown.
        PassportPrefs.setUpgradeNickNameOldTimes(System.currentTimeMillis());
    }

    public static void routeEditInfoUI(LiteAccountActivity context) {
        if (PassportPrefs.isOpenUserinfoGuide()) {
            if (PassportPrefs.isNickHidden() || PassportPrefs.isIconHidden()) {
                LiteGuidUserInfoUI.Companion.launch(context);
                LogUtils2.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew");

            } else {
                context.finish();
                LogUtils2.log("LiteSelfInfoShowHelper", "enter default, so finish");
            }
        } else {
            context.finish();
            LogUtils2.log("LiteSelfInfoShowHelper", "switch is  off, so finish");
        }
    }

    public static void handleSelfInfoEntry(LiteAccountActivity activity) {
        // One login flag is set before routing: SMS login when the bind check has not been done,
        // app login when it has.
        if (!UserSession.getInstance().isBindChecked()) {
            LoginManager.getInstance().setSmsLogin(true);
        } else {
            LoginManager.getInstance().setAppLoginEnabled(true);
        }
        if (PassportPrefs.isOpenUserinfoGuide()) {
            if (PassportPrefs.isNickHidden() || PassportPrefs.isIconHidden()) {
                LiteGuidUserInfoUI.Companion.launch(activity);
                LogUtils2.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew");
            } else {
                finishForSelfIntro(activity);
            }
        } else {
            finishForSelfIntro(activity);
        }
    }

    public static void showTransparentInfo(LiteAccountActivity activity) {
        // When the guide switch is off, nothing happens and the activity stays open.
        if (PassportPrefs.isOpenUserinfoGuide()) {
            if (PassportPrefs.isNickHidden() || PassportPrefs.isIconHidden()) {
                LiteTransparentUserInfo.Companion.show(activity);
                LogUtils2.log("LiteSelfInfoShowHelper", "enter LiteEditInfoUINew");
            } else {
                finishForSelfIntro(activity);
            }
        }
    }
}
