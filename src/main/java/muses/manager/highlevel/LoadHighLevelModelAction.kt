/*
 * Asks a remote kit service for high_level_model entries whose md5 is not in the cached
 * CacheState.highLevelModelInfo. It downloads and unzips each new entry into a folder named by its
 * md5, and checks every listed file against the md5s in config.json. It then rewrites the cached
 * info with the local file paths. Each call does this work on one new thread, and CacheState flags
 * record that a download is in progress and whether it succeeded. newModels is shared state:
 * fetchNewVersion fills it, downloadAllModels and deleteModelZips use it, and the run clears it at
 * the end.
 */
package muses.manager.highlevel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.base.MusesContextHolder
import app.device.debug
import app.device.md5OfFile
import app.device.verbose
import app.download.coroutine.syncDownload
import app.model.resource.HighLevelModel
import app.model.resource.ModelConfig
import app.model.resource.parseLibFileEntities
import app.model.resource.toJsonString
import data.remote.requester.KitSearchRequester
import file.util.deleteOnExist
import file.util.resolveChild
import file.util.unzipOrThrow
import muses.app.storage.CacheState
import muses.app.storage.MusesDirs
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking

class LoadHighLevelModelAction {

    /**
     * 是否正在加载
     */
    @Volatile
    private var loading = false

    private val downloadService = KitSearchRequester()

    /**
     * Holds the entries from the latest fetch whose md5 was not in the previous cached info.
     */
    private val newModels = mutableListOf<HighLevelModel>()

    /**
     * 准备下载
     */
    fun loadHighLevelModel() {
        // A plain thread is used because the downloads, the unzipping and the runBlocking calls
        // all block.
        thread {
            val context = MusesContextHolder.context!!

            if (CacheState.highLevelModelDownloading) {
                if (loading) return@thread
                // The persisted flag is set but this instance is not loading, so the flag is
                // treated as left over from an earlier run and cleared.
                CacheState.highLevelModelDownloading = false
            }
            loading = true

            val ok = fetchWithRetry()
            if (!ok) {
                // ok is false either when nothing is new or when all three fetches failed. In both
                // cases the cache is reset only if the local models no longer verify.
                if (!hasLocalModels(context)) {
                    CacheState.highLevelModelCached = false
                    CacheState.highLevelModelInfo = ""
                    verbose(tag, "No local models")
                }
                verbose(tag, "No new version")
                loading = false
                return@thread
            } else {
                verbose(tag, "New version found, start download")
            }

            // Cached stays false while files are replaced, so a half-written model is never
            // reported as ready.
            CacheState.highLevelModelCached = false
            CacheState.highLevelModelDownloading = true
            try {
                // A failing check throws and is caught below. That catch clears
                // highLevelModelInfo, so the next run finds no known md5s and downloads every
                // model again.
                check(downloadAllModels(context, newModels)) { "download high level model" }
                deleteModelZips(context)
                verbose(tag, "Download high level model success")
                // This checks every model named in the info, which fetchNewVersion already
                // replaced, not only the new ones.
                check(hasLocalModels(context)) { "downloaded but local model still not complete" }
                verbose(tag, "Check high level model success")
                updateModelConfigs(context)

                CacheState.highLevelModelCached = true
                CacheState.highLevelModelDownloading = false
            } catch (e: Throwable) {
                CacheState.highLevelModelDownloading = false
                CacheState.highLevelModelInfo = ""
                debug(tag, e.message ?: "")
            }
            newModels.clear()
            loading = false
            verbose(tag, "Load high level model finish")
        }
    }

    private fun deleteModelZips(context: Context) {
        MusesDirs.getArFilesDir(context).apply {
            newModels.forEach {
                resolve("${it.md5}.zip").deleteOnExist()
            }
        }
        newModels.clear()
    }

    /**
     * Any failure, including a null url, gives false. The unzip target targetDir/md5 is the folder
     * that hasLocalModels and updateModelConfigs later read.
     */
    private fun downloadAndUnzip(file: File, targetDir: File, config: HighLevelModel): Boolean {
        return kotlin.runCatching {
            file.syncDownload(config.modelUrl ?: error("url is null"))
            val path = "${targetDir.absolutePath}${File.separator}${config.md5}"
            verbose(tag,"downloadAndUnzip, path: $path, file: ${file.canonicalPath}")
            file.unzipOrThrow(path)
            true
        }.getOrElse {
            false
        }
    }

    private fun downloadAllModels(context: Context, models: List<HighLevelModel>): Boolean {
        val zipDir = MusesDirs.getArFilesDir(context)
        val targetDir = MusesDirs.getHighLevelModelDir(context)
        var success = true
        // 失败后不再下载，但仍清理其余压缩包
        models.forEach {
            val zipFile = zipDir.resolve("${it.md5}.zip")
            zipFile.deleteOnExist()
            // Because of &&, once success is false downloadAndUnzip is skipped. For example, if
            // the second of three models fails, the third zip is deleted but never fetched.
            success = success && runBlocking { downloadAndUnzip(zipFile, targetDir, it) }
        }
        return success
    }

