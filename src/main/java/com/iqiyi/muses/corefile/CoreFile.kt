/*
 * Holds the core-file configuration and starts MusesStats with info read from MusesInfoHolder.
 * defaultConfig builds a CoreFileManager from whatever config holds when it is first read. After
 * that point, changes to config do not reach that manager.
 */
package com.iqiyi.muses.corefile

import android.content.Context
import com.iqiyi.muses.base.MusesInfoHolder
import com.iqiyi.muses.statistics.MusesStats

object CoreFile {
    private val defaultConfig = lazy { CoreFileManager(getConfig()) }

    /**
     * 默认配置：关闭自动上报、关闭自动删除、开启压缩、开启 memory dump、关闭自动清理
     */
    private var config = CoreFileConfig(
        enableUpload = false,
        enableDelete = false,
        enableCompress = true,
        enableMemoryDump = true,
        enableAutoClean = false
    )

    fun getConfig(): CoreFileConfig {
        return config
    }

    fun init(context: Context?) {
        // context!! throws NullPointerException for null. Each StatsInfo getter reads
        // MusesInfoHolder on access, so delegates set after init still show through.
        MusesStats.init(context!!, object : MusesStats.StatsInfo {
            override val productId: String
                get() = MusesInfoHolder.appId
            override val appVersion: String
                get() = MusesInfoHolder.androidId
            override val deviceId: String
                get() = MusesInfoHolder.oaid
            override val platform: String
                get() = MusesInfoHolder.macAddress

        })
    }

    /**
     * Each flag is a private constructor property with no accessor here, so only this class can
     * read it.
     */
    class CoreFileConfig(
        /**
         * 是否自动上报
         */
        private var enableUpload: Boolean,
        /**
         * 是否自动删除
         */
        private var enableDelete: Boolean,
        /**
         * 是否支持自动压缩
         */
        private var enableCompress: Boolean,
        /**
         * 是否辅助上报memory dump
         */
        private var enableMemoryDump: Boolean,
        /**
         * 自动清理历史数据配置
         */
        private var enableAutoClean: Boolean

    )
}
