/*
 * Reads a zip archive entry by entry and copies each .apk entry, under its bare file name, into a
 * destination folder. Any error ends the scan quietly, after which the streams are closed and the
 * name as it then stands is returned.
 */
package com.calrovel.android.libraries.update

import android.net.Uri
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

object ApkExtractor {
    // Returns the file name of the last .apk entry handled, or null if none was found.
    fun extractApk(file: File?, destinationDir: File): String? {
        val fis = FileInputStream(file)
        val stream = ZipInputStream(BufferedInputStream(fis))
        var apkFileName: String? = null
        try {
            while (true) {
                val entry = stream.nextEntry ?: break
                if (entry.isDirectory) continue
                // Only the last path segment is kept, so an entry named "sub/app.apk" is written
                // as destinationDir/app.apk.
                val entryName = Uri.parse(entry.name).lastPathSegment
                if (entryName != null && entryName.endsWith(".apk", ignoreCase = true)) {
                    apkFileName = entryName
                    val outputFile = File(destinationDir, entryName)
                    // An existing file is not overwritten: the scan stops here and this name is
                    // returned as if it had been extracted.
                    if (outputFile.exists()) break
                    val data = ByteArray(1024)
                    val out = FileOutputStream(outputFile)
                    val dest = BufferedOutputStream(out, 1024)
                    try {
                        var count: Int
                        // Reads only the current entry, because read returns -1 at the end of that
                        // entry rather than at the end of the archive.
                        while (stream.read(data, 0, 1024).also { count = it } != -1) {
                            dest.write(data, 0, count)
                        }
                        dest.flush()
                    } catch (e: Exception) {
                        // A failed copy clears the name and deletes the partial file. The rethrow
                        // is caught by the outer handler, so the method then returns null.
                        apkFileName = null
                        outputFile.delete()
                        throw e
                    } finally {
                        dest.close()
                        out.close()
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        try {
            stream.close()
            fis.close()
        } catch (ex: Exception) {
        }
        return apkFileName
    }
}
