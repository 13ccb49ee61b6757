/*
 * Supplies decoration content for a bordered text field. It draws a full-width box at least the
 * large control height, painted in the sheet colour with the given shape. The border colour
 * switches from lineBorder to lineStrong while the focus state is true. The placeholder and the
 * inner field stack inside it, aligned to the start.
 */
package com.evlenia.niannian.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace

/**
 * Focus arrives as a State and is read inside the lambda, so a focus change recomposes this
 * content and swaps the border colour.
 */
internal val NnTextFieldContent:
    @Composable (String, Color, String, NnColors, RoundedCornerShape, State<Boolean>, TextStyle, @Composable () -> Unit) -> Unit =
        { value, placeholderColor, placeholder, palette, shape, focused, textStyle, inner ->
            val focusedState = focused.value
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = nnSize.controlLg)
                    .background(palette.sheet, shape)
                    .border(
                        NnLine.border,
                        if (focusedState) palette.lineStrong else palette.lineBorder,
                        shape,
                    )
                    .padding(horizontal = nnSpace.group, vertical = nnSpace.group),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder uses the caller's textStyle so it matches typed text, and
                // Color.Unspecified falls back to palette.ink3.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = textStyle,
                        color = if (placeholderColor == Color.Unspecified) palette.ink3 else placeholderColor,
                        maxLines = 1,
                    )
                }
                // Drawn last so the editable text sits above the placeholder.
                inner()
            }
        }
