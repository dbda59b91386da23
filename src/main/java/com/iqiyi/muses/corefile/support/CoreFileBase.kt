/*
 * Declares an internal requester type extending SignedMusesRequester, with an empty companion
 * object.
 */
package com.iqiyi.muses.corefile.support

import data.remote.requester.SignedMusesRequester

internal class CoreFileBase : SignedMusesRequester() {

    companion object

}
