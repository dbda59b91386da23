package app.device

import android.graphics.BitmapFactory

/**
 * Width and height of the image at path, read from its header only; null when there is no path.
 */
fun getImageSize(path: String?): IntArray? {
    if (path.isNullOrEmpty()) return null
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, options)
    return intArrayOf(options.outWidth, options.outHeight)
}
