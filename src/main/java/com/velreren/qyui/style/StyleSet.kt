/*
 * Holds one named style rule as a mutable set of nullable style properties, and most getters call
 * checkInit before returning their field. Assigning styleSetContext rearms a one-shot flag, so the
 * next guarded read stamps changeId with the uptime clock, and onChange from ResultHolder stamps
 * it again. timeStamp, styleCount, styleSetMap and cssText report real values only while a context
 * is attached. Background-related setters raise a sticky flag that hasBackground() exposes.
 * styleSetMap gathers the AbsStyle-typed fields by reflection, and clone makes a shallow,
 * optionally renamed copy.
 */
package com.velreren.qyui.style

import android.os.SystemClock
import android.text.TextUtils
import androidx.annotation.Keep
import com.velreren.qyui.style.level.LevelManager
import com.velreren.qyui.style.model.Align
import com.velreren.qyui.style.model.BackgroundColor
import com.velreren.qyui.style.model.BackgroundGradient
import com.velreren.qyui.style.model.BackgroundPressedColor
import com.velreren.qyui.style.model.BackgroundPressedRippleColor
import com.velreren.qyui.style.model.BackgroundSelectedColor
import com.velreren.qyui.style.model.BackgroundShadow
import com.velreren.qyui.style.model.BorderColor
import com.velreren.qyui.style.model.BorderEndColor
import com.velreren.qyui.style.model.BorderGradientAngle
import com.velreren.qyui.style.model.BorderLine
import com.velreren.qyui.style.model.BorderRadius
import com.velreren.qyui.style.model.BorderStartColor
import com.velreren.qyui.style.model.BorderWidth
import com.velreren.qyui.style.model.Color
import com.velreren.qyui.style.model.EndColor
import com.velreren.qyui.style.model.FlexAlignContent
import com.velreren.qyui.style.model.FlexAlignItem
import com.velreren.qyui.style.model.FlexAlignSelf
import com.velreren.qyui.style.model.FlexAspectRatio
import com.velreren.qyui.style.model.FlexBasis
import com.velreren.qyui.style.model.FlexDirection
import com.velreren.qyui.style.model.FlexDisplay
import com.velreren.qyui.style.model.FlexGrow
import com.velreren.qyui.style.model.FlexJustifyContent
import com.velreren.qyui.style.model.FlexMaxHeight
import com.velreren.qyui.style.model.FlexMinHeight
import com.velreren.qyui.style.model.FlexOrder
import com.velreren.qyui.style.model.FlexOverFlow
import com.velreren.qyui.style.model.FlexPositionBottom
import com.velreren.qyui.style.model.FlexPositionLeft
import com.velreren.qyui.style.model.FlexPositionRight
import com.velreren.qyui.style.model.FlexPositionTop
import com.velreren.qyui.style.model.FlexPositionType
import com.velreren.qyui.style.model.FlexShrink
import com.velreren.qyui.style.model.FlexWrap
import com.velreren.qyui.style.model.FontColor
import com.velreren.qyui.style.model.FontFamily
import com.velreren.qyui.style.model.FontSize
import com.velreren.qyui.style.model.FontStyle
import com.velreren.qyui.style.model.FontWeight
import com.velreren.qyui.style.model.GradientAngle
import com.velreren.qyui.style.model.GradientCenterX
import com.velreren.qyui.style.model.GradientCenterY
import com.velreren.qyui.style.model.Height
import com.velreren.qyui.style.model.ImageScaleType
import com.velreren.qyui.style.model.IncludeFontPadding
import com.velreren.qyui.style.model.InnerAlign
import com.velreren.qyui.style.model.Margin
import com.velreren.qyui.style.model.MaxWidth
import com.velreren.qyui.style.model.MinWidth
import com.velreren.qyui.style.model.Padding
import com.velreren.qyui.style.model.PressAlpha
import com.velreren.qyui.style.model.PressBorderColor
import com.velreren.qyui.style.model.PressBorderRadius
import com.velreren.qyui.style.model.PressBorderWidth
import com.velreren.qyui.style.model.PressedColor
import com.velreren.qyui.style.model.SelectedColor
import com.velreren.qyui.style.model.ShadowPadding
import com.velreren.qyui.style.model.StartColor
import com.velreren.qyui.style.model.TextAlign
import com.velreren.qyui.style.model.TextDecoration
import com.velreren.qyui.style.model.TextGradient
import com.velreren.qyui.style.model.TextLineSpace
import com.velreren.qyui.style.model.TextLines
import com.velreren.qyui.style.model.TextMaxLines
import com.velreren.qyui.style.model.TextShadow
import com.velreren.qyui.style.model.TouchPadding
import com.velreren.qyui.style.model.VideoScaleType
import com.velreren.qyui.style.model.Width
import com.velreren.qyui.style.provider.StyleLookup
import com.velreren.qyui.style.theme.StyleCacheKey
import com.velreren.qyui.thread.ResultHolder
import java.io.Serializable

