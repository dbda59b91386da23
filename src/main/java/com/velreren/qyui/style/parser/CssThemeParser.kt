/*
 * Builds a StyleTheme from JSON text in one pass. The named colour sets become StyleProviders
 * behind a NamedStyleRegistry. Each css class becomes a StyleSet, whose properties apply converts
 * one by one into typed style objects. A value starting with "$" is swapped for the default set's
 * colour before it is converted, and any conversion failure stops the parse with a
 * CssParserException naming the class and property. Last, the base classes are stored in the theme
 * once per font level, each level taking its own suffixed set or the nearest one up its parent
 * chain.
 */
package com.velreren.qyui.style.parser

import android.graphics.Color
import android.widget.ImageView
import com.velreren.qyui.res.ResParser
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.level.LevelManager
import com.velreren.qyui.style.model.*
import com.velreren.qyui.style.provider.NamedStyleRegistry
import com.velreren.qyui.style.provider.StyleProvider
import com.velreren.qyui.style.theme.StyleCacheKey
import com.velreren.qyui.style.theme.StyleTheme
import com.velreren.qyui.style.unit.Alignment
import com.velreren.qyui.style.unit.SizeValue
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.style.unit.Spacing
import org.json.JSONObject

/**
 * Reads a theme (JSON): its name and version, its named style sets ("styles": name to
 * {key: colour}, the first or "default_style" being current) and its css classes ("css": class to
 * {property: value}). A css value "$key" stands for that colour of the default style set. A class
 * "name_l" / "name_xl" / "name_xxl" is the class "name" at the larger font levels.
 */
class CssThemeParser : ResParser<StyleTheme> {

    override fun parse(name: String, data: String): StyleTheme {
        val json = JSONObject(data)
        val theme = StyleTheme()
        // Fields missing from the JSON fall back to the resource name and to version "0".
        theme.name = json.optString("name", name)
        theme.version = json.optString("version", "0")

        // Insertion order is kept, so when "default_style" is absent the first set read becomes
        // current.
        val providers = LinkedHashMap<String, StyleProvider>()
        json.optJSONObject("styles")?.let { styles ->
            styles.keys().forEach { styleName ->
                val provider = StyleProvider(styleName)
                val colours = styles.getJSONObject(styleName)
                colours.keys().forEach { key ->
                    val text = colours.getString(key)
                    // Each colour is parsed once here; unlike a css value, a bad colour escapes as
                    // Color.parseColor's IllegalArgumentException, with no class context.
                    provider.putStyle(key, IntegerStyle().set(key, text, parseColor(text)))
                }
                providers[styleName] = provider
            }
        }
        // With no "default_style" and no sets, the name is "default". A name that matches no set
        // leaves defaults null, so "$" references stay as written and then fail to parse.
        val defaultName = json.optString("default_style", providers.keys.firstOrNull() ?: "default")
        theme.styleProviderManager = NamedStyleRegistry(providers, defaultName)
        val defaults = providers[defaultName]

        val css = json.optJSONObject("css") ?: JSONObject()
        val sets = HashMap<String, StyleSet>()
        css.keys().forEach { cls ->
            val props = css.getJSONObject(cls)
            val set = StyleSet(cls, null)
            props.keys().forEach { prop ->
                var value = props.get(prop).toString().trim()
                if (value.startsWith("$")) {
                    // The whole value, dollar sign included, is the lookup key. A colour that is
                    // found is written back as eight hex digits: 0xFF2196F3 becomes "#FF2196F3",
                    // which Color.parseColor reads as the same ARGB int.
                    value = (defaults?.getStyle(value, false) as? IntegerStyle)?.let { "#%08X".format(it.attribute) } ?: value
                }
                try {
                    // A RuntimeException from apply (a bad number, an unknown enum or an unknown
                    // property) is wrapped with the class and property, so the failing declaration
                    // can be found. The first failure ends the whole parse.
                    apply(set, prop, value)
                } catch (e: RuntimeException) {
                    throw CssParserException("$cls { $prop: $value }", e).also {
                        it.cssParserInfo = CssParserInfo(set, theme, cls, mapOf(prop to value))
                    }
                }
            }
            sets[cls] = set
        }
        // every level gets its own variant of a class, or the nearest smaller level's one
        sets.keys.filter { cls -> LevelManager.Level.values().none { it.suffix.isNotEmpty() && cls.endsWith(it.suffix) } }.forEach { cls ->
            LevelManager.Level.values().forEach { level ->
                var l: LevelManager.Level? = level
                var set: StyleSet? = null
                // Walks up the level's parent chain until a set exists. A level with an empty
                // suffix finds the base class itself, and if nothing on the chain exists, no key
                // is stored for that level.
                while (l != null && set == null) {
                    set = sets[cls + l.suffix]
                    l = l.parent
                }
                set?.let { theme.putStyle(StyleCacheKey.buildKey(cls, null, level, null), it) }
            }
        }
        return theme
    }

