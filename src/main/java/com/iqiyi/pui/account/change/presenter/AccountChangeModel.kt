/*
 * Thin data layer over SwitchLoginFlag: it reads and writes the stored account records and fetches
 * an opt key for a previous user, passing the result to the caller's callback.
 */
package com.iqiyi.pui.account.change.presenter

import com.iqiyi.passportsdk.account.UserInfo
import com.iqiyi.passportsdk.host.request.ResponseCallback
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.util.SwitchLoginFlag

class AccountChangeModel {
    fun getAccountList(): List<LoginInfoBean>? {
        return SwitchLoginFlag.loadRecords()
    }

    fun queryOldUser(
        oldUserInfo: UserInfo,
        callback: ResponseCallback<String>
    ) {
        SwitchLoginFlag.fetchOptKey(oldUserInfo, callback)
    }

    fun saveAccountList(dataList: List<LoginInfoBean>) {
        SwitchLoginFlag.saveRecords(dataList)
    }
}
