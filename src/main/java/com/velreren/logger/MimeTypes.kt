package com.velreren.logger

import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

object MimeTypes {

    /**
     * Returns null for a missing file, a directory, a name starting with a dot, or a name with no
     * dot. Everything after the last dot is kept, so a.tar.gz gives gz.
     */
    private fun getFileExtension(file: File?): String? {
        file ?: return null
        var extension: String? = null
        if (file.exists() && !file.isDirectory) {
            val fileName = file.name
            if (fileName == "") return null

            if (!fileName.startsWith(".")) {
                val idx = fileName.lastIndexOf(".")
                if (idx != -1) {
                    extension = fileName.substring(idx + 1).toLowerCase(Locale.US)
                }
            }
        }

        return extension
    }



    fun getMimeType(file: File): String {

        return getFileExtension(file)?.let { fileExtension ->
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
            if (type.isNullOrEmpty()) {
                "file/*"
            } else type
        } ?: "file/*"
    }

    /**
     * A speed of zero or less gives 30, and a speed under 1000000 gives 10. Otherwise, speed
     * 4000000 with fileSize 2 gives 4000/1000*3 = 12.
     */
    fun computeTimeout(fileSize: Int, speed: Int): Long {
        if (speed <= 0)
            return 30
        val kbps = speed / 1000
        if (kbps < 1000)
            return 10

        return (kbps.toFloat() / 1000 * (if (fileSize == 2) 3 else 5)).toLong()
    }

    fun isExistingFile(filePath: String?): Boolean {

        if (TextUtils.isEmpty(filePath)) return false
        val file = File(filePath)
        return file.exists() && file.isFile
    }
}
