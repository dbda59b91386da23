/*
 * Abstract set of mutable request settings that subclasses fill in, each starting from a default;
 * region and credentials start as null.
 */
package com.velreren.sdk.core

import com.velreren.uploader.http.RetryPolicy
import com.velreren.uploader.http.Scheme

abstract class RequestConfig {
    var prefix : String = ""
    var timeout : Long = 0
    var timeOffset : Long = 0
    var protocol : Scheme = Scheme.HTTP
    var region : String? = null
    var credentials : Credentials? = null
    var retryPolicy : RetryPolicy = RetryPolicy()
}
