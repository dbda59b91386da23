/*
 * Gives an id to every descendant view that has none, walking the tree depth-first from the view
 * passed to process. Each new id is the content hash of the MD5 digest of that view's toString
 * text. The root view itself is never assigned an id.
 */
package com.aop.aspect.autoId

import android.view.View
import android.view.ViewGroup
import java.nio.charset.Charset
import java.security.MessageDigest

object ProcessViewIdHandler {

    private fun calChild(view: View?) {
        if (view == null) {
            return
        }
        if (view !is ViewGroup || view.childCount == 0) {
            return
        }
        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            // Views that already have an id keep it, but the walk still descends into them.
            if (child.id == View.NO_ID) {
                val string = child.toString()
                child.id = getMd5(string.toByteArray(Charset.forName("utf-8")))
            }
            calChild(child)
        }
    }

    /**
     * 计算字节数组的MD5摘要，并返回摘要数组的hashCode
     *
     * @param input 字节数组
     * @return 摘要数组的hashCode，input为空时返回-1
     */
    private fun getMd5(input: ByteArray?): Int {
        val digest = MessageDigest.getInstance(KEY)
        return if (input != null) {
            val result = digest.digest(input)
            result.contentHashCode()
        } else {
            -1
        }
    }

    fun process(view: View) {
        calChild(view)
    }

    private const val KEY = "md5"
}
