/*
 * Gson-mapped API response that keeps code, msg and data as they arrive. Each isCode property is
 * an exact, case-sensitive match against one constant, and toString gives "(code) message - data".
 */
package com.velreren.qyuploader.net.param

import com.google.gson.annotations.SerializedName

open class ApiResponse<T>(
  @SerializedName("code") val code: String,
  @SerializedName("msg") val message: String?,
  @SerializedName("data") val data: String?) {

  val isCodeB00006: Boolean
    get() = CODE_B00006 == code

  val isCodeB00007: Boolean
    get() = CODE_B00007 == code

  val isCodeUP0005: Boolean
    get() = CODE_UP0005 == code


  override fun toString(): String {
    return "($code) $message - $data"
  }

  companion object {
    private val CODE_UP0005 = "UP0005"
    private val CODE_B00006 = "B00006"
    private val CODE_B00007 = "B00007"
  }
}
