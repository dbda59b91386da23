/*
 * Hands out one shared style applier per view kind, created with the registry and reused for every
 * view. Each typed for* method returns its instance whatever view is passed, and the `in V` return
 * type lets an applier for a base class serve any subclass. forView instead looks the applier up
 * by the view's exact runtime class and falls back to the plain View applier.
 */
package com.velreren.qyui.style.render.manager

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.view.ImageStyleRender
import com.velreren.qyui.style.view.LinearLayoutRender
import com.velreren.qyui.style.view.StyleApplier
import com.velreren.qyui.style.view.TextViewStyleRender
import com.velreren.qyui.style.view.ViewStyleSetRender
import com.velreren.qyui.style.view.YogaLayoutRender
import com.velreren.qyui.view.CombinedTextView
import java.util.concurrent.ConcurrentHashMap

class RenderRegistry {
    private val defaultRender = ViewStyleSetRender<View>()
    private val imageRender = ImageStyleRender<ImageView>()
    private val textRender = TextViewStyleRender<TextView>()
    private val linearRender = LinearLayoutRender<LinearLayout>()
    private val combinedTextRender = com.velreren.qyui.style.view.CombinedTextViewRender<CombinedTextView>()
    private val yogaRender = YogaLayoutRender<AbsYogaLayout>()

    /**
     * Keyed by exact runtime class, so an entry for a parent class does not match its subclasses.
     */
    private val rendersByClass = ConcurrentHashMap<Class<*>, StyleApplier<*>>()

    /**
     * The view argument only fixes the type V and is never read.
     */
    fun <V : CombinedTextView> forCombinedText(v: V): com.velreren.qyui.style.view.CombinedTextViewRender<in V> {
        return combinedTextRender
    }

    fun <V : AbsYogaLayout> forYogaLayout(v: V): YogaLayoutRender<in V> {
        return yogaRender
    }

    fun <V : ImageView> forImage(v: V): ImageStyleRender<in V> = imageRender

    fun <V : LinearLayout> forLinear(v: V): LinearLayoutRender<in V> = linearRender

    @Suppress("UNCHECKED_CAST")
    fun <V : View> forView(v: V): StyleApplier<in V> {
        // The unchecked cast holds only while each entry maps a class to an applier for that class
        // or one of its supertypes.
        val render = rendersByClass[v::class.java]
        return (render ?: defaultRender) as StyleApplier<in V>
    }

    fun <V : TextView> forText(v: V): TextViewStyleRender<in V> = textRender
}
