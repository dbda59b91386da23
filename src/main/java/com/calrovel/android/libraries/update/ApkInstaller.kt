/*
 * Opens the system package installer for a downloaded APK file and does nothing if the file is
 * missing.
 */
package com.calrovel.android.libraries.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object ApkInstaller {

    @JvmStatic
    fun installApk(apkFile: File, context: Context) {
        if (!apkFile.exists()) return
        val intent = Intent(Intent.ACTION_VIEW)
        // From Android N on, a content URI from the app's FileProvider is used, with the package
        // name plus ".fileprovider" as its authority. Older versions get a plain file URI.
        val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            context,
            context.packageName.plus(".fileprovider"),
            apkFile
        ) else Uri.parse("file://" + apkFile.absolutePath)
        intent.setDataAndType(
            data,
            "application/vnd.android.package-archive"
        )
        // NEW_TASK lets this start from a non-Activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
