/*
 * Turns login response codes into verification steps on the given PBActivity. handleCode is
 * handleCodeWithAction without a listener, and every path first checks that the activity is still
 * alive. For "P00950" it writes the current uid and time to shared preferences and then sends
 * result code 6105 to the activity. For "P00951" it sends a pingback and shows a confirm dialog
 * whose confirm button either calls the listener's onUpdate or sends 6104. It returns true only
 * when one of these two codes was acted on.
 */
package app.account.host

import com.iqiyi.pbui.dialog.DialogHelper
import com.iqiyi.psdk.base.VipInfoUtils
import com.iqiyi.psdk.base.db.SpHelper
import com.iqiyi.psdk.base.login.SessionListener
import com.iqiyi.psdk.base.util.LogUtils2
import com.iqiyi.psdk.base.util.Pingback2
import com.iqiyi.psdk.base.util.StringUtils
import com.iqiyi.psdk.base.verify.SecondVerifyManager
import com.iqiyi.psdk.baseui.R
import org.velreren.android.video.ui.account.base.PBActivity

class SecondVerifyHelper(private val activity: PBActivity) {

    private fun launchSecondaryVerify() {
        if (!StringUtils.isActivityAlive(activity)) {
            return
        }
        activity.dispatchResultCode(
            6105,
            true,
            false,
            null
        )
    }

    /**
     * This runs from the dialog's confirm callback, after handleCodeWithAction has already
     * returned, so the activity may have finished by then; in that case nothing is sent.
     */
    private fun launchPrimaryVerify() {
        if (!StringUtils.isActivityAlive(activity)) {
            return
        }
        activity.dispatchResultCode(
            6104,
            true,
            false,
            null
        )
    }

    /**
     * record the current second verification
     */
    private fun recordSecondVerify(
    ) {
        // Stored as "<uid>,<millis>". If no second-verify bean is kept, the first field is the text
        // "null".
        val userInfo = "${SecondVerifyManager.getSecondVerifyBean()?.uid},${System.currentTimeMillis()}"
        LogUtils2.log("PsdkLoginSecondVerify", userInfo)
        SpHelper.putStringFrom(
            "TRIGGER_SECOND_VERIFY_USER_INFO",
            userInfo,
            "com.iqiyi.passportsdk.SharedPreferences"
        )
    }

    /**
     * With no listener, the confirm button of the P00951 dialog always falls back to
     * launchPrimaryVerify.
     */
    fun handleCode(code: String?, msg: String?): Boolean {
        return handleCodeWithAction(code, msg, null)
    }

    fun handleCodeWithAction(
        code: String?,
        msg: String?,
        action: SessionListener?,
    ): Boolean {
        // If the activity is gone, every code is reported as unhandled and the caller must deal with it.
        if (!StringUtils.isActivityAlive(activity)) {
            return false
        }
        // P00950 returns false without recording anything when VipInfoUtils.isSecondVerifyTransfer() is true. Otherwise it
        // records, then launches.
        return if ("P00950" == code) {
            if(VipInfoUtils.isSecondVerifyTransfer()){
                return false
            }
            // The record is written before code 6105 is sent, so the stored uid and time are
            // already in place when the activity acts on it.
            recordSecondVerify()
            launchSecondaryVerify()
            true
        } else if ("P00951" == code) {
            // The pingback is sent as soon as the dialog is about to show, whatever the user later
            // picks.
            Pingback2.sendSimplePingback("viplgctrl_fbd")
            // The method returns true at once; the user's choice is handled later in the
            // callbacks, and cancel does nothing.
            DialogHelper.showTwoButtonConfirmDialog(
                activity,
                "",
                msg,
                activity.getString(R.string.psdk_btn_cancel),
                { },
                activity.getString(R.string.psdk_account_primarydevice_chg_account),
                {
                    // A supplied listener replaces the primary-verify step; only one of the two
                    // ever runs.
                    if (action != null) {
                        action.onUpdate()
                    } else {
                        launchPrimaryVerify()
                    }
                },
                ""
            )
            true
        } else {
            // Any other code, including null, is left to the caller.
            false
        }
    }
}
