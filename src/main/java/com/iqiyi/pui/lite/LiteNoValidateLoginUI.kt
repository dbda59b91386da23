/*
 * A fragment that offers one-tap login as the account whose details were saved on this device at
 * logout. Building the view inflates a portrait or landscape layout, binds the widgets and reads
 * that saved user record to show the avatar, nickname and VIP badge. When the protocol is agreed,
 * the submit button sends the saved user token to LoginApi.loginByToken and then passes the
 * returned token to PassportFacade.requestVerify. Success clears the saved record and goes back. A
 * rejected token clears the record and opens SMS login, while a network error keeps the record so
 * the user can tap again.
 */
package com.iqiyi.pui.lite

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.iqiyi.passportsdk.LoginApi
import com.iqiyi.passportsdk.login2.Callback2
import com.iqiyi.passportsdk.login2.LoginCallback
import com.iqiyi.passportsdk.utils.JsonUtils
import com.iqiyi.passportsdk.utils.ToastUtils
import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.db.SpHelper
import com.iqiyi.psdk.base.login.UserSession
import com.iqiyi.psdk.base.util.LoginStatistics
import com.iqiyi.psdk.base.util.PassportPrefs
import com.iqiyi.psdk.base.util.Pingback2
import com.iqiyi.psdk.base.util.StringUtils
import account.ui.helper.PbUiHelper
import org.json.JSONObject
import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import org.velreren.basecore.imageloader.AbstractImageLoader
import org.velreren.basecore.imageloader.BitmapUtils
import org.velreren.basecore.imageloader.ImageLoader
import org.velreren.basecore.widget.QiyiDraweeView
import psdk.view.PB
import psdk.view.PCheckBox
import psdk.view.PDV
import psdk.view.PTV
import com.iqiyi.psdk.baseui.R as BaseUiR
import f.h.login.LiteLoginDelegate

class LiteNoValidateLoginUI : LiteBaseFragment(), View.OnClickListener {

    private var contentView: View? = null
    private var logoView: PDV? = null
    private var userNameView: TextView? = null
    private var protocolView: TextView? = null
    private var protocolCheckBox: PCheckBox? = null
    private var vipLevelView: QiyiDraweeView? = null

    /**
     * Stays null until loadLastLoginUser finds a non-empty saved record. In that case
     * onSwitchClick sends an empty token.
     */
    private var userInfo: LoginInfoBean? = null


    /**
     * Records a login cancel and exits the page, while onBackKeyHook only sends the close
     * pingback.
     */
    override fun handleBack() {
        LoginStatistics.onLoginCancel(getPageName())
        Pingback2.sendPingback("quick_login_close", "quick_login_op", "quick_login")
        exitPage()
    }

    override fun getProtocolCheckBox(): PCheckBox? = protocolCheckBox


    private fun getPageName(): String = "pssdk-novalidate"

    private fun setInterflowIcon() {
        logoView?.setImageResource(BaseUiR.drawable.psdk_icon_interflow)
    }

    /**
     * The image callback is registered only while an activity is attached. On error it falls back
     * to the interflow icon on logoView, which is the only view the caller passes in here.
     */
    private fun loadUserIcon(icon: QiyiDraweeView?, url: String?) {
        if (icon == null || StringUtils.isEmpty(url)) {
            return
        }
        activity?.let {
            ImageLoader.loadImage(it, url, object : AbstractImageLoader.ImageCallback {
                override fun onSuccess(bitmap: Bitmap, url: String) {
                    icon.setImageBitmap(BitmapUtils.roundCorners(bitmap))
                }

                override fun onError(returnCode: Int) {
                    setInterflowIcon()
                }
            })
        }

    }

    override fun onBackKeyHook() {
        Pingback2.sendPingback("quick_login_close", "quick_login_op", "quick_login")
    }

    override fun createView(savedInstanceState: Bundle?): View {
        // 横竖屏可能不是同一个xml，用这种方式
        contentView = inflateLayout()
        contentView?.let {
            bindViews(it)
        }
        Pingback2.sendEmbedPingback("quick_login")
        return wrapContentView(contentView)
    }

    /**
     * Landscape and portrait each have their own layout resource, so the landscape check is made
     * at creation time.
     */
    private fun inflateLayout(): View {
        return if (activity.isLandscape()) {
            View.inflate(activity, R.layout.psdk_lite_login_no_validate_land, null);
        } else {
            View.inflate(activity, R.layout.psdk_lite_login_no_validate, null);
        }
    }