    /**
     * Fills a style with its property name, css text and parsed value and returns it typed, so
     * each apply branch is one assignment.
     */
    private fun <T, S : AbsStyle<T>> style(style: S, prop: String, css: String, value: T): S {
        style.set(prop, css, value)
        return style
    }

    /**
     * Maps one property to its StyleSet field and value type. Colours go through Color.parseColor,
     * and angles have "deg" stripped, so "45deg" gives 45. font-weight "bold" is 700, "normal" is
     * 400, and anything else must be a number. image-scale-type "center-crop" becomes CENTER_CROP.
     * Shadows become three sizes followed by plain floats, as in "2px 4px 8px 0.5". Any property
     * not listed throws.
     */
    private fun apply(set: StyleSet, prop: String, v: String) {
        when (prop) {
            "color" -> set.color = style(IntegerStyle(), prop, v, parseColor(v))
            "font-color" -> set.fontColor = style(IntegerStyle(), prop, v, parseColor(v))
            "pressed-color" -> set.pressedColor = style(IntegerStyle(), prop, v, parseColor(v))
            "selected-color" -> set.selectedColor = style(IntegerStyle(), prop, v, parseColor(v))
            "background-color" -> set.backgroundColor = style(IntegerStyle(), prop, v, parseColor(v))
            "background-pressed-color" -> set.backgroundPressedColor = style(IntegerStyle(), prop, v, parseColor(v))
            "background-pressed-ripple-color" -> set.backgroundPressedRippleColor = style(IntegerStyle(), prop, v, parseColor(v))
            "background-selected-color" -> set.backgroundSelectedColor = style(IntegerStyle(), prop, v, parseColor(v))
            "border-color" -> set.borderColor = style(IntegerStyle(), prop, v, parseColor(v))
            "border-start-color" -> set.borderStartColor = style(IntegerStyle(), prop, v, parseColor(v))
            "border-end-color" -> set.borderEndColor = style(IntegerStyle(), prop, v, parseColor(v))
            "press-border-color" -> set.pressBorderColor = style(IntegerStyle(), prop, v, parseColor(v))
            "start-color" -> set.startColor = style(IntegerStyle(), prop, v, parseColor(v))
            "end-color" -> set.endColor = style(IntegerStyle(), prop, v, parseColor(v))
            "gradient-angle" -> set.gradientAngle = style(IntegerStyle(), prop, v, v.removeSuffix("deg").trim().toInt())
            "border-gradient-angle" -> set.borderGradientAngle = style(IntegerStyle(), prop, v, v.removeSuffix("deg").trim().toInt())
            "border-width" -> set.borderWidth = style(WidthStyle(), prop, v, Sizing.parse(v).getSize())
            "press-border-width" -> set.pressBorderWidth = style(WidthStyle(), prop, v, Sizing.parse(v).getSize())
            "border-radius" -> set.borderRadius = style(RadiusStyle(), prop, v, radius(v))
            "press-border-radius" -> set.pressBorderRadius = style(RadiusStyle(), prop, v, radius(v))
            "background-gradient" -> set.backgroundGradient = style(TextStyle(), prop, v, sizeValue(v))
            "text-gradient" -> set.textGradient = style(HintStyle(), prop, v, sizeValue(v))
            "background-shadow" -> set.backgroundShadow = style(DimensionStyle(), prop, v,
                v.split(Regex("\\s+")).mapIndexed { i, s -> if (i < 3) Sizing.parse(s).getSize() else s.toFloat() }.toFloatArray())
            "shadow-padding" -> set.shadowPadding = style(SpacingStyle(), prop, v, Spacing.parse(v))
            "padding" -> set.padding = style(SpacingStyle(), prop, v, Spacing.parse(v))
            "margin" -> set.margin = style(PositionStyle(), prop, v, Spacing.parse(v))
            "touch-padding" -> set.touchPadding = style(FrameStyle(), prop, v, Spacing.parse(v))
            "width" -> set.width = style(DelayStyle(), prop, v, Sizing.parse(v))
            "height" -> set.height = style(TintStyle(), prop, v, Sizing.parse(v))
            "min-width" -> set.minWidth = style(SeparatorStyle(), prop, v, Sizing.parse(v))
            "max-width" -> set.maxWidth = style(AlignStyle(), prop, v, Sizing.parse(v))
            "align" -> set.align = style(ShapeStyle(), prop, v, alignment(v))
            "inner-align" -> set.innerAlign = style(ShapeStyle(), prop, v, alignment(v))
            "text-align" -> set.textAlign = style(ShapeStyle(), prop, v, alignment(v))
            "font-size" -> set.fontSize = style(SubtitleStyle(), prop, v, Sizing.parse(v))
            "font-family" -> set.fontFamily = style(TitleStyle(), prop, v, v)
            "font-weight" -> set.fontWeight = style(WeightStyle(), prop, v, when (v) {
                "bold" -> 700
                "normal" -> 400
                else -> v.toInt()
            })
            "font-style" -> set.fontStyle = style(FontStyle(), prop, v, if (v == "italic") 1 else 0)
            "text-max-lines" -> set.textMaxLines = style(RightStyle(), prop, v, v.toInt())
            "text-lines" -> set.textLines = style(BottomStyle(), prop, v, v.toInt())
            "line-space" -> set.textLineSpace = style(ShadowStyle(), prop, v, Sizing.parse(v))
            "text-shadow" -> set.textShadow = style(DimensionStyle(), prop, v,
                v.split(Regex("\\s+")).mapIndexed { i, s -> if (i < 3) Sizing.parse(s).getSize() else s.toFloat() }.toFloatArray())
            "text-decoration" -> set.textDecoration = style(OverlayStyle(), prop, v, v)
            "include-font-padding" -> set.includeFontPadding = style(DurationStyle(), prop, v, if (v == "true" || v == "1") 1 else 0)
            "image-scale-type" -> set.imageScaleType = style(ScaleTypeStyle(), prop, v, ImageView.ScaleType.valueOf(v.uppercase().replace('-', '_')))
            "press-alpha" -> set.pressAlpha = style(AlphaStyle(), prop, v, v.toFloat())
            else -> throw IllegalArgumentException("unknown property $prop")
        }
    }

