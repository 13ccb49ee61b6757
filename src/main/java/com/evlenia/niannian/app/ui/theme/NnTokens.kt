package com.evlenia.niannian.app.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// ---------- color sets ----------

val lightNnColors = NnColors(
    Color(0xFFF5F3EF),
    Color(0xFFFFFFFF),
    Color(0xFFEBE7E0),
    Color(0xFFFFFFFF),
    Color(0xFF17151C),
    Color(0xFF48464A),
    Color(0xFF636164),
    Color(0xFF9C9A9B),
    Color(0x0D17151C),
    Color(0x1717151C),
    Color(0x1F17151C),
    Color(0x3317151C),
    Color(0x8017151C),
    Color(0x6617151C),
    Color(0xFF7368D4),
    Color(0xFFFFFFFF),
    Color(0xFFB6322D),
    Color(0xFFB6322D),
    Color(0xFFFFFFFF),
    Color(0xFFFFEDEB),
    Color(0xFF8D5D1C),
    Color(0xFFF4B93C),
    Color(0xFF17151C),
    Color(0xFFFEF2D9),
    Color(0xFF1E7546),
    Color(0xFF1E7546),
    Color(0xFFFFFFFF),
    Color(0xFFE3F8E9),
    Color(0xFF26222B),
)

/**
 * Arguments are positional and must follow the NnColors parameter order used by lightNnColors.
 * Every parameter is a Color, so a swapped pair still compiles. Colors are 0xAARRGGBB, so
 * 0x1AEDEAE4 is EDEAE4 at 0x1A/0xFF, about 10% opacity.
 */
val darkNnColors = NnColors(
    Color(0xFF1B1916),
    Color(0xFF25221F),
    Color(0xFF12100E),
    Color(0xFF302D29),
    Color(0xFFEDEAE4),
    Color(0xFFC3C0BB),
    Color(0xFFA6A39E),
    Color(0xFF6F6D69),
    Color(0x0FEDEAE4),
    Color(0x1AEDEAE4),
    Color(0x1AEDEAE4),
    Color(0x29EDEAE4),
    Color(0x6BEDEAE4),
    Color(0x99000000),
    Color(0xFF9A8EF0),
    Color(0xFF17151C),
    Color(0xFFF6857A),
    Color(0xFFC44039),
    Color(0xFFFFFFFF),
    Color(0xFF47211D),
    Color(0xFFEDBB64),
    Color(0xFFEDBB64),
    Color(0xFF17151C),
    Color(0xFF3E2D10),
    Color(0xFF7BCC98),
    Color(0xFF7BCC98),
    Color(0xFF17151C),
    Color(0xFF1D3A28),
    Color(0xFF26222B),
)

/**
 * Type scale. Numeric styles use tabular figures ("tnum").
 */
private val NnLineHeightStyle = LineHeightStyle(
    alignment = LineHeightStyle.Alignment.Center,
    trim = LineHeightStyle.Trim.None,
)

/**
 * Each style is (font size sp, line height sp, weight). For example, reading and body are both
 * 16sp and differ only in line height, 28 versus 24. The number styles set "tnum" so every digit
 * has the same advance width, which keeps figures aligned when values change. code gets
 * fixed-width glyphs from the monospace family instead.
 */
val nnType = NnTypeScale(
    display = nnTextStyle(28, 36, FontWeight.SemiBold),
    titlePage = nnTextStyle(22, 30, FontWeight.SemiBold),
    titleSection = nnTextStyle(18, 26, FontWeight.SemiBold),
    titleCard = nnTextStyle(16, 24, FontWeight.SemiBold),
    reading = nnTextStyle(16, 28, FontWeight.Normal),
    body = nnTextStyle(16, 24, FontWeight.Normal),
    bodySm = nnTextStyle(14, 22, FontWeight.Normal),
    label = nnTextStyle(12, 16, FontWeight.SemiBold),
    caption = nnTextStyle(12, 16, FontWeight.Normal),
    button = nnTextStyle(15, 20, FontWeight.SemiBold),
    numeralXl = nnTextStyle(40, 48, FontWeight.Normal, fontFeatureSettings = "tnum"),
    numeralLg = nnTextStyle(28, 36, FontWeight.Normal, fontFeatureSettings = "tnum"),
    code = nnTextStyle(13, 20, FontWeight.Normal, fontFamily = FontFamily.Monospace),
)

/**
 * Whole-sp sizes are converted to Float and passed to absTextStyle, so every token shares the same
 * settings: font padding off, letter spacing 0, and centered line height with Trim.None. With
 * padding off, the line height alone sets each line's height. A 16sp font in a 24sp line gets the
 * extra 8sp split evenly above and below.
 */
fun nnTextStyle(
    fontSize: Int,
    lineHeight: Int,
    fontWeight: FontWeight,
    fontFamily: FontFamily = FontFamily.Default,
    fontFeatureSettings: String? = null,
): TextStyle = absTextStyle(fontSize.toFloat(), lineHeight.toFloat(), fontWeight, fontFamily, fontFeatureSettings)

/** Text style in sp with no font padding and centered line height. */
fun absTextStyle(
    fontSize: Float,
    lineHeight: Float,
    fontWeight: FontWeight,
    fontFamily: FontFamily = FontFamily.Default,
    fontFeatureSettings: String? = null,
): TextStyle = TextStyle(
    fontSize = fontSize.sp,
    fontWeight = fontWeight,
    fontFamily = fontFamily,
    fontFeatureSettings = fontFeatureSettings,
    letterSpacing = 0.0.em,
    lineHeight = lineHeight.sp,
    platformStyle = PlatformTextStyle(includeFontPadding = false),
    lineHeightStyle = NnLineHeightStyle,
)

// ---------- spacing ----------

val nnSpace = NnSpaceSet(
    s0 = 0.dp, s1 = 2.dp, s2 = 4.dp, s3 = 6.dp, s4 = 8.dp,
    s6 = 12.dp, s8 = 16.dp, s10 = 20.dp,
    s12 = 24.dp, s16 = 32.dp, s20 = 40.dp, s24 = 48.dp, s32 = 64.dp,
    tight = 4.dp, inline = 6.dp, related = 8.dp,
    group = 12.dp, block = 16.dp, section = 24.dp,
    insetCard = 16.dp, insetPage = 16.dp,
)

// ---------- radius ----------

val nnRadius = NnRadiusSet(
    xs = 4.dp, sm = 8.dp, md = 12.dp, lg = 16.dp,
    full = 999.dp,
)

// ---------- size ----------

val nnSize = NnSizeSet(
    targetMin = 48.dp,
    controlSm = 32.dp,
    controlMd = 40.dp,
    controlLg = 48.dp,
    iconSm = 16.dp,
    iconMd = 20.dp,
    iconLg = 24.dp,
    rowSingle = 48.dp,
    rowDouble = 64.dp,
)

// ---------- motion ----------

val nnMotion = NnMotionSet(
    100,
    160,
    240,
    360,
    1200,
    1200,
    1000,
    110,
    340,
    900,
    520,
    720,
    160,
    110,
    220,
    1200,
    220,
    CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f),
    CubicBezierEasing(0.16f, 1.0f, 0.3f, 1.0f),
    CubicBezierEasing(0.4f, 0.0f, 1.0f, 1.0f),
)