    /**
     * Sets the box from UserSession.isAgreed, so a fresh page reflects the session's current
     * agreement state.
     */
    private fun restoreProtocolChecked() {
        protocolCheckBox ?: return
        protocolCheckBox?.isChecked = UserSession.getInstance().isAgreed()
    }

    /**
     * The checkbox listener is attached before restoreProtocolChecked, so restoring a changed
     * checked state also runs ProtocolCheckListener. loadLastLoginUser must run last because it
     * writes into the name, logo and VIP views bound above.
     */
    private fun bindViews(view: View) {
        protocolCheckBox = view.findViewById(R.id.psdk_cb_protocol_info)
        protocolCheckBox?.setOnCheckedChangeListener(ProtocolCheckListener)
        restoreProtocolChecked()
        protocolView = view.findViewById(R.id.psdk_tv_protocol)
        PbUiHelper.setProtocolText(activity, protocolView)
        userNameView = view.findViewById(R.id.tv_user_name)
        logoView = view.findViewById(R.id.iv_icon_logo)
        view.findViewById<PB>(R.id.tv_submit)?.setOnClickListener(this)
        view.findViewById<PTV>(R.id.tv_other)?.setOnClickListener(this)
        vipLevelView = view.findViewById<QiyiDraweeView>(R.id.psdk_show_vip_level)

        loadLastLoginUser()
    }

    /**
     * With no saved user the token is the empty string, and it still goes to loginByToken.
     */
    private fun onSwitchClick() {
        val token = userInfo?.userToken ?: ""
        loginNoValidate(token)
    }