    private fun radius(v: String): Any {
        val parts = v.split(Regex("\\s+")).map { Sizing.parse(it).getSize() }
        // One size stays a single Float. More sizes fill eight x,y values by corner, repeating the
        // last one: "4px 8px" gives a a b b b b b b, and four sizes give each corner its own.
        return if (parts.size == 1) parts[0] else FloatArray(8) { parts[(it / 2).coerceAtMost(parts.size - 1)] }
    }

    /** "colour colour ... [angle]" into SizeValue's layout: the angle (0 when absent), then the colours. */
    private fun sizeValue(v: String): SizeValue {
        val parts = v.split(Regex("\\s+"))
        // A last part that is a bare integer or ends in "deg" counts as the angle. "#FF0000
        // #0000FF 90deg" gives [90, red, blue], and without the angle it gives [0, red, blue].
        // ShadowGradientDrawable.setValues reads the colours from index 1 of this layout.
        val angle = parts.last().removeSuffix("deg").toIntOrNull()
        val colours = (if (angle != null) parts.dropLast(1) else parts).map { parseColor(it) }
        return SizeValue().also { it.values = (listOf(angle ?: 0) + colours).toIntArray() }
    }

    /**
     * The upper-cased value must name an Alignment constant, otherwise valueOf throws and the
     * parse fails.
     */
    private fun alignment(v: String): Alignment = Alignment.valueOf(v.uppercase())

    /**
     * The explicit android.graphics.Color import wins over the Color alias pulled in by the model
     * star import.
     */
    private fun parseColor(v: String): Int = Color.parseColor(v)
}
