/*
 * Keeps up to three saved logins as a JSON array in a named preferences file, plus an in-memory
 * enabled flag. loadRecords parses the stored array into LoginInfoBean objects and saveRecords
 * writes the whole list back, so each change is a load, modify and save cycle. saveLogin replaces
 * any entry with the same uid and drops the oldest entry when the list is full. removeRecord
 * deletes entries by uid. fetchOptKey logs the given user out and, on success, stores the returned
 * opt_key and expire as that user's token through saveLogin.
 */
package com.iqiyi.psdk.base.util

import com.iqiyi.passportsdk.account.UserInfo
import com.iqiyi.passportsdk.host.request.ResponseCallback
import com.iqiyi.passportsdk.login2.Callback2
import com.iqiyi.passportsdk.utils.JsonUtils
import com.iqiyi.psdk.base.VipInfoUtils
import com.iqiyi.psdk.base.bean.LoginInfoBean
import com.iqiyi.psdk.base.db.SpHelper
import com.iqiyi.psdk.base.login.PassportLoginManager
import org.json.JSONArray
import org.json.JSONObject

class SwitchLoginFlag {
    companion object {
        /**
         * Held only in memory, so it starts false in each process and is independent of the stored
         * records.
         */
        private var enabled = false

        /**
         * Removes every record with the user's uid and rewrites the list. It returns without
         * saving when there is no uid or no stored record.
         */
        fun removeRecord(userInfo: UserInfo) {
            val loginResponse = userInfo.loginResponse
            if (loginResponse == null) return

            val uid = loginResponse.uid
            if (uid == null) return

            val dataList = loadRecords()
            if (dataList.isEmpty()) return

            val iterator = dataList.iterator()
            while (iterator.hasNext()) {
                val record = iterator.next()
                if (record.userId == uid) {
                    iterator.remove()
                }
            }

            saveRecords(dataList)
        }

        /**
         * With addFirst, the record goes to index 0 and gets the current time. Without it, the
         * record is appended and keeps the addTime of any earlier record for the same uid. For
         * example, a repeat login for a uid added at 1000 stays at addTime 1000 but moves to the
         * end.
         */
        fun saveLogin(userInfo: UserInfo, token: String, expireTime: Long, addFirst: Boolean = false) {
            val dataList = loadRecords()
            // An empty list skips the uid checks below; if loginResponse is null, buildRecord
            // returns null and nothing is saved.
            if (dataList.isEmpty()) {
                addRecord(dataList, userInfo, token, expireTime, addFirst)
                LogUtils2.log("PsdkSwitchLoginHelper: ", " dataList is empty , so add current userInfo")
                return
            }

            val loginResponse = userInfo.loginResponse ?: return
            val uid = loginResponse.uid ?: return

            var addTime = System.currentTimeMillis()
            val iterator = dataList.iterator()
            while (iterator.hasNext()) {
                val record = iterator.next()
                if (record.userId == uid) {
                    if (!addFirst) {
                        // Keep the old login time if not force add first
                        addTime = record.addTime
                    }
                    iterator.remove()
                }
            }

            // The same uid has already been removed, so a full list then drops its smallest
            // addTime. Sorting newest first puts that entry last: [5, 9, 7] becomes [9, 7, 5] and
            // 5 is dropped. The kept records stay in the sorted order.
            if (dataList.size >= MAX_RECORD_COUNT) {
                if(dataList.size > 1) {
                    // newest first, so the oldest record is the last one
                    dataList.sortWith(compareByDescending { it.addTime })
                }
                dataList.removeAt(dataList.size - 1)
                LogUtils2.log("PsdkSwitchLoginHelper: ", " dataList exceed MAX_RECORD_COUNT , so remove last one")
            }

            // addTime is either the current time or the time carried over from the replaced
            // record.
            addRecord(dataList, userInfo, token, expireTime,addFirst, addTime)
        }

        /**
         * Returns null without a loginResponse. vipLevel ends up as the level of the last vip
         * entry whose type passes isVipTypeValid and whose status parses above zero; if none
         * qualifies it stays empty.
         */
        private fun buildRecord(userInfo: UserInfo?, token: String, expireTime: Long, addTime: Long): LoginInfoBean? {
            val loginResponse = userInfo?.loginResponse
            if (loginResponse == null) return null

            var vipLevel = ""
            if (loginResponse.vipList != null) {
                for (vip in loginResponse.vipList) {
                    // Only the last valid vip type is used
                    if (VipInfoUtils.isVipTypeValid(vip.vType) && StringUtils.parseInt(vip.status) > 0) {
                        vipLevel = vip.level
                    }
                }
            }
            return LoginInfoBean(
                userIconUrl = loginResponse.icon,
                userNickname = loginResponse.uname,
                userPhoneNum = loginResponse.phoneNumber,
                userVipLevel = vipLevel,
                userId = loginResponse.uid,
                userToken = token,
                addTime = addTime, // ms
                expireTime = expireTime,
                underDelete = false,
                checked = false
            )
        }

        /**
         * The list is saved only when a bean could be built.
         */
        private fun addRecord(
            dataList: MutableList<LoginInfoBean>,
            userInfo: UserInfo?,
            token: String,
            expireTime: Long,
            addFirst: Boolean = false,
            addTime: Long = System.currentTimeMillis()
        ) {
            val bean = buildRecord(userInfo, token, expireTime, addTime)
            if (bean != null) {
                if (addFirst) {
                    dataList.add(0, bean)
                } else {
                    dataList.add(bean)
                }
                saveRecords(dataList)
            }
        }

        /**
         * Each field is read through the opt helpers. A parse error is logged and the entries read
         * before it are returned. underDelete and checked are never stored, so loaded beans always
         * have both flags false.
         */
        fun loadRecords(): MutableList<LoginInfoBean> {
            val switchKeyValue = switchKeyValue
            val dataList: MutableList<LoginInfoBean> = ArrayList()
            if (StringUtils.isEmpty(switchKeyValue)) return dataList

            try {
                val switchKeyArray = JSONArray(switchKeyValue)
                for (i in 0 until switchKeyArray.length()) {
                    val recordObj = JsonUtils.optJsonObject(switchKeyArray, i)

                    val iconUrl = JsonUtils.optString(recordObj, "user_icon")
                    val nickname = JsonUtils.optString(recordObj, "user_name")
                    val vipLevel = JsonUtils.optString(recordObj, "user_vip_level")
                    val phoneNum = JsonUtils.optString(recordObj, "user_phone_num")
                    val userId = JsonUtils.optString(recordObj, "user_id")
                    val token = JsonUtils.optString(recordObj, "user_token")
                    val addTime = JsonUtils.optLong(recordObj, "user_add_time")
                    val expireTime = JsonUtils.optLong(recordObj, "user_expire_time")

                    val bean = LoginInfoBean(
                        userIconUrl = iconUrl,
                        userNickname = nickname,
                        userPhoneNum = phoneNum,
                        userVipLevel = vipLevel,
                        userId = userId,
                        userToken = token,
                        addTime = addTime,
                        expireTime = expireTime

                    )
                    dataList.add(bean)
                }
            } catch (e: Exception) {
                ExceptionUtils.logException(e)
            }
            return dataList
        }

        /**
         * Replaces the stored array with the full list. The key names must match the ones
         * loadRecords reads.
         */
        fun saveRecords(dataList: List<LoginInfoBean>) {
            val keyJsonArray = JSONArray()
            for (loginInfoBean in dataList) {
                val keyJsonObj = JSONObject()
                JsonUtils.put(keyJsonObj, "user_icon", loginInfoBean.userIconUrl)
                JsonUtils.put(keyJsonObj, "user_name", loginInfoBean.userNickname)
                JsonUtils.put(keyJsonObj, "user_vip_level", loginInfoBean.userVipLevel)
                JsonUtils.put(keyJsonObj, "user_phone_num", loginInfoBean.userPhoneNum)
                JsonUtils.put(keyJsonObj, "user_id", loginInfoBean.userId)
                JsonUtils.put(keyJsonObj, "user_token", loginInfoBean.userToken)
                JsonUtils.put(keyJsonObj, "user_add_time", loginInfoBean.addTime)
                JsonUtils.put(keyJsonObj, "user_expire_time", loginInfoBean.expireTime)
                keyJsonArray.put(keyJsonObj)
            }
            SpHelper.putStringFrom(KEY_SP_NAME, keyJsonArray.toString(), KEY_SP_FILE)
        }

        private val switchKeyValue: String
            get() {
                val string = SpHelper.getStringFrom(KEY_SP_NAME, "", KEY_SP_FILE)
                return string
            }

        val isEnabled: Boolean
            get() {
                return enabled
            }

        fun setEnabled(switch: Boolean) {
            enabled = switch
        }

        /**
         * Requires lastUserInfo.loginResponse to be non-null; its cookieQencry is sent with the
         * logout request.
         */
        fun fetchOptKey(lastUserInfo: UserInfo, callback: ResponseCallback<String>?) {
            val login = PassportLoginManager.getInstance()
            login.logoutWithCallback(
                lastUserInfo.loginResponse!!.cookieQencry,
                OptKeyCallback(lastUserInfo, callback)
            )
        }

        /**
         * Both onFailure and onException report onFailure(null) to the optional callback. Success
         * saves the returned key as the user's token.
         */
        class OptKeyCallback(
            private val userInfo: UserInfo,
            private val callback: ResponseCallback<String>?
        ) : Callback2<JSONObject> {
            override fun onFailure(code: String?, msg: String?) {
                LogUtils2.log("PsdkSwitchLoginHelper: ", "quitOldUserAndSaveOptKey failed : $msg")
                if (callback != null) {
                    callback.onFailure(null)
                }
            }

            override fun onException(e: Throwable?) {
                LogUtils2.log("PsdkSwitchLoginHelper: ", "quitOldUserAndSaveOptKey on net error")
                if (callback != null) {
                    callback.onFailure(null)
                }
            }

            /**
             * saveLogin runs with addFirst false, so an existing record for this user keeps its
             * addTime. The callback receives an empty string rather than the key.
             */
            override fun onSuccess(obj: JSONObject?) {
                val opt_key = JsonUtils.optString(obj, "opt_key")
                val expire = JsonUtils.optLong(obj, "expire")
                saveLogin(userInfo, opt_key, expire)
                if (callback != null) {
                    callback.onSuccess2("")
                }
            }
        }



        private const val KEY_SP_NAME = "psdk_switch_key"
        private const val KEY_SP_FILE = "com.velreren.video.psdk.switch"
        /**
         * saveLogin drops the oldest record once this many are stored.
         */
        private const val MAX_RECORD_COUNT = 3
    }
}