    /**
     * A stateless singleton that copies the checkbox state into UserSession.isFromThirdParty on
     * every toggle.
     */
    private object ProtocolCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            UserSession.getInstance().isFromThirdParty = isChecked
        }
    }


    /**
     * The uid from the shared passport preferences file selects the per-user preferences file that
     * holds the saved user JSON. An empty record returns early, so the views keep their layout
     * defaults and userInfo stays null.
     */
    private fun loadLastLoginUser() {
        val uid = SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences")
        val savedInfo = SpHelper.getStringFrom("LOGOUT_USER_INFO_LAST_SAVE", "", PassportPrefs.getSpName(uid))
        if (StringUtils.isEmpty(savedInfo)) {
            return
        }

        val jsonObject = JSONObject(savedInfo)
        val userIcon = JsonUtils.getString(jsonObject, "user_icon")
        val userName = JsonUtils.getString(jsonObject, "user_name")
        val userPhoneNum = JsonUtils.getString(jsonObject, "user_phone_num")
        val userVipLevel = JsonUtils.getString(jsonObject, "user_vip_level")
        val userId = JsonUtils.getString(jsonObject, "user_id")
        val token = JsonUtils.getString(jsonObject, "user_token")
        val addTime = JsonUtils.getLong(jsonObject, "user_add_time")
        val expTime = JsonUtils.getLong(jsonObject, "user_expire_time")
        val hasLogon = JsonUtils.getBoolean(jsonObject, "user_is_checked", false)


        // userInfo is set even when the checked flag is false, so submit can still use its token.
        // Only the views below depend on that flag.
        userInfo = LoginInfoBean(userIcon, userName, userPhoneNum, userVipLevel, userId, token, addTime, expTime, false, hasLogon)

        if (userInfo?.checked == true) {
            if (!StringUtils.isEmpty(userInfo!!.userIconUrl)) {
                loadUserIcon(logoView, userInfo!!.userIconUrl)
            }

            userNameView?.text = userInfo!!.userNickname

            // Any non-empty level shows the same badge, taken from the single VIP icon URL in
            // PassportPrefs rather than one chosen by level.
            if (!StringUtils.isEmpty(userVipLevel)) {
                val imgUrl = PassportPrefs.getVipIconUrl()
                vipLevelView?.visibility = View.VISIBLE
                vipLevelView?.setImageURI(imgUrl)
            } else {
                vipLevelView?.visibility = View.GONE
            }
        }
    }

    /**
     * Uses the same uid lookup as loadLastLoginUser. It blanks the JSON record and stores "0"
     * under the checked key, so the next load returns early.
     */
    fun clearLastSavedUser() {
        val uid = SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "",
                "com.iqiyi.passportsdk.SharedPreferences")

        SpHelper.putStringFrom("LOGOUT_USER_INFO_LAST_SAVE", "", PassportPrefs.getSpName(uid))
        SpHelper.putStringFrom("LOGOUT_LAST_SAVE_CHECKED", "0", PassportPrefs.getSpName(uid))
    }


    /**
     * When there is no network it returns before the loading dialog or the start statistic. This
     * means no hideLoading or failure statistic is needed on that path.
     */
    private fun loginNoValidate(token: String?) {
        Pingback2.sendPingback("switchclick", "switchclick", "switchlg")
        if (StringUtils.getNetworkInfo(PassportFacade.getContext()) == null) {
            ToastUtils.showToast(activity, R.string.psdk_net_err)
            return
        }

        LoginStatistics.onLoginStart("NO_VERIFY", "pnoverify");

        showLoading()

        LoginApi.loginByToken(token, object : Callback2<String> {
            override fun onSuccess(pptToken: String?) {
                doNoValidateLogin(pptToken)
            }

            // A rejected token clears the saved user and moves to SMS login, because retrying the
            // same token is not offered.
            override fun onFailure(st: String?, msg: String?) {
                hideLoading()
                ToastUtils.showToast(activity, R.string.psdk_no_validate_login_fail)
                clearLastSavedUser()
                LoginStatistics.onLoginFailed("NO_VERIFY")
                switchToOtherLogin()
            }

            // An exception keeps the saved record and the page, so the user can tap submit again.
            override fun onException(e: Throwable?) {
                hideLoading()
                LoginStatistics.onLoginFailed("NO_VERIFY")
                ToastUtils.showToast(activity, R.string.psdk_net_err)
            }
        })
    }

    /**
     * An empty returned token counts as a failure and opens SMS login, but unlike the other
     * failure paths it leaves the saved record in place.
     */
    fun doNoValidateLogin(pptToken: String?) {
        if (StringUtils.isEmpty(pptToken)) {
            hideLoading()
            ToastUtils.showToast(activity, R.string.psdk_no_validate_login_fail)
            switchToOtherLogin()
            LoginStatistics.onLoginFailed("NO_VERIFY")
            return
        }
        PassportFacade.requestVerify(pptToken, object : LoginCallback {
            override fun onSuccess() {
                // If the fragment was detached while verifying, it returns before the toast, the
                // hideLoading call, clearing the record and goBack.
                if (!isAdded) {
                    return
                }
                ToastUtils.showToast(activity, R.string.psdk_login_success)
                Pingback2.sendSimplePingback("quick_login_suc")
                hideLoading()
                clearLastSavedUser()
                LoginStatistics.onLoginSuccess("NO_VERIFY")
                goBack()
            }

            override fun onNetworkError() {
                hideLoading()
                ToastUtils.showToast(activity, R.string.psdk_net_err)
                LoginStatistics.onLoginFailed("NO_VERIFY")
            }

            override fun onFailure(st: String?, msg: String?) {
                hideLoading()
                ToastUtils.showToast(activity, R.string.psdk_no_validate_login_fail)
                clearLastSavedUser()
                switchToOtherLogin()
                LoginStatistics.onLoginFailed("NO_VERIFY")
            }
        })
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun switchToOtherLogin() {
        activity?.let { LiteLoginDelegate.getInstance().openSmsLogin(it) }
    }

    protected fun showLoading() {
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_login))
    }

    protected fun hideLoading() {
        activity.dismissLoading()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_submit -> {
                // saveProtocolIfNeeded runs before the isAgreed check, so that check sees whatever
                // this call stores.
                saveProtocolIfNeeded()
                if (UserSession.getInstance().isAgreed()) {
                    onSwitchClick()
                    Pingback2.sendPingback("quick_login_click", "quick_login_op", "quick_login")
                } else {
                    ToastUtils.showProtocolTip(activity, protocolCheckBox, BaseUiR.string.psdk_not_select_protocol_info)
                }
            }
            R.id.tv_other -> {
                saveProtocolIfNeeded()
                switchToOtherLogin()
                Pingback2.sendPingback("quick_login_other", "quick_login_op", "quick_login")
            }
        }
    }

    companion object {
        @JvmStatic
        fun launch(activity: LiteAccountActivity) {
            // Each launch creates a new instance and replaces whatever fragment is in the
            // container.
            val ui = LiteNoValidateLoginUI()
            ui.attachToActivity(activity, "LiteNoValidateLoginUI")
        }
    }

    /**
     * The tag passed to replace is the same one sent to switchPage. commit is asynchronous, so the
     * fragment is attached after this method returns.
     */
    fun attachToActivity(activity: LiteAccountActivity, tag: String) {
        val fm = activity.supportFragmentManager
        val tr = fm.beginTransaction()
        tr.replace(BaseUiR.id.psdk_container, this, tag)
        tr.commit()
        activity.switchPage(tag)
    }
}
