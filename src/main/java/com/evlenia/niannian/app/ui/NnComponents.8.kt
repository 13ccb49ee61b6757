package com.evlenia.niannian.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnElevation
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnType

/** 统一输入框。corner 用 [nnRadius.sm]。 */
@Composable
fun NnTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    textStyle: TextStyle = nnType.body,
    color: Color = Color.Unspecified,
    singleLine: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    val c = NnTheme.colors
    // Remembered and passed to BasicTextField so the focus state read below follows this field
    // across recompositions; a fresh source each time would lose the focus border.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(nnRadius.sm)
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = textStyle.copy(color = c.ink1),
        singleLine = singleLine,
        maxLines = maxLines,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(c.ink1),
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            // Framed box; the border strengthens on focus and the placeholder shows while empty.
            Box(
                modifier = Modifier
                    .background(c.sheet, shape)
                    .border(NnLine.border, if (focused) c.lineStrong else c.lineBorder, shape),
            ) {
                // The placeholder sits under innerTextField in the same Box, so the cursor draws
                // over it, and it disappears on the first character. Text that only passes through
                // visualTransformation still counts as empty.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = textStyle,
                        color = if (color != Color.Unspecified) color else c.ink3,
                    )
                }
                innerTextField()
            }
        }
    )
}

/** 通用卡片语义：[NnElevation.e2] + [NnComponent.Composer] shape + sheet + 描边。 */
@Composable
fun Modifier.nnComposerCard(emphasized: Boolean): Modifier {
    val c = NnTheme.colors
    val shape = RoundedCornerShape(NnComponent.Composer.radius)
    // Dark theme drops the shadow entirely; in light theme the shadow is tinted from ink1 using
    // the e2 alpha values.
    return this
        .then(if (NnTheme.isDark) Modifier else Modifier.shadow(NnElevation.e2.elevation, shape, ambientColor = c.ink1.copy(alpha = NnElevation.e2.ambientAlpha), spotColor = c.ink1.copy(alpha = NnElevation.e2.spotAlpha)))
        .background(c.sheet, shape)
        .border(NnLine.border, if (emphasized) c.lineStrong else c.lineBorder, shape)
}

/** 圆形提交按钮。 */
@Composable
fun NnSubmitButton(
    enabled: Boolean,
    sending: Boolean,
    onClick: () -> Unit,
    contentDescription: String,
) {
    val c = NnTheme.colors
    // Stays highlighted while [sending], but is not clickable then.
    val active = enabled || sending
    // The clip comes before clickable, so the ripple stays inside the circle. Clicks are disabled
    // while sending, which blocks a second submit until sending clears.
    Box(
        modifier = Modifier
            .size(NnComponent.Composer.sendSize)
            .clip(CircleShape)
            .background(if (active) c.ink1 else c.sunken)
            .clickable(enabled = enabled && !sending, onClick = onClick)
            .semantics {
                role = Role.Button
                // The Box carries the spoken label for the whole button, so the arrow icon below
                // has no description of its own and is not read twice.
                this.contentDescription = contentDescription
            },
        contentAlignment = Alignment.Center,
    ) {
        // While sending, the pulsing dot replaces the arrow and the background stays ink1.
        if (sending) {
            PulsingDot(
                color = c.canvas,
                size = NnComponent.Answer.dot
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_arrow_up),
                contentDescription = null,
                modifier = Modifier.size(nnSize.iconMd),
                tint = if (active) c.canvas else c.ink3,
            )
        }
    }
}
