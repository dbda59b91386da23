/*
 * Unchecked exception for style parsing that can carry the failing entry's parse context.
 */
package com.velreren.qyui.style.parser

import androidx.annotation.Keep

@Keep
class CssParserException: RuntimeException {
    var cssParserInfo: CssParserInfo? = null

    constructor(s: String, throwable: Throwable? = null) : super(s, throwable)
}
