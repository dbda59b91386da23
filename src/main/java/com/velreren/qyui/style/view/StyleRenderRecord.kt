/*
 * Remembers, per view, the last StyleSet applied, its changeId and the theme change time at that
 * moment, so a renderer can tell whether the same set needs rendering again. setStyleSet captures
 * these values and isCacheValid compares against them. A lazily created tag map holds values for
 * diffing styles, and a debug map collects applied styles.
 */
package com.velreren.qyui.style.view

import android.view.View
import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.manager.ViewRender
import java.util.concurrent.ConcurrentHashMap

class StyleRenderRecord {

    private var styleSet: StyleSet? = null
    private var previousStyleSet: StyleSet? = null
    private var debugStyles: ConcurrentHashMap<String, String>? = null
    private var changeId = 0L
    private var themeVersion = 0L

    /**
     * 保存用于 css diff 的 key value
     */
    private var tagMap: ConcurrentHashMap<String, Any>? = null

    /**
     * 缓存的 renderManger
     */
    var renderManager: ViewRender<*>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T> getTag(tagKey: String): T? {
        return tagMap?.let { it[tagKey] as T? }
    }

    /**
     * 这个 styleSet 的渲染结果是否被 force，当前是否有效
     */
    fun isCacheValid(styleSet: StyleSet): Boolean {
        // True only when the same set is passed again with the changeId and theme time captured by
        // setStyleSet; before any setStyleSet it is false.
        return !QyUiConfig.isEnabled() &&
                !QyUiConfig.isFeatureOff() &&
                !forceRender && this.styleSet != null && styleSet == this.styleSet && this.changeId == styleSet.changeId && this.themeVersion == QyUiConfig.getLastChangeTime()
    }

    fun addDebugStyle(className: String, style: AbsStyle<*>?): StyleRenderRecord {
        style?.let {
            if (debugStyles == null) {
                debugStyles = ConcurrentHashMap()
            }
            // The key is the style's name, or className when that is null, so a later style under
            // the same key replaces the earlier text.
            debugStyles!![it.name ?: className] = "$className : $style"
        }
        return this
    }

    fun attachTo(view: View) {
        // The plain tag is only taken when empty or already a record, leaving other tags alone.
        if (QyUiConfig.isDebugChecked() && (view.tag == null || view.tag is StyleRenderRecord)) {
            view.tag = this
        }
    }

    fun setStyleSet(styleSet: StyleSet): StyleRenderRecord {
        this.previousStyleSet = this.styleSet
        this.styleSet = styleSet
        this.changeId = styleSet.changeId
        this.themeVersion = QyUiConfig.getLastChangeTime()
        return this
    }

    /**
     * 保存某些 key value，参与样式之间的对比
     */
    fun setTag(tagKey: String, tag: Any): Any? {
        if (tagMap == null) {
            tagMap = ConcurrentHashMap(8)
        }
        // Returns the value previously stored for the key, or null.
        return tagMap!!.put(tagKey, tag)
    }

    override fun toString(): String {
        return "StyleRenderRecord{" +
                ", mStyleSet='" + styleSet + '\''.toString() +
                ", debugStyles=" + debugStyles +
                '}'.toString()
    }

    companion object {
        @Volatile
        private var forceRender = false
    }
}
