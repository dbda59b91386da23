/*
 * Shows a prompt asking the user to fill in a nickname, an avatar or both, by importing them from
 * QQ or WeChat or by editing them directly. createView inflates the layout, picks infoMode from
 * the passport preferences, binds an AvatarEditor to the avatar and name views, and then wires the
 * entry buttons in initViews. Whichever entry the user taps sets loginSource, and the later
 * presenter callbacks read it to choose which success or failure pingback to send. infoMode
 * decides the guide texts and which editor screen or import call each entry starts. The time from
 * onCreate to onDestroy is reported in whole seconds.
 */
package com.iqiyi.pexui.info.dialog

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.passportsdk.login.LoginManager
import com.iqiyi.passportsdk.theme.ThemeManager
import com.iqiyi.psdk.base.util.LogUtils2
import com.iqiyi.pexui.editinfo.AvatarEditor
import com.iqiyi.pexui.editinfo.EditInfoView
import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.login.UserSession
import com.iqiyi.psdk.base.util.Pingback2
import com.iqiyi.psdk.base.util.PassportPrefs
import com.iqiyi.psdk.base.util.StringUtils
import com.iqiyi.psdk.exui.R
import com.iqiyi.pui.lite.LiteBaseFragment
import com.iqiyi.pui.login.LoginWayUtils
import lib.shared.account.flow.ExitHandler
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import psdk.view.PDV

open class LiteGuidUserInfoUI : LiteBaseFragment(), EditInfoView {
    private var rootView: View? = null

    companion object {
        fun launch(activity: LiteAccountActivity?) {
            // Shows a new instance under the fixed tag "LiteGuidUserInfoUI"; a null activity is
            // passed straight to showFragment.
            LiteGuidUserInfoUI().showFragment(activity, "LiteGuidUserInfoUI")
        }
    }

    private var closeButton: ImageView? = null
    private var editInfoPresenter: AvatarEditor? = null
    private var iconUrl: String? = null
    // 0: customize, 1: QQ, 2: WeChat
    private var loginSource: Int = 0
    private var startTime: Long = 0
    // 1: nickname and avatar, 2: avatar only, 3: nickname only
    private var infoMode: Int = 1
    /**
     * The order matters: selectInfoMode must set infoMode before initViews, because initViews
     * picks the guide texts from it and may call openCustomizeEdit at once. The presenter also
     * needs rootView already inflated.
     */
    override fun createView(bundle: Bundle?): View? {
        rootView = inflateContentView()
        selectInfoMode()
        initEditInfoPresenter(bundle)
        initViews()
        return rootView
    }

    override fun onIconSaved(icon: String?) {
        // Keeps the imported picture URL until onInputChanged hands it to openEditInfoUI, which
        // clears it.
        iconUrl = icon;
    }

    /**
     * Chooses the landscape layout when the activity reports landscape, so both layouts must
     * define the same view ids.
     */
    protected fun inflateContentView(): View? {
        return View.inflate(
            activity, if (activity.isLandscape()) R.layout.psdk_half_info_name_and_avater_land
            else R.layout.psdk_half_info_name_and_avater, null
        )
    }


    override fun onNickSaved(nick: String?) {

        // loginSource was set by the entry the user tapped; for 0 (customize) or any other value
        // no success pingback is sent.
        when (loginSource) {
            1 -> {
                Pingback2.sendPingback(
                    "click_ins_from_qq_success",
                    "ins_from_qq",
                    pageName
                )
            }
            2 -> Pingback2.sendPingback(
                "click_ins_from_wechat_success",
                "ins_from_wechat",
                pageName
            )
            else -> {

            }
        }
        // Routing needs a non-empty nick or the literal "nickName"; an empty or null nick leaves
        // the page open.
        if ("nickName" == nick || !StringUtils.isEmpty(
                nick
            )
        ) {
            routeAfterLogin()
        }
    }

    override fun showSaving() {
        activity.showLoadingDefault(getString(R.string.psdk_tips_saving))
    }


    override fun onSaveFinished() {
        activity.dismissLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.startTime = System.currentTimeMillis();
    }

