package com.velreren.upload.config

import android.content.Context
import com.velreren.upload.data.model.EnvInfo
import com.velreren.upload.data.model.ModuleInfo
import java.util.Collections

/**
 * The uploader's process-wide state: the app and device it runs for (from setEnvironment), the
 * business lines registered with their secrets, and the video paths being uploaded now.
 */
object UploadEnvManager {

    private var envInfo: EnvInfo? = null

    private val modules = mutableMapOf<String, ModuleInfo>()

    /**
     * Video paths with an upload in progress; one upload per path at a time.
     */
    val uploadingFiles: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * When the environment was set, mixed into request ids.
     */
    var initTime: Long = 0L
        private set

    val appContext: Context?
        get() = envInfo?.context

    fun init(info: EnvInfo) {
        envInfo = info
        initTime = System.currentTimeMillis()
    }

    fun registerModule(appKey: String, moduleInfo: ModuleInfo) {
        modules[appKey] = moduleInfo
    }

    fun getSecretForBusiness(business: String): String? = modules[business]?.secret

    fun getModuleName(business: String): String? = modules[business]?.appId

    fun getModuleAppId(business: String?): String? = modules[business]?.appId

    /**
     * Name of the query parameter that carries the business line's app id.
     */
    fun getTokenKey(business: String): String = "app_id"

    fun getModuleKey(business: String): String? = envInfo?.version

    fun resolveBusiness(business: String): String = business

    /**
     * The signed-in user; null before sign-in, when nothing may be uploaded.
     */
    fun getUserId(): String? = envInfo?.userId?.takeIf { it.isNotEmpty() }

    /**
     * The object-store types this uploader can use: BOS 0, S3 2, own store 4, OSS 5.
     */
    fun getSupportedCodes(): List<Int> = listOf(0, 2, 4, 5)

    fun getAppId(): String? = envInfo?.channel

    val qyId: String?
        get() = envInfo?.qyId

    fun getDfp(): String? = envInfo?.dfp

    fun getAppSecret(): String? = envInfo?.version

    val signKey: String?
        get() = envInfo?.channel

    val deviceModel: String?
        get() = envInfo?.deviceModel

    val serialNumber: String?
        get() = envInfo?.serialNumber

    val androidId: String?
        get() = envInfo?.deviceId

    /**
     * Where the upload log files go.
     */
    fun getLogDir(): String? = envInfo?.cacheDir
}
