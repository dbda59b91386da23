package com.velreren.qyui.style.provider

import com.velreren.qyui.thread.ResultHolder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A theme's named style sets ("light", "dark", ...): the style provider of the current name
 * answers style keys such as colours; setThemeName switches it and tells the listeners.
 */
class NamedStyleRegistry(private val providers: Map<String, StyleProvider>, defaultName: String) : StyleRegistry {

    @Volatile
    private var current: StyleProvider = providers[defaultName] ?: StyleProvider(defaultName)
    private val listeners = CopyOnWriteArrayList<ResultHolder<StyleLookup>>()

    override fun getStyleProvider(): StyleLookup = current

    override fun addListener(resultHolder: ResultHolder<StyleLookup>) {
        listeners.addIfAbsent(resultHolder)
    }

    override fun removeListener(resultHolder: ResultHolder<StyleLookup>) {
        listeners.remove(resultHolder)
    }

    override fun setThemeName(themeName: String) {
        val provider = providers[themeName] ?: return
        if (provider !== current) {
            current = provider
            listeners.forEach { it.onChange(provider) }
        }
    }

    override fun toString(): String = "NamedStyleRegistry(current=${current.name}, names=${providers.keys})"
}
