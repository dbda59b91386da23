package com.iqiyi.muses.publish

/**
 * The settings the app hands PublishManager.setListener; its token (the first business line's
 * secret) signs the publish requests.
 */
open class PublishGlobalListener(appId: String, items: List<Item>) : UploadConfig(appId, items) {
    open fun getToken(): String = items.firstOrNull()?.value ?: ""
}