    override fun onDestroy() {
        super.onDestroy()
        // Integer division drops the fraction, so 12,500 ms since onCreate reports "12".
        val time = (System.currentTimeMillis() - this.startTime) / 1000;
        LogUtils2.logInfo("LiteGuidUserInfoUI", "" + time)
        Pingback2.sendEmbedPingbackWithRtime(pageName, "" + time)

    }

    override fun onCancel() {

    }

    override fun updateSaveButton() {

    }

    /**
     * In mode 1 the incoming text is the nickname to offer (the passport's free one when the
     * imported name is taken), and iconUrl holds the imported picture's URL that onIconSaved
     * stored last. Mode 2 ignores input, and values outside 1 to 3 do nothing.
     */
    override fun onInputChanged(text: String?) {
        when (infoMode) {
            1 -> openEditInfoUI(text, iconUrl);
            2 -> {
            }
            3 -> openNicknameUI(text);
        }
    }

    /**
     * For an SMS login the session is cleared and the page is not closed here; for every other
     * login the page is closed.
     */
    private fun routeAfterLogin() {
        if (LoginManager.getInstance().isSmsLogin) {
            clearSession()
            return
        }
        exitPage()
    }

    override fun handleBack() {
        cancelAndExit();
    }

    /**
     * Checks run from the widest case to the narrowest, so the combined flag wins over the single
     * ones. If no flag is set, infoMode keeps its default of 1 and no reason text is recorded.
     */
    private fun selectInfoMode() {
        if (PassportPrefs.isNickAndIconHidden()) {
            infoMode = 1
            UserSession.getInstance().setReasonText("all")
            return
        }
        if (PassportPrefs.isIconHidden()) {
            infoMode = 2
            UserSession.getInstance().setReasonText("pic")
            return
        }
        if (PassportPrefs.isNickHidden()) {
            infoMode = 3
            UserSession.getInstance().setReasonText("nickname")
        }
    }

    /**
     * The same page name is used for every pingback this fragment sends.
     */
    protected val pageName: String
        get() = "profile_edit"

    private fun initViews() {
        closeButton = rootView?.findViewById<View>(R.id.psdk_half_info_close) as ImageView?
        StringUtils.setThemeImage(
            closeButton,
            com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark,
            com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon
        )
        closeButton?.setOnClickListener {
            Pingback2.sendPsprtPingback(
                "click_close",
                pageName
            )
            cancelAndExit()
        }
        // The second drawable comes from this module's R rather than baseui's, unlike in
        // setThemeImage above.
        activity.setImageSize(
            closeButton,
            com.iqiyi.psdk.baseui.R.drawable.psdk_base_close_42_icon_dark,
            R.drawable.psdk_base_close_42_icon
        )
        // This runs before showGuideForMode replaces the label's text, so the gradient width comes
        // from the text the layout starts with.
        applySelfTextGradient()

        val qqEnabled = LoginWayUtils.isQqEntryEnabled(activity)
        if (qqEnabled) {
            Pingback2.sendEmbedPingbackWithSeat(
                pageName,
                "ins_from_qq"
            )
            rootView?.findViewById<View>(R.id.psdk_half_change_qq)
                ?.setOnClickListener{
                    Pingback2.sendPingbackWithBlock(
                        "click_ins_from_qq",
                        "ins_from_qq",
                        pageName
                    )
                    requestQqEdit()
                }
        } else {
            rootView?.findViewById<View>(R.id.psdk_half_change_qq)?.visibility = View.GONE
        }

        // 0: WeChat entry shown, 1: hidden
        val wxEnabled: Int
        // WeChat is offered only when the account manager reports that a refresh is needed and the
        // WeChat entry is enabled for this activity.
        val authRefreshNeeded =
            PassportFacade.getAccountManager().getOperations().isRefreshNeeded()

        wxEnabled = if (!authRefreshNeeded ||
            !LoginWayUtils.isWechatEntryEnabled(activity)
        ) {
            1
        } else {
            0
        }


        if (wxEnabled != 0) {
            rootView?.findViewById<View>(R.id.psdk_half_change_wx)?.setVisibility(View.GONE)
        } else {
            Pingback2.sendEmbedPingbackWithSeat(
                pageName,
                "ins_from_wechat"
            )
            rootView?.findViewById<View>(R.id.psdk_half_change_wx)?.visibility = View.VISIBLE
            rootView?.findViewById<View>(R.id.psdk_half_change_wx)?.setOnClickListener (
                {
                    Pingback2.sendPingbackWithBlock(
                        "click_ins_from_wechat",
                        "ins_from_wechat",
                        pageName
                    )
                    requestWechatEdit()
                })
        }
        // With WeChat hidden and QQ shown, QQ gets a 51 dp top margin instead of its layout
        // default.
        if ((wxEnabled != 0) && qqEnabled) {
            adjustQqMargin()
        }
        // If at least one import entry is shown, customize becomes a tappable choice. With neither
        // shown, there is nothing to choose, so the customize editor opens right away.
        if ((wxEnabled == 0) || qqEnabled) {
            Pingback2.sendEmbedPingbackWithSeat(pageName, "ins_from_customize")
            rootView?.findViewById<View>(R.id.psdk_half_change_self)?.let { view ->
                view.setOnClickListener {
                    Pingback2.sendPingback(
                        "click_customize",
                        "ins_from_customize",
                        pageName
                    )
                    openCustomizeEdit()
                }
            }

        } else {
            openCustomizeEdit()
        }
        // Guide texts and the page-show pingback come last, so they run whichever branch was taken
        // above.
        showGuideForMode()
        reportPageShow()
    }


