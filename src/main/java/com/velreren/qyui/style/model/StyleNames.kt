/*
 * Gives each CSS property a Kotlin name for the existing style class that holds its value. Aliases
 * make no new types, so every alias of one class is the same type to the compiler. A value of one
 * alias can therefore be assigned wherever another alias of that class is expected.
 */
package com.velreren.qyui.style.model

// The CSS property names that StyleSet and the renderers use, each one an existing *Style class
// whose value type the renderers read.

// colours (ARGB ints)
typealias BackgroundColor = IntegerStyle
typealias BackgroundPressedColor = IntegerStyle
typealias BackgroundPressedRippleColor = IntegerStyle
typealias BackgroundSelectedColor = IntegerStyle
typealias BorderColor = IntegerStyle
typealias BorderStartColor = IntegerStyle
typealias BorderEndColor = IntegerStyle
typealias PressBorderColor = IntegerStyle
typealias StartColor = IntegerStyle
typealias EndColor = IntegerStyle
typealias Color = IntegerStyle
typealias FontColor = IntegerStyle
typealias PressedColor = IntegerStyle
typealias SelectedColor = IntegerStyle
/**
 * Holds whole degrees, and the parser reads "45deg" as 45.
 */
typealias GradientAngle = IntegerStyle
typealias BorderGradientAngle = IntegerStyle

// border, radius, gradient and shadow of the background
typealias BorderWidth = WidthStyle
typealias PressBorderWidth = WidthStyle
typealias BorderRadius = RadiusStyle
typealias PressBorderRadius = RadiusStyle
typealias BorderLine = BorderStyle
/**
 * The parser fills it with a SizeValue: the angle first, then the colours.
 */
typealias BackgroundGradient = TextStyle
/**
 * Shares DimensionStyle with TextShadow; both get a float array of three parsed sizes followed by
 * plain numbers.
 */
typealias BackgroundShadow = DimensionStyle
typealias ShadowPadding = SpacingStyle
typealias GradientCenterX = GapStyle
typealias GradientCenterY = GapStyle
typealias PressAlpha = AlphaStyle

// box
typealias Width = DelayStyle
typealias Height = TintStyle
typealias MinWidth = SeparatorStyle
typealias MaxWidth = AlignStyle
typealias Margin = PositionStyle
typealias Padding = SpacingStyle
typealias TouchPadding = FrameStyle
typealias Align = ShapeStyle
typealias InnerAlignStyle = ShapeStyle
/**
 * Resolves through InnerAlignStyle to ShapeStyle, the same type as Align and TextAlign.
 */
typealias InnerAlign = InnerAlignStyle
typealias TextAlignStyle = ShapeStyle
typealias TextAlign = TextAlignStyle

// text
typealias FontSize = SubtitleStyle
typealias FontFamily = TitleStyle
typealias FontWeight = WeightStyle
typealias TextMaxLines = RightStyle
typealias TextLines = BottomStyle
typealias TextLineSpace = ShadowStyle
typealias TextDecoration = OverlayStyle
typealias IncludeFontPadding = DurationStyle
typealias TextShadow = DimensionStyle
typealias TextGradient = HintStyle

// images
typealias ImageScaleType = ScaleTypeStyle
typealias VideoScaleType = ScaleTypeStyle

// flex box (Yoga)
typealias FlexDirection = FlexDirectionStyle
typealias FlexAlignItem = ClipStyle
typealias FlexAlignSelf = FillStyle
typealias FlexAlignContent = StrokeStyle
typealias FlexJustifyContent = JustifyStyle
typealias FlexWrap = WrapStyle
typealias FlexOverFlow = OverflowStyle
typealias FlexDisplay = AspectRatioStyle
typealias FlexPositionType = MaxHeightStyle
typealias FlexAspectRatio = MinHeightStyle
/**
 * Shares GapStyle with GradientCenterX and GradientCenterY.
 */
typealias FlexGrow = GapStyle
typealias FlexShrink = ShrinkStyle
typealias FlexOrder = ZIndexStyle
/**
 * Same type as BorderLine, since both are BorderStyle.
 */
typealias FlexBasis = BorderStyle
typealias FlexMaxHeight = HeightStyle
typealias FlexMinHeight = EmphasisStyle
/**
 * All four position edges share LeftStyle.
 */
typealias FlexPositionTop = LeftStyle
typealias FlexPositionBottom = LeftStyle
typealias FlexPositionLeft = LeftStyle
typealias FlexPositionRight = LeftStyle
