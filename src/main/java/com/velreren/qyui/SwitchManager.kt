/*
 * Decides whether a feature switch is on: both the switch and MAIN_SWITCH must be true, each read
 * from switchCache by key and falling back to its enum default.
 */
package com.velreren.qyui

object SwitchManager {
    enum class FeatureSwitch(val key: String, val defaultValue: Boolean) {
        VIEW_ROUND("view_round", true),
        VIEW_BG("view_bg", false),
        SCROLL("scroll", false),
        MARK_HIERARCHY_OPT("mark_hierarchy_opt", false),
        IMAGE_LOAD("image_load", false),
        SPAN_CREATE("span_create", false),
        BLOCK_HIERARCHY_OPT("block_hierarchy_opt", false),
        MAIN_SWITCH("main_switch", true)
    }

    private val switchCache = LinkedHashMap<String, Boolean>()

    fun isEnabled(switchEnum: FeatureSwitch): Boolean {
        // With nothing cached, VIEW_ROUND gives true && true = true, while SCROLL gives false &&
        // true = false.
        return (switchCache[switchEnum.key] ?: switchEnum.defaultValue) &&
                (switchCache[FeatureSwitch.MAIN_SWITCH.key] ?: FeatureSwitch.MAIN_SWITCH.defaultValue)
    }
}
