/*
 * Wraps a nullable list of string records that round-trips through JSON under the key records.
 * toString writes it with Gson, and fromJson reads it back.
 */
package com.velreren.uploader.qichuan

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 记录列表，通过 Gson 与 JSON 互转。
 */
class RecordList(
    @field:SerializedName("records") val records: List<String>?
) {

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is RecordList) {
            this.records == other.records
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.records?.hashCode() ?: 0
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object Factory {

        /**
         * Null or empty input gives null, and malformed JSON makes Gson throw.
         */
        fun fromJson(json: String?): RecordList? {
            return if (json.isNullOrEmpty()) {
                null
            } else {
                Gson().fromJson(json, RecordList::class.java)
            }
        }
    }
}