@Keep
public open class StyleSet() : Serializable, Cloneable, ResultHolder<StyleLookup> {
    
    /**
     * Starts as the empty string; only the constructors and clone(cssName) can change it, because
     * the setter is private.
     */
    public var name: String = ""
        private set
    
    /**
     * Open so subclasses can report a different name; by default it is the same value as name.
     */
    public open val cssName: String
        get() = name
    
    /**
     * Uptime in milliseconds, from SystemClock.uptimeMillis, of the most recent stamp; stays 0
     * until checkContextInit or onChange writes it, and is read from outside through timeStamp.
     */
    public var changeId: Long = 0
        private set
    
    /**
     * Plain field: reading or writing it neither calls checkInit nor changes hasBackground.
     */
    public var styleParseInfo: StyleCacheKey? = null
    
    public var borderWidth: BorderWidth? = null
        /**
         * Calling checkInit before returning means the first read after a context is attached also
         * stamps changeId; every guarded getter below follows this pattern.
         */
        public get() {
            checkInit()
            return field
        }
        /**
         * The flag is raised even when the value assigned is null, and no code lowers it again, so
         * hasBackground() stays true after any marking setter has run.
         */
        public set(value) {
            hasBackground = true
            field = value
        }
    
    /**
     * Raised by the setters of the border, press-border, radius, shadow, start and end color and
     * background properties; gradient angle and centers, pressedColor, selectedColor, pressAlpha
     * and padding leave it unchanged.
     */
    private var hasBackground = false
    
    public var backgroundShadow: BackgroundShadow? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var borderRadius: BorderRadius? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    
    /**
     * 控件渐变背景支持属性
     */
    public var startColor: StartColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    public var endColor: EndColor? = null
        /**
         * Unlike startColor, this getter does not call checkInit, so reading endColor never stamps
         * changeId.
         */
        public get() = field
        public set(value) {
            hasBackground = true
            field = value
        }
    public var gradientAngle: GradientAngle? = null
        public get() {
            checkInit()
            return field
        }
        /**
         * This setter leaves hasBackground alone, so a set with only gradient angle or center
         * values still reports no background.
         */
        public set(value) {
            field = value
        }
    public var gradientCenterX: GradientCenterX? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    public var gradientCenterY: GradientCenterY? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * 控件点击状态支持属性
     */
    public var pressedColor: PressedColor? = null
        public get() {
            checkInit()
            return field
        }
        /**
         * pressedColor does not mark a background, whereas the pressBorder setters below do.
         */
        public set(value) {
            field = value
        }
    public var pressBorderColor: PressBorderColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    public var pressBorderWidth: PressBorderWidth? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    public var pressBorderRadius: PressBorderRadius? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    /**
     * 控件选择状态支持属性
     */
    public var selectedColor: SelectedColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    /**
     * Stored only; setting it affects neither hasBackground nor changeId.
     */
    public var pressAlpha: PressAlpha? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var borderStartColor: BorderStartColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var borderEndColor: BorderEndColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var borderGradientAngle: BorderGradientAngle? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * Padding does not mark a background; only the background, border and shadow group does.
     */
    public var padding: Padding? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var backgroundColor: BackgroundColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var backgroundGradient: BackgroundGradient? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var backgroundSelectedColor: BackgroundSelectedColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    /**
     * Stored only; the getter is guarded like the others.
     */
    public var innerAlign: InnerAlign? = null
        public get() {
            checkInit()
            return field
        }
        public set(selector) {
            field = selector
        }
    
