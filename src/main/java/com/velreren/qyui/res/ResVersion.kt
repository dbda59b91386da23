/*
 * Wraps a version string. Ordering is delegated to VersionUtils.compare, while equals and hashCode
 * use the raw string itself, not VersionUtils.
 */
package com.velreren.qyui.res

import com.velreren.qyui.utils.VersionUtils

class ResVersion(private val version: String) : Comparable<ResVersion> {

    companion object {
        /**
         * The starting version in every Builder; putResource replaces a stored Res only with one
         * whose version compares higher.
         */
        val ZERO = ResVersion(0.toString())

    }

    override fun compareTo(other: ResVersion): Int {
        return VersionUtils.compare(version, other.version)
    }

    override fun toString(): String {
        return "ResVersion{" +
                "mVersion='" + version + '\''.toString() +
                '}'.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other !is ResVersion) {
            false
        } else version == other.version
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }
}
