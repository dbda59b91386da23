/*
 * A fragment page shown over LiteAccountActivity that lets the current user set an avatar and a
 * nickname, then closes through clearSession. createView inflates the layout, builds the
 * AvatarEditor, and then bindViews wires the views and fills them from the current user. The
 * editor reports picks back through onIconUpdated and onNickUpdated. NameInputHelper reports
 * typing through onInputChanged. Both paths end in updateSaveButton, which enables saving only
 * when avatarChanged is set and the name is not empty. The save click checks the name length,
 * sends it with AccountApi.updateInfo, and handles each kind of reply.
 */
package com.iqiyi.pexui.info.dialog

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.iqiyi.pbui.dialog.DialogHelper
import com.iqiyi.pexui.editinfo.AvatarEditor
import com.iqiyi.pexui.editinfo.EditInfoListener
import com.iqiyi.pexui.editinfo.EditInfoUtils
import com.iqiyi.pexui.editinfo.EditInfoView
import com.iqiyi.pui.lite.LiteBaseFragment
import com.iqiyi.pui.login.LoginWayUtils
import com.iqiyi.passportsdk.host.request.ResponseCallback
import com.iqiyi.passportsdk.login.LoginManager
import com.iqiyi.psdk.base.util.LogUtils2
import com.iqiyi.passportsdk.utils.NetworkUtils
import com.iqiyi.passportsdk.utils.ToastUtils
import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.VipInfoUtils
import com.iqiyi.psdk.base.login.UserSession
import com.iqiyi.psdk.base.util.Pingback2
import com.iqiyi.psdk.base.util.PassportPrefs
import com.iqiyi.psdk.base.util.StringUtils
import com.iqiyi.psdk.exui.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.velreren.android.video.ui.account.extraapi.AccountApi
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import psdk.view.PDV
import account.ui.helper.KeyboardUtils
import account.ui.helper.PbUiHelper
import account.ui.helper2.NameInputHelper