    /**
     * Returns true if new models were found and false if none were. It returns null on any
     * exception, and fetchWithRetry treats null as a reason to retry.
     */
    private fun fetchNewVersion() = runBlocking {
        kotlin.runCatching {
            val infoData = downloadService.fetchKits(listOf("high_level_model"))
            verbose(tag,"fetchNewVersion: ${infoData.data?.joinToString{ it.id.toString() }}")
            newModels.clear()
            val oldModels = parseLibFileEntities(CacheState.highLevelModelInfo)
                .filter { it.resourceType == "high_level_model" && it.highLevelModelList != null }
                .flatMap { it.highLevelModelList!! }
                .filter { !it.md5.isNullOrBlank() }
            // Example: if the cached md5s are {a, b} and the remote ones are {b, c}, newModels
            // becomes [c] and the info is replaced with the full remote list.
            val exists = oldModels.map { it.md5!! }.asSequence()
            infoData.data?.filter { it.resourceType == "high_level_model" && it.highLevelModelList != null }
                ?.flatMap { it.highLevelModelList!! }
                ?.filter { !it.md5.isNullOrBlank() && !exists.contains(it.md5!!) }
                ?.let {
                    newModels.addAll(it)
                }
            newModels.isNotEmpty().also {
                if (it) {
                    // The info is overwritten only when something is new, and it is written before
                    // the download starts.
                    CacheState.highLevelModelInfo = infoData.data?.toJsonString() ?: ""
                }
            }
        }.getOrElse {
            null
        }
    }

    /**
     * Makes at most three attempts and retries only on null. A false result stops the loop at
     * once, and three nulls end as false.
     */
    private fun fetchWithRetry(): Boolean {
        var ok: Boolean? = null
        var time = 0
        while (ok == null && time < 3) {
            verbose(tag, "fetchInfo, try...$time")
            ok = fetchNewVersion()
            ++time
        }
        return ok ?: false
    }

    /**
     * Gives the absolute path of each file named in config.json. It returns null if the folder or
     * the config is missing or cannot be parsed.
     */
    private fun loadModelPaths(rootPath: File): List<String>? {
        val configFile = rootPath.resolveChild("config.json")
        if (!rootPath.isDirectory || !configFile.exists()) {
            return null
        }

        return kotlin.runCatching {
            Gson().fromJson<ModelConfig>(configFile.readText(), object : TypeToken<ModelConfig>() {}.type).fileConfigs.map {
                rootPath.resolveChild(it.name).absolutePath
            }.toList()
        }.getOrElse {
            null
        }
    }

    /**
     * True only if the config parses and every listed file exists with a matching md5. An empty
     * fileConfigs list passes, because all() is true on an empty list.
     */
    private fun isModelUpToDate(rootPath: File): Boolean {
        val configFile = rootPath.resolveChild("config.json")
        if (!rootPath.isDirectory || !configFile.exists()) {
            return false
        }

        return kotlin.runCatching {
            val modelConfig = Gson().fromJson<ModelConfig>(configFile.readText(), object : TypeToken<ModelConfig>() {}.type)
            modelConfig.fileConfigs.all {
                rootPath.resolveChild(it.name).exists() && rootPath.resolveChild(it.name).md5OfFile() == it.md5
            }
        }.getOrElse {
            false
        }
    }

    /**
     * Sets modelPath on every listed model, whatever its resourceType, by reading that model's md5
     * folder.
     */
    private fun updateModelConfigs(context: Context) {
        val modelRootDir = MusesDirs.getHighLevelModelDir(context)
        val libFile = parseLibFileEntities(CacheState.highLevelModelInfo)

        libFile.forEach {
            it.highLevelModelList?.forEach {
                it.modelPath = loadModelPaths(modelRootDir.resolveChild(it.md5 ?: ""))
            }
        }
        CacheState.highLevelModelInfo = libFile.toJsonString()
    }

    private fun hasLocalModels(context: Context): Boolean {
        val modelRootDir = MusesDirs.getHighLevelModelDir(context)

        // A blank md5 makes the whole result false. If no high_level_model entries are listed,
        // all() returns true.
        return parseLibFileEntities(CacheState.highLevelModelInfo)
            .filter { it.resourceType == "high_level_model" && it.highLevelModelList != null }
            .flatMap { it.highLevelModelList!! }
            .all {
                val singleModelRootDir = modelRootDir.resolveChild(it.md5 ?: "")

                (!it.md5.isNullOrBlank() && isModelUpToDate(singleModelRootDir))
            }
    }

    companion object {
        private const val tag = "LoadHighLevelModelAction"
    }
}
