/*
 * Mutable request description: a fixed URI plus body stream, credentials, method, date, and string
 * maps of parameters and headers.
 */
package com.velreren.uploader.http

import com.velreren.sdk.core.Credentials
import java.io.InputStream
import java.net.URI
import java.util.Date
import java.util.HashMap

open class InternalRequest(val uri: URI) {
    var content: InputStream? = null
    var credentials: Credentials? = null
    var httpMethod: String? = null
    /**
     * Defaults to the time the request object was created.
     */
    var date = Date()
    fun putParameter(name: String, value: String) {
        parameters[name] = value
    }

    /**
     * A header with the same name replaces the earlier value, since names are case-sensitive
     * HashMap keys.
     */
    fun putHeader(name: String, value: String) {
        headers[name] = value
    }

    val parameters: MutableMap<String, String> = HashMap<String, String>()
    val headers: MutableMap<String, String> = HashMap<String, String>()
    override fun toString(): String {
        return "InternalRequest [uri=" + uri + ", parameters=" + parameters +
                ", headers=" + headers + "]"
    }
}
