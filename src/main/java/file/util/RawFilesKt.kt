package file.util

import android.content.Context
import java.io.File

/**
 * 将本地raw资源复制到指定[target]文件
 * @param resId 资源文件id
 * @receiver 安卓上下文[Context]
 */
internal fun Context.copyRawFileTo(resId: Int, target: File) = target.also {
    // writeStream closes the resource stream; a failure to open or write the target reaches the caller.
    resources.openRawResource(resId).use { input -> it.writeStream(input) }
}
