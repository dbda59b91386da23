/*
 * Actions the account-switch screen calls on its presenter: switching, deleting, saving the list
 * and forwarding UI state.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.psdk.base.bean.LoginInfoBean

interface AccountChangePresenter {
    fun onChangeFinished()
    fun setSwitchEnabled(canEnable: Boolean)
    fun updateProgress(setProgress: Int, max: Int)
    fun deleteAccount(optKey: String)
    fun switchAccount(optKey: String)
    fun setAccountList(dataList: List<LoginInfoBean>)
}
