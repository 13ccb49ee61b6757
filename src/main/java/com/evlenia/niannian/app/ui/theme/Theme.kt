/*
 * Builds the app's Compose theme from its own design tokens. It picks a light or dark token set
 * and publishes it through two composition locals. Material 3 then receives a color scheme, shapes
 * and typography derived from those same tokens. Custom components and stock Material components
 * therefore draw from one palette.
 */
package com.evlenia.niannian.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Code read outside AiChatTheme gets the light tokens as the default. Because this is a static
 * local, a new value recomposes the whole provided subtree instead of tracking individual readers.
 */
val LocalNnColors = staticCompositionLocalOf { lightNnColors }
/**
 * Tells descendants whether the dark palette is active, since the color set alone does not say so.
 * Outside the theme it reads false.
 */
val LocalNnDark = staticCompositionLocalOf { false }

/**
 * Several Material roles share one style: headlineLarge and headlineMedium both use titlePage,
 * bodyLarge and bodyMedium both use body, and labelMedium and labelSmall both use label. Roles not
 * listed keep Material's defaults.
 */
private val NnMaterialTypography =
    androidx.compose.material3.Typography(
        displayLarge = nnType.display,
        headlineLarge = nnType.titlePage,
        headlineMedium = nnType.titlePage,
        headlineSmall = nnType.titleSection,
        titleLarge = nnType.titleSection,
        titleMedium = nnType.titleCard,
        bodyLarge = nnType.body,
        bodyMedium = nnType.body,
        bodySmall = nnType.bodySm,
        labelLarge = nnType.button,
        labelMedium = nnType.label,
        labelSmall = nnType.label,
    )

/**
 * extraLarge reuses nnRadius.lg, so the large and extraLarge shapes have the same corner radius.
 */
private val NnMaterialShapes =
    androidx.compose.material3.Shapes(
        extraSmall = RoundedCornerShape(nnRadius.xs),
        small = RoundedCornerShape(nnRadius.sm),
        medium = RoundedCornerShape(nnRadius.md),
        large = RoundedCornerShape(nnRadius.lg),
        extraLarge = RoundedCornerShape(nnRadius.lg),
    )

// Maps the app's color tokens onto the Material 3 color roles.
private fun NnColors.toMaterialScheme(dark: Boolean): ColorScheme =
    if (dark) {
        // Both branches pass identical token mappings, so edit them together. They differ only
        // through the token values passed in and the builder's own defaults for roles not set
        // here.
        darkColorScheme(
            primary = ink1,
            onPrimary = canvas,
            primaryContainer = sunken,
            onPrimaryContainer = ink1,
            secondary = ink2,
            onSecondary = canvas,
            secondaryContainer = sunken,
            onSecondaryContainer = ink1,
            tertiary = ink2,
            onTertiary = canvas,
            tertiaryContainer = sunken,
            onTertiaryContainer = ink1,
            background = canvas,
            onBackground = ink1,
            surface = canvas,
            onSurface = ink1,
            surfaceVariant = sunken,
            onSurfaceVariant = ink3,
            inverseSurface = ink1,
            inverseOnSurface = canvas,
            error = dangerFill,
            onError = onDanger,
            errorContainer = dangerSoft,
            onErrorContainer = dangerFg,
            outline = lineStrong,
            outlineVariant = lineDivider,
            scrim = scrim,
            surfaceBright = sheet,
            surfaceContainer = sheet,
            surfaceContainerHigh = raised,
            surfaceContainerHighest = raised,
            surfaceContainerLow = sheet,
            surfaceContainerLowest = sheet,
            surfaceDim = sunken,
        )
    } else {
        // Roles not named here take lightColorScheme defaults rather than values derived from the
        // tokens.
        lightColorScheme(
            primary = ink1,
            onPrimary = canvas,
            primaryContainer = sunken,
            onPrimaryContainer = ink1,
            secondary = ink2,
            onSecondary = canvas,
            secondaryContainer = sunken,
            onSecondaryContainer = ink1,
            tertiary = ink2,
            onTertiary = canvas,
            tertiaryContainer = sunken,
            onTertiaryContainer = ink1,
            background = canvas,
            onBackground = ink1,
            surface = canvas,
            onSurface = ink1,
            surfaceVariant = sunken,
            onSurfaceVariant = ink3,
            inverseSurface = ink1,
            inverseOnSurface = canvas,
            error = dangerFill,
            onError = onDanger,
            errorContainer = dangerSoft,
            onErrorContainer = dangerFg,
            outline = lineStrong,
            outlineVariant = lineDivider,
            scrim = scrim,
            surfaceBright = sheet,
            surfaceContainer = sheet,
            surfaceContainerHigh = raised,
            surfaceContainerHighest = raised,
            surfaceContainerLow = sheet,
            surfaceContainerLowest = sheet,
            surfaceDim = sunken,
        )
    }

/**
 * darkTheme follows the system setting unless the caller forces a value.
 */
@Composable
fun AiChatTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colors = if (darkTheme) darkNnColors else lightNnColors
    // The locals wrap MaterialTheme, so content sees LocalNnColors and MaterialTheme.colorScheme
    // built from the same token set.
    CompositionLocalProvider(LocalNnColors provides colors, LocalNnDark provides darkTheme) {
        // The Material scheme is rebuilt from the tokens each time AiChatTheme recomposes; it is
        // not remembered.
        MaterialTheme(
            colorScheme = colors.toMaterialScheme(darkTheme),
            shapes = NnMaterialShapes,
            typography = NnMaterialTypography,
            content = content,
        )
    }
}
