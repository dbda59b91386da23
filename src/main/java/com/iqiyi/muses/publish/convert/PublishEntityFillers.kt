/*
 * Fills missing PublishParams upload fields, and only when isQyUploader is set: a blank app key
 * takes PublishCore's default, and the business type is looked up in PublishCore.items by that
 * key.
 */
package com.iqiyi.muses.publish.convert

import com.iqiyi.muses.publish.PublishCore
import com.iqiyi.muses.publish.data.entity.PublishParams

/**
 * 填充业务类型
 */
internal fun PublishParams.fillBusinessType() {
    if (isQyUploader) {
        qyUploadAppKey?.takeIf { !it.isBlank() }?.let { appkey ->
            if (businessType <= 0) {
                PublishCore.items.get(appkey)?.let { item ->
                    businessType = item.businessType
                }
            }
        }
    }
}

/**
 * 自动填充qyUploadAppKey字段
 */
internal fun PublishParams.fillQYUploadAppKey() {
    if (isQyUploader) {
        if (qyUploadAppKey.isNullOrBlank()) {
            PublishCore.getDefaultAppKey()?.let {
                qyUploadAppKey = it
            }
        }
    }
}
