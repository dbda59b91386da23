package com.iqiyi.muses.publish

/**
 * The app's publish settings: its publish app id and the business lines it uploads under.
 */
open class UploadConfig(val appId: String, val items: List<Item>) {

    /**
     * A business line: its upload app key, the secret its requests are signed with, and its
     * business type.
     */
    class Item(val key: String, val value: String, val businessType: Int)
}
