/*
 * Keeps one process-wide SecondVerifyBean. saveFromResponse fills it from a response's uid,
 * uid_enc and phone fields when the type is P00950 or P00951, and clears it for any other type.
 * Callers read it back with getSecondVerifyBean.
 */
package com.iqiyi.psdk.base.verify

import com.iqiyi.passportsdk.utils.JsonUtils
import org.json.JSONObject

object SecondVerifyManager {
    private var secondVerifyBean:SecondVerifyBean?=null

    fun getSecondVerifyBean(): SecondVerifyBean? {
        return secondVerifyBean
    }

    fun setSecondVerifyBean(verifyBean:SecondVerifyBean?) {
        secondVerifyBean=verifyBean
    }
    fun isSupportedType(type: String?): Boolean {
        return "P00950" == type || "P00951" == type
    }

    fun saveFromResponse(
        type: String?,
        res: JSONObject?
    ) {
        // Any other type, including null, drops the previously stored bean.
        if (!isSupportedType(type)) {
            secondVerifyBean = null
            return
        }

        setSecondVerifyBean(
            SecondVerifyBean(
                JsonUtils.readString(res, "uid"),
                JsonUtils.readString(res, "uid_enc"),
                JsonUtils.readString(res, "phone")
            )
        )
    }

}
