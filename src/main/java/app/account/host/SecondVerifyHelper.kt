package app.account.host

import com.iqiyi.psdk.base.login.d_2
import com.iqiyi.psdk.base.util.b_2
import com.iqiyi.psdk.base.util.g_2
import com.iqiyi.psdk.base.util.k_2
import com.iqiyi.psdk.baseui.R
import org.velreren.android.video.ui.account.base.PBActivity

class SecondVerifyHelper(private val activity: PBActivity) {

    private fun launchSecondaryVerify() {
        if (!k_2.c0(activity)) {
            return
        }
        activity.v0(
            6105,
            true,
            false,
            null
        )
    }

    private fun launchPrimaryVerify() {
        if (!k_2.c0(activity)) {
            return
        }
        activity.v0(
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
        // Stored as "<value>,<millis>". If a.b.a() returns null, the first field is the text
        // "null".
        val userInfo = "${com.iqiyi.psdk.base.k.a.b.a()?.b()},${System.currentTimeMillis()}"
        b_2.a("PsdkLoginSecondVerify", userInfo)
        com.iqiyi.psdk.base.f.a.k(
            "TRIGGER_SECOND_VERIFY_USER_INFO",
            userInfo,
            "com.iqiyi.passportsdk.SharedPreferences"
        )
    }

    /**
     * With no action, confirming the dialog falls back to launchPrimaryVerify.
     */
    fun handleCode(code: String?, msg: String?): Boolean {
        return handleCodeWithAction(code, msg, null)
    }

    fun handleCodeWithAction(
        code: String?,
        msg: String?,
        action: d_2?,
    ): Boolean {
        // If k_2.c0 fails, every code is reported as unhandled and the caller must deal with it.
        if (!k_2.c0(activity)) {
            return false
        }
        // P00950 returns false without recording anything when g.a.f() is true. Otherwise it
        // records, then launches.
        return if ("P00950" == code) {
            if(com.iqiyi.psdk.base.g.a.f()){
                return false
            }
            recordSecondVerify()
            launchSecondaryVerify()
            true
        } else if ("P00951" == code) {
            g_2.r("viplgctrl_fbd")
            com.iqiyi.pbui.dialog.a.i(
                activity,
                "",
                msg,
                activity.getString(R.string.psdk_btn_cancel),
                { },
                activity.getString(R.string.psdk_account_primarydevice_chg_account),
                {
                    // A given action replaces the default primary verification on confirm.
                    if (action != null) {
                        action.a()
                    } else {
                        launchPrimaryVerify()
                    }
                },
                ""
            )
            // Returns true once the dialog is requested, whatever the user then picks.
            true
        } else {
            false
        }
    }
}
