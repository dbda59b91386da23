/*
 * URL schemes with default ports, where toString yields the lowercase scheme name.
 */
package com.velreren.uploader.http

enum class Scheme(private val scheme: String, val port: Int) {
    HTTP("http", 80), HTTPS("https", 443);

    override fun toString(): String {
        return scheme
    }
}
