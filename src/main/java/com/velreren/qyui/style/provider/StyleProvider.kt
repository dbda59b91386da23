package com.velreren.qyui.style.provider

import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.velreren.qyui.log.Logger
import com.velreren.qyui.style.AbsStyle
import java.util.concurrent.ConcurrentHashMap

/**
 * a style provider for style key -> style
 * allow read / write concurrent
 */
@Keep
open class StyleProvider(open val name: String) : StyleLookup {
    /**
     * Only its initializer assigns this field, so it stays null.
     */
    private var styleProviderContext: StyleProviderContext? = null
    private var parentStyleProvider: StyleLookup? = null
    /**
     * ConcurrentHashMap rejects null keys and values, so putStyle with null throws.
     */
    private val mStylePool = ConcurrentHashMap<String, AbsStyle<*>>()

    fun checkInit() {
        if (styleProviderContext != null) {
            Logger.log(TAG, name, " context: ", styleProviderContext)
        }
        Logger.log(TAG, name, "  ", mStylePool.size)
    }

    /**
     * Local entries shadow the parent, which is asked only on a miss. A parent chain that loops
     * back recurses without end.
     */
    override fun getStyle(styleKey: String): AbsStyle<*>? {
        var style = getStyle(styleKey, true)
        if (style == null && parentStyleProvider != null) {
            style = parentStyleProvider?.getStyle(styleKey)
        }
        return style
    }

    fun getStyle(@NonNull styleKey: String, shouldInit: Boolean): AbsStyle<*>? {
        var style: AbsStyle<*>?
        val context = styleProviderContext
        style = mStylePool[styleKey]
        if (style != null && context != null) {
            style.onChange(this)
        }
        if (style == null) {
            style = null
            if (shouldInit && context != null) {
                style = parentStyleProvider?.getStyle(styleKey)
            }
        }
        return style
    }

    /**
     * @hide
     */
    internal fun getStyleProviderContext(): StyleProviderContext? {
        return styleProviderContext
    }

    /**
     * for internal use
     * @param context
     * @hide
     */
    @Suppress("UNUSED_PARAMETER")
    internal fun setStyleProviderContext(context: StyleProviderContext?) {
        // the given context is not kept
    }

    /**
     *
     *
     * Sets the parent style provider for this style provider. The parent is queried for a style
     * when it is not defined in this style provider.
     *
     * @param parentStyleProvider the parent style provider
     * @see .getParentStyleProvider
     */
    fun setParentStyleProvider(parentStyleProvider: StyleLookup?) {
        // Passing null removes the fallback; getStyle then answers from this pool only.
        this.parentStyleProvider = parentStyleProvider
    }

    @Nullable
    fun getParentStyleProvider(): StyleLookup? {
        return parentStyleProvider
    }

    open fun putStyle(@NonNull styleKey: String, @NonNull style: AbsStyle<*>) {
        // Replaces any style already stored under styleKey.
        mStylePool[styleKey] = style
    }

    override fun toString(): String {
        return "StyleProvider(name='$name', size=${mStylePool.size},context=$styleProviderContext)"
    }

    companion object {
        const val TAG = "StyleProvider"

    }
}
