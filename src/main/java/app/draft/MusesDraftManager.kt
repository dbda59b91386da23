/*
 * MusesDraftManager keeps each draft as a folder named by its id under a Drafts directory, holding
 * the draft state in edit.json, plus a config.json list of draft ids. Disk work goes through the
 * single-thread disposer dispatcher. Deletes are launched on it without waiting, while
 * saveMusesPublishData blocks its caller until its read-modify-write of edit.json has run there.
 * getDraftsDir resolves the folder again on each call from the MusesManager context. I/O failures
 * inside these jobs are logged instead of thrown.
 */
package app.draft

import android.content.Context
import android.text.TextUtils
import f.h.musessdk.MusesManager
import app.log.Logger
import file.util.create
import file.util.currentTimeMillis
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object MusesDraftManager : CoroutineScope {

    private val scope = CoroutineScope(disposerScope)

    /**
     * Delegating to scope makes the bare launch and runBlocking(coroutineContext) calls below run
     * on the draft-disposer thread.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(IOException::class)
    private fun parseDraftEntity(draftFile: File): MusesDraftEntity {
        // Read and parse errors propagate to the caller; saveMusesPublishData catches them with
        // runCatching.
        val tType = object : TypeToken<MusesDraftEntity>() {}.type
        return Gson().fromJson(draftFile.readText(), tType)
    }

    // Holds the list of draft ids
    @Throws(IOException::class)
    private fun getConfigFile(): File {
        val file = File(getDraftsDir(), "config.json")
        file.create()
        return file
    }

    private fun getStorageDir(context: Context, dirName: String): File? {
        if (TextUtils.isEmpty(dirName)) {
            throw IOException("directory name must not be empty")
        }
        // getExternalFilesDir can return null when shared storage is unavailable, and the result
        // is used only if it exists or can be created.
        val externalFilesDir = context.getExternalFilesDir(dirName)
        if (externalFilesDir != null && (externalFilesDir.exists() || externalFilesDir.mkdirs())) {
            return externalFilesDir
        }
        // Fall back to internal storage
        val filesDir = context.filesDir
        // The fallback directory is not created here, so callers may get a path that does not
        // exist yet.
        val path = filesDir.absolutePath + File.separator + dirName
        return File(path)
    }

    fun deleteDraftById(draftId: Long) {
        // This check runs on the caller's thread; the launched job resolves the directory again
        // and returns early if the draft folder is already gone.
        if (getDraftsDir() != null && getDraftsDir()!!.exists()) {
            // Runs on the single disposer thread, so deletes update the config one at a time.
            launch {
                val draftDir = File(getDraftsDir()!!.absolutePath, draftId.toString())
                if (!draftDir.exists()) {
                    return@launch
                }
                try {
                    draftDir.deleteRecursively()
                    removeDraftIdFromConfig(draftId)
                } catch (e: IOException) {
                    Logger.info("MUSES-CORE-Draft", "deleteDraftById error: ${e.localizedMessage} Draft id: $draftId")
                }
            }
        }
    }

    fun removeDraftIdFromConfig(draftId: Long) {
        runCatching {
            val config = getConfigFile().readText()
            var list: MutableList<Long> = ArrayList()
            val type = object : TypeToken<List<Long>>() {}.type
            // An empty config file is treated as an empty list. For example, content [3,7,3] with
            // draftId 3 is rewritten as [7], because removeAll drops every match.
            if (config.isNotEmpty()) {
                list = Gson().fromJson(config, type)
            }
            list.removeAll { it == draftId }
            getConfigFile().writeText(Gson().toJson(list, type))
        }.exceptionOrNull()?.let {
            Logger.error("runSafe", it.localizedMessage ?: "")
        }
    }

    fun getDraftsDir(): File? {
        val context = MusesManager.getInstance().context
        if (context != null) {
            val dir = getStorageDir(context, "muses")
            if (dir != null) {
                return File(dir, "Drafts")
            }
        }
        return null
    }

    fun saveMusesPublishData(draftId: Long, musesPublishDataJson: String, stage: Int) {
        if (getDraftsDir() == null) {
            return
        }
        // Blocking on the disposer context queues this update behind pending deletes, so it never
        // interleaves with them.
        runBlocking(coroutineContext) {
            val draftDir = File(getDraftsDir()!!.absolutePath, draftId.toString())
            if (draftDir.exists() && draftDir.isDirectory) {
                val editFile = File(draftDir, "edit.json")
                if (editFile.exists() && editFile.isFile) {
                    runCatching {
                        // Only the publish JSON, stage and timestamp are replaced, and all other
                        // parsed fields are written back unchanged.
                        val entity = parseDraftEntity(editFile)
                        entity.musesPublishEntityJson = musesPublishDataJson
                        entity.stage = stage
                        entity.lastModifiedTime = currentTimeMillis()
                        editFile.writeText(Gson().toJson(entity))
                    }.exceptionOrNull()?.let {
                        Logger.error("runSafe", it.localizedMessage ?: "")
                    }
                    return@runBlocking
                }
                Logger.info("MUSES-CORE-Draft", "saveMusesPublishData error: $editFile does not exist")
                return@runBlocking
            }
            Logger.info("MUSES-CORE-Draft", "saveMusesPublishData error: $draftDir does not exist")
        }
    }
}
