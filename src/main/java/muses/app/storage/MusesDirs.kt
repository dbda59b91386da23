/*
 * Resolves the app's storage directories as Context extension properties. Internal download and AR
 * folders sit under filesDir and are created on each access. External muses and nle folders come
 * from LogFileLocator and are null when neither location has them, and that null carries through
 * to their logs and resources subfolders. MusesDirs exposes four of these as static methods for
 * Java callers.
 */
package muses.app.storage

import android.content.Context
import app.device.debug
import app.log.LogFileLocator
import file.util.makeExist
import java.io.File

/**
 * The directories above, for callers that name them through MusesDirs.
 */
object MusesDirs {
    @JvmStatic
    fun getArFilesDir(context: Context) = context.baselineArFilesDir

    @JvmStatic
    fun getHighLevelModelDir(context: Context) = context.baselineHighLevelModelFilesDir

    @JvmStatic
    fun getMusesExternalLogDir(context: Context) = context.musesExternalLogDir

    @JvmStatic
    fun getNleEffectResourceDir(context: Context) = context.baselineNleEffectResourceDir
}

/**
 * Looks the directory up in the primary location first, then in the secondary one.
 */
private fun resolveFile(context: Context, dirName: String): File? =
    if (!dirName.isBlank()) {
        var file = getPrimaryFile(context, dirName)
        if (!file.exists()) {
            file = getSecondaryFile(context, dirName)
            if (!file.exists()) {
                debug("MusesStorage", "getFilePath error: $file");
                null
            } else file
        } else file
    } else null

/**
 * Gives filesDir/app/download/qyar, creating it if absent.
 */
val Context.baselineArFilesDir
    get() = File(baselineDownloadFilesDir, "qyar").makeExist()

val Context.baselineDownloadFilesDir
    get() = File("${filesDir}/app/download").makeExist()

val Context.baselineExternalNleDir
    get() = resolveFile(this, "nle")

val Context.musesExternalDir
    get() = resolveFile(this, "muses")

val Context.musesExternalLogDir
    get() = musesExternalDir?.resolve("logs")?.makeExist()

/**
 * Nested in the AR directory, giving filesDir/app/download/qyar/high-level-model.
 */
val Context.baselineHighLevelModelFilesDir
    get() = File(this.baselineArFilesDir, "high-level-model").makeExist()

val Context.baselineNleEffectResourceDir
    get() = this.baselineExternalNleDir?.resolve("resources")?.makeExist()

private fun getSecondaryFile(context: Context, dirName: String) = LogFileLocator.getSecondaryFile(context, dirName)

private fun getPrimaryFile(context: Context, dirName: String) = LogFileLocator.getPrimaryFile(context, dirName)
