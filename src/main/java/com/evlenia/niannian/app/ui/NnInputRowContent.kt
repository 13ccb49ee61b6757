/*
 * Supplies decoration content for a composer input row. The inner text field is aligned to the
 * start and vertically centred, with a one-line placeholder behind it while the value is empty.
 */
package com.evlenia.niannian.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.nnType

internal val NnInputRowContent: @Composable (String, Color, String, NnColors, @Composable () -> Unit) -> Unit =
        { value, placeholderColor, placeholder, palette, inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // The placeholder uses the composer input size and line height. Its colour falls
                // back to palette.ink3 when the caller passes Color.Unspecified.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = nnType.body.copy(
                            fontSize = NnComponent.Composer.inputSize,
                            lineHeight = NnComponent.Composer.inputLineHeight,
                        ),
                        color = if (placeholderColor == Color.Unspecified) palette.ink3 else placeholderColor,
                        maxLines = 1,
                    )
                }
                // Called last so the editable field draws over the placeholder and is present even
                // when empty.
                inner()
            }
        }
