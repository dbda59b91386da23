/*
 * Presenter for switching accounts: it holds the view between attachView and detachView and leaves
 * stored records to AccountChangeModel. A switch checks the network, shows loading, gets a key
 * from LoginApi.switchAccount, then logs in with it through PassportFacade. Async callbacks reach
 * the view only through a WeakReference, so a collected view is skipped.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.passportsdk.LoginApi
import com.iqiyi.passportsdk.account.UserInfo
import com.iqiyi.passportsdk.host.request.ResponseCallback
import com.iqiyi.passportsdk.login2.Callback2
import com.iqiyi.passportsdk.login2.LoginCallback
import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.protect.thread.PassportExecutor
import com.iqiyi.psdk.base.util.Pingback2
import com.iqiyi.psdk.base.util.StringUtils
import com.iqiyi.psdk.base.util.SwitchLoginFlag
import org.velreren.android.video.ui.account.R
import java.lang.ref.WeakReference

class AccountChangePresenterImpl : AccountChangePresenter {

    /**
     * Null before attachView and after detachView; every use is a safe call, so calls made in
     * those gaps are dropped.
     */
    private var view : AccountChangeView? = null

    private val model = AccountChangeModel()

    fun attachView(view: AccountChangeView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    override fun onChangeFinished() {
        view?.onChangeFinished()
    }

    private fun  doSwitchAccount(optKey: String?, userInfo: UserInfo) {
        if (StringUtils.isEmpty(optKey)) {
            return
        }
        SwitchLoginFlag.setEnabled(true)
        // Captures the view as it is now; a later detachView does not clear this reference, only
        // garbage collection does.
        val viewRef = WeakReference(view)
        PassportFacade.loginByAccount(optKey, object : LoginCallback {
            override fun onSuccess() {
                Pingback2.sendSimplePingback("switchlgsc")
                viewRef.get()?.hideLoading()
            }

            override fun onFailure(code: String?, msg: String?) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.onChangeFinished()
            }

            override fun onNetworkError() {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showToast(R.string.psdk_net_err)
            }
        })
    }

    fun getAccountList(): List<LoginInfoBean>? {
       return model.getAccountList()
    }

    /**
     * Whether the opt-key fetch succeeds or fails, the view gets the records reloaded from
     * SwitchLoginFlag; the string result is ignored.
     */
    fun requestOldUserInfo(oldUserInfo: UserInfo) {
        model.queryOldUser(oldUserInfo, object : ResponseCallback<String> {
            override fun onSuccess2(t: String?) {
                val temList = SwitchLoginFlag.loadRecords()
                view?.showAccountList(temList)
            }

            override fun onFailure(error: Any?) {
                onSuccess2(null)
            }
        })
    }

    override fun setSwitchEnabled(canEnable: Boolean) {
        view?.setSwitchEnabled(canEnable)
    }

    override fun updateProgress(setProgress: Int, max: Int) {
        view?.updateProgress(setProgress, max)
    }

    override fun deleteAccount(optKey: String) {
        // Runs as a task on PassportExecutor, and nothing here reports completion back to the
        // view.
        PassportExecutor.postTask { LoginApi.deleteAccount(optKey) }
    }

    override fun switchAccount(optKey: String) {
        Pingback2.sendPingback("switchclick", "switchclick", "switchlg")
        val context = PassportFacade.getContext()
        // Null network info means no connection, so the check stops before loading is shown and no
        // hide is needed.
        if (StringUtils.getNetworkInfo(context) == null) {
            view?.showToast(R.string.psdk_net_err)
            return
        }
        view?.showLoading()
        val viewRef = WeakReference(view)
        LoginApi.switchAccount(optKey, object : Callback2<String?> {
            // The returned string is passed on as the login key; an empty one ends loading and
            // finishes the change.
            override fun onSuccess(userInfo: String?) {
                //切换当前用户，并更新界面显示
                if (StringUtils.isEmpty(userInfo)) {
                    viewRef.get()?.hideLoading()
                    viewRef.get()?.onChangeFinished()
                    return
                }
                // Taken before doSwitchAccount starts the login with the new key, so it still
                // describes the previous user.
                val lastUserInfo = PassportFacade.copyCurrentUser()
                doSwitchAccount(userInfo, lastUserInfo)
                // Shown as soon as the login request starts, before its outcome is known; a later
                // failure still calls onChangeFinished.
                viewRef.get()?.showToast(R.string.psdk_change_account_success)
            }
            override fun onFailure(code: String?, msg: String?) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.onChangeFinished()
            }

            // Exceptions are reported as a network error and, unlike onFailure, leave the screen
            // open.
            override fun onException(throwable: Throwable?) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showToast(R.string.psdk_net_err)
            }
        })
    }

    override fun setAccountList(dataList: List<LoginInfoBean>) {
        model.saveAccountList(dataList)
    }
}
