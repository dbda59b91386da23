/*
 * Keeps one StyleRenderRecord per view in the view's keyed tag under view_render and reads it
 * back; a null view or a tag of another type yields null.
 */
package com.velreren.qyui.style.view

import android.view.View
import com.velreren.qyui.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object StyleRecordHelper {


    private val renderTagKey: Int = R.id.view_render
    private val executor: ExecutorService = ThreadPoolExecutor(
            2, 2,
            0L, TimeUnit.MILLISECONDS,
            LinkedBlockingQueue()
    )

    @JvmStatic
    fun getRecord(view: View?): StyleRenderRecord? {
        if (view == null) {
            return null
        }
        val tag = view.getTag(renderTagKey)
        return if (tag is StyleRenderRecord) {
            tag
        } else null
    }

    @JvmStatic
    fun bindRecord(target: View, recoder: StyleRenderRecord) {
        // attachTo runs first, so in debug mode the record may also become the view's plain tag.
        recoder.attachTo(target)
        target.setTag(renderTagKey, recoder)
    }

}
