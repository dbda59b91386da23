/*
 * Holds uid, uidEnc and phone, all nullable; toString prints all three fields.
 */
package com.iqiyi.psdk.base.verify

data class SecondVerifyBean(
    val uid: String?,
    val uidEnc: String?,
    val phone: String?
) {
    override fun toString(): String {
        return "PsdkLoginSecondVerifyBean(uid=$uid, uidEnc=$uidEnc, phone=$phone)"
    }
}
