package app.log

import android.content.Context
import java.io.File

/**
 * Where the app's named directories sit: first the app's external files, then its internal files.
 */
object LogFileLocator {
    fun getPrimaryFile(context: Context, dirName: String): File =
        context.getExternalFilesDir(dirName) ?: getSecondaryFile(context, dirName)

    fun getSecondaryFile(context: Context, dirName: String): File = File(context.filesDir, dirName)
}