class LiteTransparentUserInfo : LiteBaseFragment(), EditInfoView, View.OnClickListener,
        EditInfoListener {

    /**
     * Set in createView before initEditPresenter and bindViews, which both look up their views
     * through it.
     */
    private var rootView: View? = null

    private var avatarView: PDV? = null

    /**
     * Saving is allowed only when this is true and the name is not empty. Only three things set
     * it: a prefilled avatar, an editor update, or a non-nickname onNickSaved. Nothing in this
     * class sets it back to false.
     */
    private var avatarChanged: Boolean = false

    //头像地址
    private var avatarUrl: String? = null

    private var thirdTitleView: View? = null

    private var thirdLayout: View? = null

    private var nameEdit: EditText? = null

    private var alreadyUsedTip: TextView? = null

    private var jumpView: TextView? = null

    private var saveButton: View? = null

    private var qqIcon: View? = null

    private var qqText: View? = null

    private var wxIcon: View? = null

    private var wxText: View? = null

    /**
     * Built in initEditPresenter with this fragment as both view and listener. It is null until
     * createView runs, so the handlers use safe calls.
     */
    private var editPresenter: AvatarEditor? = null

    private var nameInputHelper: NameInputHelper? = null

    companion object {
        /**
         * Creates a new page each time and shows it under the tag "LiteTransparentUserInfo".
         */
        fun show(activity: LiteAccountActivity) {
            val transUserInfo = LiteTransparentUserInfo()
            transUserInfo.showFragment(activity, "LiteTransparentUserInfo")
        }
    }

    private fun onQqIconClick() {
        Pingback2.sendPsprtPingback("ins_icon_from_qq", getPageName())
        editPresenter?.onIconNickFromQq()
    }

    private fun onWechatIconClick() {
        Pingback2.sendPsprtPingback("ins_icon_from_whchat", getPageName())
        editPresenter?.onIconNickFromWechat()
    }

    private val saveClickListener = object : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(v: View?) {
            Pingback2.sendPsprtPingback("click_confirm", getPageName())
            val name = nameInputHelper?.editText?.text.toString()
            // The range is inclusive, counted by NetworkUtils.getCharLength. A count of 3 or 33
            // shows the toast and stops. A count of 4 goes on to save.
            val isLegal = NetworkUtils.getCharLength(name) in 4..32
            if (!isLegal) {
                ToastUtils.showToast(activity, R.string.psdk_half_info_nickname_must_be_legal)
            }
            if (!isLegal) {
                // The click is still tracked before the early return, as it is at the end of the
                // success path.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            // The keyboard and the loading state change before the request. Both callbacks call
            // onSaveFinished to undo the loading.
            KeyboardUtils.hideSoftInputFromEdit(activity, nameInputHelper?.editText)
            showSaving()
            Pingback2.sendPassportPingback("lggd-zlws-save", getPageName())
            // Only the nickname argument is filled in; the other five are sent as empty strings.
            AccountApi.updateInfo(name, "", "", "", "", "", object : ResponseCallback<String> {
                override fun onSuccess2(data: String) {
                    // The reply can arrive after the fragment is detached. In that case nothing
                    // touches the activity or the views.
                    if (!isAdded) return
                    onSaveFinished()
                    // On "success", the helper is marked saved. The name is written into a copy of
                    // the current user, which goes back through PassportFacade.updateUserInfo
                    // before the page closes.
                    if (!StringUtils.isEmpty(data) && "success" == data) {
                        nameInputHelper?.setSaved(true)
                        val user = PassportFacade.copyCurrentUser()
                        user.loginResponse.uname = name
                        PassportFacade.updateUserInfo(user)
                        ToastUtils.showToast(activity, R.string.psdk_half_info_save_success)
                        clearSession()
                    } else if (data.contains("P00181")) {
                        // The message is the text after the first '#'. For "P00181#Name not
                        // allowed" the dialog shows "Name not allowed". With no '#', indexOf gives
                        // -1, so the whole reply is shown. Dismissing the dialog closes the page.
                        val prefixIndex = data.indexOf("#")
                        val errorMsg = data.substring(prefixIndex + 1)
                        DialogHelper.showDismissibleErrorDialog(activity, errorMsg, DialogInterface.OnDismissListener { clearSession() })
                    } else if ("P00600" == data) {
                        // The tip is shown first. showRecommendName may then replace the name and
                        // the tip text.
                        nameInputHelper?.alreadyUsedView?.visibility = View.VISIBLE
                        nameInputHelper?.alreadyUsedView?.setText(R.string.psdk_half_info_name_already_used)
                        showRecommendName()
                    } else if (StringUtils.isEmpty(data)) {
                        ToastUtils.showToast(activity, R.string.psdk_half_info_save_failed)
                    } else {
                        ToastUtils.showToast(activity, data)
                    }
                }

                override fun onFailure(response: Any) {
                    if (!isAdded) return
                    onSaveFinished()
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try)
                }
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    private fun fillUserInfo() {
        // Reads the user only to fill the page. The hidden flags in PassportPrefs keep the icon or
        // the nickname from being prefilled.
        val userInfo = PassportFacade.getCurrentUser()
        val response = userInfo.loginResponse
        if (response != null) {
            if (!PassportPrefs.isIconHidden() && !StringUtils.isEmpty(response.icon)) {
                // Only the URL is stored here. bindViews decides afterwards whether to load it or
                // show the upload placeholder.
                avatarUrl = response.icon
            }
            if (!PassportPrefs.isNickHidden() && !StringUtils.isEmpty(response.uname)) {
                nameEdit?.setText(response.uname)
            }
        }
    }

    private fun initEditPresenter(savedInstanceState: Bundle?) {
        // The editor gets the same avatar and name views that bindViews looks up by the same ids.
        editPresenter = AvatarEditor(activity, this, this, rootView, savedInstanceState)
        editPresenter?.avatarView = rootView?.findViewById(R.id.psdk_trans_modify_ui_avatar)
        editPresenter?.nicknameEdit = rootView?.findViewById(R.id.psdk_trans_modify_ui_edit_name)
    }

    private fun finishEditing() {
        PbUiHelper.hideKeyboard(activity)
        clearSession()
    }

    /**
     * Uses the session bindToken as the suggested name. If it is set and the field exists, the
     * name is replaced, the recommend tip is shown, and seat nkname_repeat_2 is sent. Otherwise
     * only nkname_repeat_1 is sent.
     */
    private fun showRecommendName() {
        val recommendName = UserSession.getInstance().bindToken
        if (!StringUtils.isEmpty(recommendName)) {
            val editText = nameInputHelper?.editText
            if (editText != null) {
                editText.setText(recommendName)
                nameInputHelper?.alreadyUsedView?.visibility = View.VISIBLE
                nameInputHelper?.alreadyUsedView?.setText(R.string.psdk_half_info_name_recommend_by_back)
                Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nkname_repeat_2")
            } else {
                Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nkname_repeat_1")
            }
        } else {
            Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nkname_repeat_1")
        }
        // Cleared on every path, so a token is offered at most once.
        UserSession.getInstance().setBindToken("")
    }

    fun inflateContentView(): View? {
        return View.inflate(activity, R.layout.psdk_half_trans_icon_name, null)
    }

    override fun createView(savedInstanceState: Bundle?): View? {
        // The view must exist before the editor and bindViews look up children in it.
        rootView = inflateContentView()
        initEditPresenter(savedInstanceState)
        bindViews()
        return rootView
    }

    override fun onIconSaved(icon: String?) {
        // Stores the URL without setting avatarChanged, unlike onIconUpdated.
        avatarUrl = icon
    }

    override fun onIconUpdated(icon: String?) {
        // An empty icon leaves both the URL and the change flag as they were.
        if (StringUtils.isEmpty(icon)) return
        avatarUrl = icon
        avatarChanged = true
    }

    override fun onCancel() {}

    override fun onNickSaved(sign: String?) {
        LogUtils2.debug("LiteTransparentUserInfo", sign)
        // The "nickName" sign closes the page. Any other sign marks the avatar changed and calls
        // PassportPrefs.setIcon(false).
        if ("nickName" == sign) {
            clearSession()
        } else {
            avatarChanged = true
            PassportPrefs.setIcon(false)
        }
    }

    override fun onNickUpdated(nick: String?) {
        // Shows whatever avatar URL is already stored and counts it as a change.
        if (!StringUtils.isEmpty(avatarUrl)) {
            avatarView?.setImageURI(Uri.parse(avatarUrl))
            avatarChanged = true
        }

        if (!StringUtils.isEmpty(nick)) {
            nameEdit?.let {
                it.setText(nick)
                updateSaveButton()
                alreadyUsedTip?.visibility = View.VISIBLE
                // Compared before the token is cleared below. A nick equal to the token gets the
                // recommend tip; any other nick gets the already-used tip.
                if (nick == UserSession.getInstance().bindToken) {
                    alreadyUsedTip?.setText(R.string.psdk_half_info_name_recommend_by_back)
                    Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nkname_repeat_2")
                } else {
                    alreadyUsedTip?.setText(R.string.psdk_half_info_name_already_used)
                    Pingback2.sendEmbedPingbackWithSeat(getPageName(), "nkname_repeat_1")
                }
                UserSession.getInstance().setBindToken("")
            }
        }
    }

    override fun showSaving() {
        // Disabled here so repeat clicks do nothing during the request. onSaveFinished re-derives
        // the state through updateSaveButton instead of simply enabling it.
        saveButton?.isEnabled = false
        activity.showLoadingDefault(getString(R.string.psdk_tips_saving))
    }

    override fun onSaveFinished() {
        updateSaveButton()
        activity.dismissLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Image pick results go on to the editor, which then calls onIconUpdated or onNickUpdated
        // here.
        editPresenter?.onActivityResult(requestCode, resultCode, data)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The QQ icon and its label share one handler, as do the WeChat pair.
        when (v?.id) {
            R.id.psdk_trans_modify_ui_qq_icon -> onQqIconClick()
            R.id.psdk_trans_modify_ui_qq_tv -> onQqIconClick()
            R.id.psdk_trans_modify_ui_wx_icon -> onWechatIconClick()
            R.id.psdk_trans_modify_ui_wx_tv -> onWechatIconClick()
            R.id.psdk_trans_modify_jump_tv -> {
                // The jump link closes the page without saving.
                clearSession()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the editor's temporary image files when the page is destroyed.
        EditInfoUtils.clearTempFiles(activity, AvatarEditor.TEMP_IMAGE_NAME)
    }

    override fun onInputChanged(text: String?) {
        updateSaveButton()
    }

    override fun handleBack() {
        // Back hides the keyboard and closes without saving.
        finishEditing()
    }

    override fun updateSaveButton() {
        // The current input goes into LoginManager's page token on every call. That includes each
        // input change.
        val inputName = nameInputHelper?.editText?.text.toString()
        val manager = LoginManager.getInstance()
        manager.setPageToken(inputName)
        // The stored URL is replaced from VipInfoUtils on every call, not only at save time.
        avatarUrl = VipInfoUtils.getUserAvatar()
        // Example: with avatarChanged false and the name "abcd", the button stays disabled. With
        // avatarChanged true and an empty name, it is also disabled.
        saveButton?.isEnabled = avatarChanged && !TextUtils.isEmpty(inputName)
    }

    fun getPageName() = "lggd-zlws"

    fun bindViews() {
        avatarView = rootView?.findViewById(R.id.psdk_trans_modify_ui_avatar)
        nameEdit = rootView?.findViewById(R.id.psdk_trans_modify_ui_edit_name)
        alreadyUsedTip = rootView?.findViewById(R.id.psdk_trans_modify_nickname_already_used)
        jumpView = rootView?.findViewById(R.id.psdk_trans_modify_jump_tv)
        jumpView?.setOnClickListener(this)
        avatarView?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                editPresenter?.showAvatarMenuBasic()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        saveButton = rootView?.findViewById(R.id.psdk_trans_modify_ui_save)
        saveButton?.setOnClickListener(saveClickListener)
        // Starts disabled until updateSaveButton sees a change and a name.
        saveButton?.isEnabled = false
        nameInputHelper = NameInputHelper(activity, this)
        // These views are assigned before initViews so the helper can set up the count, delete and
        // already-used views.
        nameInputHelper!!.countView = rootView?.findViewById(R.id.psdk_trans_modify_ui_edit_count)
        nameInputHelper?.deleteButton = rootView?.findViewById(R.id.psdk_trans_modify_ui_edit_delete)
        nameInputHelper?.alreadyUsedView = alreadyUsedTip
        nameInputHelper?.editText = nameEdit
        nameInputHelper?.initViews()
        nameInputHelper?.deleteButton?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Clearing the text hides the delete button right away.
                nameInputHelper?.editText?.setText("")
                nameInputHelper?.deleteButton?.visibility = View.INVISIBLE
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Prefilling runs after the helper is set up, so the helper receives the filled-in name.
        // The avatar decision below depends on the URL found here.
        fillUserInfo()
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarChanged = true
            avatarView?.setImageURI(Uri.parse(avatarUrl))
        } else {
            avatarView?.setImageResource(R.drawable.psdk_half_info_upload_img)
        }
        thirdTitleView = rootView?.findViewById(R.id.psdk_trans_modify_ui_third_title)
        thirdLayout = rootView?.findViewById(R.id.psdk_trans_modify_ui_third_layout)
        qqIcon = rootView?.findViewById(R.id.psdk_trans_modify_ui_qq_icon)
        qqText = rootView?.findViewById(R.id.psdk_trans_modify_ui_qq_tv)
        wxIcon = rootView?.findViewById(R.id.psdk_trans_modify_ui_wx_icon)
        wxText = rootView?.findViewById(R.id.psdk_trans_modify_ui_wx_tv)
        qqIcon?.setOnClickListener(this)
        qqText?.setOnClickListener(this)
        wxIcon?.setOnClickListener(this)
        wxText?.setOnClickListener(this)
        val isShowQQ = LoginWayUtils.isQqEntryEnabled(activity)
        val isShowWx = LoginWayUtils.isWechatEntryEnabled(activity)
        // With both entries off, the title and the whole row are hidden. Otherwise each enabled
        // entry is made visible. Entries that are not enabled keep the visibility they had before.
        if (!isShowQQ && !isShowWx) {
            thirdTitleView?.visibility = View.GONE
            thirdLayout?.visibility = View.GONE
        } else {
            thirdTitleView?.visibility = View.VISIBLE
            thirdLayout?.visibility = View.VISIBLE
            if (isShowQQ) {
                qqIcon?.visibility = View.VISIBLE
                qqText?.visibility = View.VISIBLE
            }
            if (isShowWx) {
                wxIcon?.visibility = View.VISIBLE
                wxText?.visibility = View.VISIBLE
            }
        }
    }
}