    /**
     * The flex layout properties from here down to flexMinHeight only store values behind guarded
     * getters; none of their setters touch hasBackground.
     */
    public var flexDirectionStyle: FlexDirection? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexAspectRatioStyle: FlexAspectRatio? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexAlignItem: FlexAlignItem? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexAlignSelf: FlexAlignSelf? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexAlignContent: FlexAlignContent? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexDisplayStyle: FlexDisplay? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexJustifyContentStyle: FlexJustifyContent? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexGrowStyle: FlexGrow? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexOrderStyle: FlexOrder? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexShrinkStyle: FlexShrink? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexBasisStyle: FlexBasis? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexOverFlowStyle: FlexOverFlow? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexPositionType: FlexPositionType? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexPositionTop: FlexPositionTop? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexPositionBottom: FlexPositionBottom? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexPositionLeft: FlexPositionLeft? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexPositionRight: FlexPositionRight? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexMaxHeight: FlexMaxHeight? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var flexMinHeight: FlexMinHeight? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * Kept separate from padding and margin; the setter only stores the value.
     */
    public var touchPadding: TouchPadding? = null
        public get() {
            checkInit()
            return field
        }
        public set(touchPadding) {
            field = touchPadding
        }
    
    
    public var margin: Margin? = null
        public get() {
            checkInit()
            return field
        }
        public set(margin) {
            field = margin
        }
    
    /**
     * TextUtils.isEmpty is true for both null and the empty string, so this is false for a
     * themeName of null or "" and true for "a".
     */
    public val isFixedTheme: Boolean
        get() = !TextUtils.isEmpty(themeName)
    
    public var imageScaleType: ImageScaleType? = null
        public get() {
            checkInit()
            return field
        }
        public set(scaleType) {
            field = scaleType
        }
    
    public var textShadow: TextShadow? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * Has no custom setter, so assignment uses the default public setter and does not raise
     * hasBackground, unlike borderColor and borderWidth.
     */
    public var borderLine: BorderLine? = null
        public get() {
            checkInit()
            return field
        }
    
    
    /**
     * A plain Int that defaults to 0; reading it still goes through checkInit.
     */
    public var id: Int = 0
        public get() {
            checkInit()
            return field
        }
        public set(id) {
            field = id
        }
    
    /**
     * Both pressed background properties raise hasBackground, unlike pressedColor.
     */
    public var backgroundPressedColor: BackgroundPressedColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var backgroundPressedRippleColor: BackgroundPressedRippleColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    /**
     * Stored only; it takes no part in the background flag.
     */
    public var includeFontPadding: IncludeFontPadding? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * False at construction and after every assignment to styleSetContext; checkContextInit sets
     * it to true on the first guarded read so later reads do not stamp again.
     */
    private var hasInitVisitContext = false
    
    /**
     * The setter only stores, while the getter is guarded, so reading version can stamp changeId.
     */
    public var version: Int = 0
        public set(value) {
            field = value
        }
        public get() {
            checkInit()
            return field
        }
    
    /**
     * Its presence gates cssText, timeStamp, styleCount and styleSetMap and decides whether
     * checkContextInit stamps changeId.
     */
    internal var styleSetContext: StyleContext? = null
        // 重置访问标记并保存传入的值
        set(value) {
            // Clearing the flag on every assignment, even of null or of the same context, makes
            // the next guarded read run checkContextInit again.
            hasInitVisitContext = false
            field = value
        }
    
    /**
     * The value is stored whether or not a context is attached but only returned while one is, so
     * detaching hides it without clearing it and reattaching shows it again.
     */
    public open var cssText: String? = null
        public get() {
            if (styleSetContext != null) {
                return field
            }
            return null
        }
        public set(value) {
            field = value
        }
    
