/*
 * Holds one stored login record: display fields, the user id, a token with its add and expire
 * times in milliseconds, and two mutable flags. equals compares every field, including the two
 * flags, while hashCode uses only userId. Beans that are equal therefore always share a hash.
 */
package com.iqiyi.psdk.base.bean

import android.os.Build
import java.util.Objects

class LoginInfoBean(
    val userIconUrl: String = "",
    val userNickname: String = "",
    val userPhoneNum: String = "",
    val userVipLevel: String = "",
    val userId: String = "",
    val userToken: String = "",
    val addTime: Long = 0,
    val expireTime: Long = 0,
    var underDelete: Boolean = false,
    var checked: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // An exact class match is used rather than an is-check, so an instance of a subclass never
        // equals a LoginInfoBean.
        if (LoginInfoBean::class.java != other?.javaClass) {
            return false
        }
        other as LoginInfoBean

        if (userIconUrl != other.userIconUrl) {
            return false
        }
        if (userNickname != other.userNickname) {
            return false
        }
        if (userPhoneNum != other.userPhoneNum) {
            return false
        }
        if (userVipLevel != other.userVipLevel) {
            return false
        }
        if (userId != other.userId) {
            return false
        }
        if (userToken != other.userToken) {
            return false
        }
        if (addTime != other.addTime) {
            return false
        }
        if (expireTime != other.expireTime) {
            return false
        }
        // The mutable flags take part in equality, so toggling underDelete or checked changes
        // whether two otherwise identical beans are equal.
        if (underDelete != other.underDelete) {
            return false
        }
        return checked == other.checked
    }

    /**
     * Hashing only userId stays consistent with equals, because equal beans have equal ids.
     * Unequal records for the same user collide.
     */
    override fun hashCode(): Int {
        // userId is a non-null String, so both branches give userId.hashCode(). The SDK check only
        // chooses between java.util.Objects, which needs API 19, and the direct call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.hashCode(userId)
        } else userId.hashCode()
    }

    /**
     * The label and the is-prefixed flag names differ from the property names, so log text cannot
     * be matched to fields by name.
     */
    override fun toString(): String {
        return "PsdkLoginInfoBean(" +
                "userIconUrl=$userIconUrl, " +
                "userNickname=$userNickname, " +
                "userPhoneNum=$userPhoneNum, " +
                "userVipLevel=$userVipLevel, " +
                "userId=$userId, " +
                "userToken=$userToken, " +
                "addTime=$addTime, " +
                "expireTime=$expireTime, " +
                "isUnderDelete=$underDelete, " +
                "isChecked=$checked)"
    }
}
