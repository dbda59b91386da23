/*
 * Supplies the current font-size level, taken from an optional provider and defaulting to LEVEL_0
 * when none is set.
 */
package com.velreren.qyui.style.level

import java.util.concurrent.ConcurrentHashMap

/**
 * 字体大小分级配置
 */
object LevelManager {

    private val styleCache = ConcurrentHashMap<Level, ConcurrentHashMap<String, String>>()
    private var provider: LevelProvider? = null

    /**
     * 由[LevelProvider]提供当前等级，未设置时为[Level.LEVEL_0]
     */
    fun getLevel(): Level {
        return provider?.getLevel() ?: Level.LEVEL_0
    }

    /**
     * Each level's parent is the one just below it, so following parent from LEVEL_3 reaches
     * LEVEL_0, whose parent is null.
     */
    enum class Level(val suffix: String, val parent: Level?) {
        LEVEL_0("", null),
        LEVEL_1("_l", LEVEL_0),
        LEVEL_2("_xl", LEVEL_1),
        LEVEL_3("_xxl", LEVEL_2);
    }


    interface LevelProvider {
        fun getLevel(): Level
    }

}