    /**
     * Example: a context is attached, the first guarded read happens at uptime 5000 ms and sets
     * changeId to 5000; a read at 6000 ms leaves it at 5000 because the flag is already true.
     */
    private fun checkContextInit() {
        if (hasInitVisitContext) {
            return
        }
        // The flag is set before the context check, so a read with no context uses up the one
        // stamp; only a new assignment to styleSetContext rearms it.
        hasInitVisitContext = true
        // the first read through an attached context counts as a change of the set
        if (styleSetContext != null) {
            changeId = SystemClock.uptimeMillis()
        }
    }
    
    /**
     * Public so a caller can force the first-read stamp without reading any property.
     */
    public fun checkInit() {
        checkContextInit()
    }
    
    /**
     * Ignores its argument and stamps whether or not a context is attached; the new value only
     * becomes visible through timeStamp while a context is present.
     */
    override fun onChange(t: StyleLookup) {
        changeId = SystemClock.uptimeMillis()
    }
    
    /**
     * Without a context this is always 0; with one attached it is the time of the last change.
     */
    public val timeStamp: Long
        /**
         * Does not call checkInit, so on a freshly attached set with no guarded read yet this
         * returns the earlier changeId, for example 0.
         */
        public get() {
            if (styleSetContext != null) {
                return changeId
            }
            return 0
        }
    /**
     * Without a context this is always 0; with one attached it is the number of styles set.
     */
    public val styleCount: Int
        public get() {
            if (styleSetContext == null) {
                return 0
            }
            // Builds the whole reflective map on every call, so each read costs a scan of all
            // fields; equal style names share one key, so the count is of distinct keys.
            return styleSetMap?.size ?: 0
        }
    /**
     * Without a context this is always null; with one attached it maps each set property name to
     * its style.
     */
    public val styleSetMap: Map<String, Any>?
        public get() {
            // Without a context no map is built, so styleCount also falls back to 0.
            if (styleSetContext == null) {
                return null
            }
            val map = HashMap<String, Any>()
            // The walk starts at StyleSet itself, not at the runtime class, so fields declared
            // only in a subclass are never scanned; it climbs through Object and stops there.
            var type: Class<*>? = StyleSet::class.java
            while (type != null) {
                for (f in type.declaredFields) {
                    // Only the declared field type is checked, so fields such as name, changeId or
                    // hasBackground are skipped and so is any field whose declared type is not
                    // AbsStyle or a subtype.
                    if (AbsStyle::class.java.isAssignableFrom(f.type)) {
                        // Access is forced because the backing fields are private; the value is
                        // read straight from the field, skipping getters and checkInit, null
                        // fields are skipped, and the key is the style's own name, or the field
                        // name when that is null, with a later field overwriting an earlier one
                        // under the same key.
                        f.isAccessible = true
                        (f.get(this) as AbsStyle<*>?)?.let { map[it.name ?: f.name] = it }
                    }
                }
                type = type.superclass
            }
            // A new HashMap is returned on each call, so changing it does not affect this set.
            return map
        }
    
    /**
     * The text and font properties from here on only store values behind guarded getters and do
     * not change hasBackground.
     */
    public var textLineSpace: TextLineSpace? = null
        public get() {
            checkInit()
            return field
        }
        public set(textLineSpace) {
            field = textLineSpace
        }
    
    public var fontSize: FontSize? = null
        public get() {
            checkInit()
            return field
        }
        public set(fontSize) {
            field = fontSize
        }
    
    public var textAlign: TextAlign? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var textDecoration: TextDecoration? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var textGradient: TextGradient? = null
        public get() {
            checkInit()
            return field
        }
        public set(textGradient) {
            field = textGradient
        }
    
    public var textMaxLines: TextMaxLines? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var fontWeight: FontWeight? = null
        public get() {
            checkInit()
            return field
        }
        public set(fontWeight) {
            field = fontWeight
        }
    
