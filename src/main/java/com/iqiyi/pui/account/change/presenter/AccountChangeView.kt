/*
 * Screen operations the presenter drives, plus loading control from LoadingView; toasts take
 * string resource IDs.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.pui.account.change.base.LoadingView
import com.iqiyi.psdk.base.bean.LoginInfoBean

interface AccountChangeView : LoadingView {
    fun showToast(stringRes: Int)
    fun showAccountList(accountList: List<LoginInfoBean>?)
    fun onChangeFinished()
    fun setSwitchEnabled(canEnable: Boolean)
    fun updateProgress(setProgress: Int, max: Int)
}
