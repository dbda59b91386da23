/*
 * Holds an access key id, secret key and session token, and Preconditions rejects construction
 * when any of the three strings is empty, so an existing Credentials object always has all three
 * set.
 */
package com.velreren.sdk.core

import com.velreren.logger.Preconditions

open class Credentials(val accessKeyId : String, val secretKey : String, val sessionToken : String) {
    init {
        Preconditions.checkArgument(accessKeyId.isNotEmpty(), "accessKeyId should not be empty.")
        Preconditions.checkArgument(secretKey.isNotEmpty(), "secretKey should not be empty.")
        Preconditions.checkNotNull(sessionToken, "token should not be null.")
        Preconditions.checkArgument(sessionToken.isNotEmpty(), "token should not be empty.")
    }
}