    public var textLines: TextLines? = null
        public get() {
            checkInit()
            return field
        }
        public set(textLines) {
            field = textLines
        }
    
    public var fontStyle: FontStyle? = null
        public get() {
            checkInit()
            return field
        }
        public set(fontStyle) {
            field = fontStyle
        }
    
    /**
     * Like the other border setters, assigning borderColor, even to null, raises hasBackground.
     */
    public var borderColor: BorderColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            hasBackground = true
            field = value
        }
    
    public var maxWidth: MaxWidth? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var minWidth: MinWidth? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * Does not raise hasBackground, although assigning backgroundShadow does.
     */
    public var shadowPadding: ShadowPadding? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var color: Color? = null
        public get(){
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    public var width: Width? = null
        public get() {
            checkInit()
            return field
        }
        public set(width) {
            field = width
        }
    
    public var height: Height? = null
        public get() {
            checkInit()
            return field
        }
        public set(height) {
            field = height
        }
    
    public var align: Align? = null
        public get() {
            checkInit()
            return field
        }
        public set(align) {
            field = align
        }
    
    public var videoScaleType: VideoScaleType? = null
        public get() {
            checkInit()
            return field
        }
        public set(videoScaleType) {
            field = videoScaleType
        }
    
    
    public var fontFamily: FontFamily? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    
    /**
     * Defaults to LEVEL_0 and changes only through the three-argument constructor; its getter does
     * not call checkInit.
     */
    public var fontLevel: LevelManager.Level = LevelManager.Level.LEVEL_0
        private set
    
    public var fontColor: FontColor? = null
        public get() {
            checkInit()
            return field
        }
        public set(value) {
            field = value
        }
    
    /**
     * Null unless a constructor that takes a theme name supplies one; it feeds isFixedTheme.
     */
    public var themeName: String? = null
        private set
    
    /**
     * Every secondary constructor leads here through this(name), so name is set before any theme
     * or level is stored.
     */
    public constructor(name: String) : this() {
        this.name = name
    }
    
    /**
     * After delegation name is already set; this one only adds themeName, which may be null and
     * then leaves isFixedTheme false.
     */
    public constructor(name: String, themeName: String?) : this(name) {
        this.themeName = themeName
        this.name = name
    }
    
    /**
     * The only way to give fontLevel a value other than LEVEL_0.
     */
    public constructor(
        name: String,
        themeName: String?,
        fontLevel: LevelManager.Level,
    ) : this(name) {
        this.themeName = themeName
        this.name = name
        this.fontLevel = fontLevel
    }
    
    public companion object {
        /**
         * A const in the companion compiles to a static field of StyleSet, where Java
         * serialization looks for serialVersionUID.
         */
        private const val serialVersionUID = 1L
    }
    
    @Throws(CloneNotSupportedException::class)
    public fun clone(cssName: String): StyleSet {
        // The copy shares every style object and the context with the original and copies changeId
        // and both flags; only its name is replaced, so renaming it leaves the original's name
        // unchanged.
        return clone().also {
            it.name = cssName
        }
    }
    
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): StyleSet {
        // Object.clone copies each field without copying the referenced objects; StyleSet
        // implements Cloneable, so that call does not throw here.
        return (super.clone() as StyleSet)
    }
    
    /**
     * 判断当前样式集是否需要绘制背景
     */
    public fun hasBackground(): Boolean {
        // Tells whether a marking setter has ever run, not whether any value is non-null: after
        // borderColor = null this still returns true.
        return hasBackground
    }
    
    /**
     * Kept as a private field with explicit get and set functions instead of a public property;
     * styleSetMap still finds it when its declared type is an AbsStyle subtype.
     */
    private var flexWrapStyle: FlexWrap? = null
    
    public fun getFlexWrapStyle(): FlexWrap? {
        // Guarded like the property getters.
        checkInit()
        return flexWrapStyle
    }
    
    public fun setFlexWrapStyle(flexWrapStyle: FlexWrap?) {
        // Stores only: it neither stamps changeId nor raises hasBackground.
        this.flexWrapStyle = flexWrapStyle
    }
    
    
}
