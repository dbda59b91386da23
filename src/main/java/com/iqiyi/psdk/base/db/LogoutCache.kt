/*
 * Remembers the profiles of users at logout and keeps at most three uids. An index of records,
 * each a record time plus a uid, is stored as a JSON array in a named preferences file. Each
 * profile map is written separately through SpHelper under its uid as the key. cacheLogoutUser
 * updates the index first, which means appending, refreshing a timestamp, or evicting the oldest
 * uid and its profile, and then writes the profile. getUserInfo reads a profile back by uid.
 */
package com.iqiyi.psdk.base.db

import com.iqiyi.passportsdk.account.UserInfo
import com.iqiyi.passportsdk.utils.JsonUtils
import com.iqiyi.psdk.base.util.ExceptionUtils
import com.iqiyi.psdk.base.util.LogUtils2
import com.iqiyi.psdk.base.util.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LogoutCache {
    /**
     * Builds a record stamped with the current time. With an index it overwrites that slot,
     * otherwise it appends. The whole array is saved each time, so the caller's array must already
     * hold every other record.
     */
    private fun addRecord(array: JSONArray, uid: String, index: Int? = null) {
        try {
            val json = JSONObject()
            json.put(KEY_RECORD_TIME, System.currentTimeMillis())
            json.put(KEY_UID, uid)

            if (index != null) array.put(index, json)
            else array.put(json)

            saveRecords(array)
        } catch (e: JSONException) {
            ExceptionUtils.logException(e)
        }
    }

    private fun saveRecords(array: JSONArray) {
        SpHelper.putStringFrom(KEY_RECORD_TIME_AND_UID, array.toString(), SP)
    }

    /**
     * JSONObject(Map) throws NullPointerException on a null key; in that case the profile is not
     * written.
     */
    private fun saveUserInfoMap(uid: String, map: Map<String, String>) {
        try {
            SpHelper.putStringCached(uid, JSONObject(map).toString())
        } catch (e: NullPointerException) {
            ExceptionUtils.logException(e)
        }
    }

    /**
     * Empty text and unparseable text both yield an empty array, so the next save replaces
     * whatever was stored.
     */
    private fun loadRecords(): JSONArray {
        val jsonText = SpHelper.getStringFrom(KEY_RECORD_TIME_AND_UID, "", SP)
        return if (StringUtils.isEmpty(jsonText)) {
            JSONArray()
        } else try {
            JSONArray(jsonText)
        } catch (e: JSONException) {
            JSONArray()
        }
    }

    private fun containsUid(array: JSONArray, uid: String): Boolean {
        for (i in 0 until array.length()) {
            val obj = JsonUtils.optJsonObject(array, i)
            val storedUid = JsonUtils.optString(obj, KEY_UID)

            if (uid == storedUid) return true
        }
        return false
    }

    /**
     * Returns the uid with the smallest record time. i == 0 seeds the minimum, so a stored time of
     * 0 needs no special case. For times [300, 100, 200] the uid at index 1 wins. Ties keep the
     * earlier entry because the comparison is strict.
     */
    private fun findOldestUid(array: JSONArray): String {
        var oldestUid = ""
        var oldestRecordTime: Long = 0
        for (i in 0 until array.length()) {
            val jsonObject = JsonUtils.optJsonObject(array, i)
            val recordTime = JsonUtils.optLong(jsonObject, KEY_RECORD_TIME)
            val uid = JsonUtils.optString(jsonObject, KEY_UID)

            if (i == 0 || recordTime < oldestRecordTime) {
                oldestUid = uid
                oldestRecordTime = recordTime
            }
        }
        return oldestUid
    }

    /**
     * Deletes the entry stored through SpHelper under this uid.
     */
    private fun removeUid(uid: String) {
        SpHelper.remove(uid)
    }

    /**
     * Overwrites the first slot whose uid equals oldUid with a fresh record for newUid stamped
     * with the current time. If no slot matches, nothing is changed or saved.
     */
    private fun updateRecordUid(array: JSONArray, oldUid: String, newUid: String) {
        var index: Int? = null
        for (i in 0 until array.length()) {
            val `object` = JsonUtils.optJsonObject(array, i)
            val uid = JsonUtils.optString(`object`, KEY_UID)

            if (oldUid == uid) {
                index = i
                break
            }
        }

        if (index == null) return

        addRecord(array, newUid, index)
    }

    /**
     * Keeps at most MAX_RECORD_COUNT entries. A known uid gets a new time in place, a new uid is
     * appended while there is room, and otherwise the oldest slot is reused. For example, with
     * A=100, B=200, C=300 and a new D, A's entry is removed and A's slot becomes D at the current
     * time.
     */
    private fun recordUid(uid: String) {
        val records = loadRecords()
        if (containsUid(records, uid)) {
            // replace
            updateRecordUid(records, uid, uid)
        } else if (records.length() < MAX_RECORD_COUNT) {
            // append
            addRecord(records, uid)
        } else {
            // replace the oldest uid
            val uidToRemove = findOldestUid(records)
            removeUid(uidToRemove)
            updateRecordUid(records, uidToRemove, uid)
        }
    }

    /**
     * Nothing is written unless loginResponse carries a non-empty uid.
     */
    fun cacheLogoutUser(userInfo: UserInfo) {
        val loginResponse = userInfo.loginResponse
        val uid = loginResponse?.uid
        if (StringUtils.isEmpty(uid)) {
            LogUtils2.log("PbLogoutCacheInfo: ", "uid is empty, so return")
            return
        }

        // Gives the compiler a non-null String; the isEmpty check above does not narrow the type.
        if (uid != null) {
            recordUid(uid)

            // The profile is written after the index has been updated.
            saveUserInfoMap(uid, UserTable.toMap(userInfo))
        }
    }

    /**
     * A null or empty uid, missing text and malformed JSON all give null. Only the JSON error is
     * logged.
     */
    fun getUserInfo(uid: String?): UserInfo? {
        if (StringUtils.isEmpty(uid)) {
            return null
        }
        val userText = SpHelper.getString(uid, "")
        return if (StringUtils.isEmpty(userText)) {
            null
        } else try {
            UserTable.jsonToUser(JSONObject(userText))
        } catch (e: JSONException) {
            ExceptionUtils.logException(e)
            null
        }
    }

    companion object {
        private const val SP = "com.velreren.passport.logout.cache"
        private const val KEY_RECORD_TIME_AND_UID = "key_record_time_and_uid"

        private const val KEY_RECORD_TIME = "key_record_time"
        private const val KEY_UID = "key_uid"

        /**
         * Caps the number of remembered uids; recordUid evicts the oldest once this many are
         * stored.
         */
        private const val MAX_RECORD_COUNT = 3
    }
}