    private fun showGuideForMode() {
        when (infoMode) {
            1 -> setAllInfoGuideTexts()
            2 -> setIconInfoGuideTexts()
            3 -> setNickInfoGuideTexts()
        }
    }

    private fun initEditInfoPresenter(bundle: Bundle?) {
        // The fragment serves as two of the constructor arguments, so the presenter calls back
        // into this class (onIconSaved, onNickSaved, showSaving and others).
        editInfoPresenter = AvatarEditor(activity, this, this, rootView, bundle)
        // The non-null assertions throw if createView has not inflated rootView first.
        editInfoPresenter?.avatarView =
            rootView!!.findViewById<View>(R.id.psdk_half_info_avatar) as PDV?
        editInfoPresenter?.nicknameEdit =
            rootView!!.findViewById<View>(R.id.psdk_half_info_edit_name) as EditText?
    }

    /**
     * This runs just before a repeat-name screen opens. It reports a failed import from the source
     * stored in loginSource, and sends nothing for customize (0).
     */
    private fun reportLoginFailure() {
        when (loginSource) {
            1 -> Pingback2.sendPingback(
                "click_ins_from_qq_fail",
                "ins_from_qq",
                pageName
            )
            2 -> Pingback2.sendPingback(
                "click_ins_from_wechat_fail",
                "ins_from_wechat",
                pageName
            )
        }
    }

    /**
     * Launches only when both nick and icon are non-empty. iconUrl is cleared in every case, so a
     * later call needs a fresh onIconSaved.
     */
    private fun openEditInfoUI(nick: String?, icon: String?) {
        if (!StringUtils.isEmpty(icon) && !StringUtils.isEmpty(nick)) {
            reportLoginFailure()
            LiteEditInfoUINew.launchWithRepeat(activity, icon, nick, true)
        }
        iconUrl = null
    }

    /**
     * An empty or null nick opens nothing and sends no failure pingback.
     */
    private fun openNicknameUI(nick: String?) {
        if (!StringUtils.isEmpty(nick)) {
            reportLoginFailure()
            LiteSingleNicknameUI.showWithNickname(activity, nick, true)
        }
    }

    /**
     * The cast is non-null, so a missing QQ view or a parent that is not a LinearLayout throws
     * here. The 51 dp value is converted to pixels for the activity's density.
     */
    private fun adjustQqMargin() {
        val layoutParams =
            rootView?.findViewById<View>(R.id.psdk_half_change_qq)?.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = StringUtils.dpToPxInContext(
            activity,
            51.0f
        )
    }


    /**
     * The cancel is reported to ExitHandler before the page exits. Both the close button and back
     * use this path.
     */
    private fun cancelAndExit() {
        ExitHandler.onCancel(activity)
        exitPage()
    }

