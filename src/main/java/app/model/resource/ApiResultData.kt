/*
 * Gson-mapped API envelope with a code, an optional message and typed data, which also becomes the
 * Holder value.
 */
package app.model.resource

import com.google.gson.annotations.SerializedName

open class ApiResultData<T>(
    @SerializedName("code")
    val code: String,
    
    @SerializedName("msg")
    val msg: String?,
    
    @SerializedName("data")
    val data: T
) : Holder<T>(data)
