package com.velreren.qyui.style

import androidx.annotation.Keep
import com.velreren.qyui.style.provider.StyleLookup
import com.velreren.qyui.thread.ResultHolder
import java.io.Serializable

/**
 * Base for one parsed style property: its property name, its raw CSS text and the converted
 * attribute of type T.
 */
abstract class AbsStyle<T> : Serializable, ResultHolder<StyleLookup> {
    /**
     * css属性名称
     */
    var name: String? = null
        private set

    /**
     * CssValue text
     */
    private var cssText: String? = null

    private var value: T? = null

    /**
     * 获取转化后的属性
     *
     * @return 属性实例
     */
    val attribute: T
        get() = value!!

    /**
     * Sets the property name, its CSS text and the value converted from it (done by the parser).
     */
    fun set(name: String, cssText: String, attribute: T): AbsStyle<T> {
        this.name = name
        this.cssText = cssText
        this.value = attribute
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AbsStyle<*>
        // Equality compares only the runtime class, the name and the converted attribute.
        return if (name != other.name) false else attribute == other.attribute
    }

    override fun hashCode(): Int {
        // Throws NullPointerException if name or attribute is null. With hashes 1 and
        // 2: 1*31 + 2 = 33.
        return name!!.hashCode() * 31 + attribute!!.hashCode()
    }

    override fun toString(): String {
        return "AbsStyle{" +
                "name='" + name + '\'' +
                ", mAttribute=" + value +
                ", mCssValueText='" + cssText + '\'' +
                '}'
    }

    @Keep
    class StyleParserException(message: String?) : IllegalArgumentException(message)

    companion object
}