    private fun openCustomizeEdit() {
        onNextPageLaunched();
        // Resetting to 0 means a later onNickSaved or failure report sends no QQ or WeChat
        // pingback.
        loginSource = 0
        // Every infoMode other than 2 and 3, including 1, opens the combined nickname and avatar
        // editor.
        when (infoMode) {
            2 -> {
                LiteSingeAvatarUI.start(activity, null)
                LogUtils2.logInfo("LiteEditInfoUINew", "enter LiteSingeAvatarUI")
            }
            3 -> {
                LiteSingleNicknameUI.showDefault(activity)
                LogUtils2.logInfo("LiteEditInfoUINew", "enter LiteSingleNicknameUI")
            }
            else -> {
                LiteEditInfoUINew.launch(
                    activity,
                    null
                )
                LogUtils2.logInfo("LiteEditInfoUINew", "enter LiteEditInfoUINew")
            }
        }
        Pingback2.sendPingback(
            "click_customize",
            "Passport",
            pageName
        )
    }

    private fun requestQqEdit() {
        // loginSource is set before delegating, so the presenter's later callbacks report under
        // QQ.
        loginSource = 1
        when (infoMode) {
            2 -> {
                editInfoPresenter?.onIconFromQq()
                LogUtils2.logInfo("LiteEditInfoUINew", "click qq icon")
            }
            3 -> {
                editInfoPresenter?.onNickFromQq()
                LogUtils2.logInfo("LiteEditInfoUINew", "click wx nick")
            }
            else -> {
                editInfoPresenter?.onIconNickFromQq()
                LogUtils2.logInfo("LiteEditInfoUINew", "click qq icon and neck")
            }
        }
    }

    private fun requestWechatEdit() {
        // Set before delegating, like requestQqEdit, so the callbacks report under WeChat.
        loginSource = 2
        when (infoMode) {
            2 -> {
                editInfoPresenter?.onIconFromWechat()
                LogUtils2.logInfo("LiteEditInfoUINew", "click wx icon")
            }
            3 -> {
                editInfoPresenter?.onNickFromWechat()
                LogUtils2.logInfo("LiteEditInfoUINew", "click wx nick")
            }
            else -> {
                editInfoPresenter?.onIconNickFromWechat()
                LogUtils2.logInfo("LiteEditInfoUINew", "click qq icon and nick")
            }
        }
    }


    private fun reportPageShow() {
        Pingback2.sendEmbedPingback(pageName)
    }

    private fun applySelfTextGradient() {
        // The non-null assertion below throws if the layout lacks this label.
        val selfLabel =
            rootView?.findViewById<View>(R.id.psdk_change_info_self_tv) as TextView?
        val theme = ThemeManager.getInstance().theme
        val textSize = selfLabel!!.paint.textSize
        // This estimates the text width as character count times text size. For example, 4
        // characters at 42 px gives 168 px. CLAMP keeps the end colour past that width.
        val width = selfLabel.text.length * textSize
        val gradient = LinearGradient(
            0f,
            0f,
            width,
            0f,
            Color.parseColor(theme.nightLinkColor),
            Color.parseColor(theme.nightSuccessColor),
            Shader.TileMode.CLAMP
        )
        selfLabel.paint?.shader = gradient
        selfLabel.invalidate()
    }

    /**
     * Each guide setter fills the same four labels (headline, WeChat, QQ, customize) with
     * mode-specific strings. A missing view is skipped by the safe calls.
     */
    private fun setAllInfoGuideTexts() {
        (rootView?.findViewById<View>(R.id.psdk_half_change_guide_info) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_all_info_guide
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_half_change_wx_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_wx
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_half_change_qq_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_qq
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_change_info_self_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_self
            )
        )
    }

    /**
     * Avatar-only wording for infoMode 2.
     */
    private fun setIconInfoGuideTexts() {
        (rootView?.findViewById<View>(R.id.psdk_half_change_guide_info) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_icon_info_guide
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_half_change_wx_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_wx_icon
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_half_change_qq_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_qq_icon
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_change_info_self_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_self_icon
            )
        )
    }

    /**
     * Nickname-only wording for infoMode 3.
     */
    private fun setNickInfoGuideTexts() {
        (rootView?.findViewById<View>(R.id.psdk_half_change_guide_info) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_nick_info_guide
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_half_change_wx_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_wx_nick
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_half_change_qq_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_qq_nick
            )
        )
        (rootView?.findViewById<View>(R.id.psdk_change_info_self_tv) as TextView?)?.setText(
            activity.getString(
                R.string.psdk_change_info_guide_self_nick
            )
        )
    }
}
