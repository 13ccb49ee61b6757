package com.evlenia.niannian.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun NnIconButton(
    onClick: () -> Unit,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = nnSize.controlMd,
    containerColor: Color = Color.Transparent,
    content: @Composable BoxScope.() -> Unit,
) {
    // One source feeds both the press scale and clickable, so the shrink follows exactly the
    // presses that trigger the click and its indication.
    val pressSource = remember { MutableInteractionSource() }
    // nnPressScale comes first in the chain, so the scale covers the clipped background and
    // content together.
    Box(
        modifier = modifier
            .nnPressScale(pressSource)
            .size(size)
            .clip(RoundedCornerShape(NnComponent.Button.radius))
            .background(containerColor)
            .clickable(
                interactionSource = pressSource,
                indication = LocalIndication.current,
                enabled = enabled,
                onClick = onClick,
            )
            .semantics {
                role = Role.Button
                // A null description adds nothing, rather than an empty label.
                contentDescription?.let {
                    this.contentDescription = it
                }
            },
        contentAlignment = Alignment.Center,
        content = content,
    )
}

/** 按压时轻微缩小的反馈效果。 */
@Composable
private fun Modifier.nnPressScale(source: MutableInteractionSource): Modifier {
    // pressed is true only while a press is held, so the button springs back on release or cancel.
    val pressed by source.collectIsPressedAsState()
    // A 0.98 target shrinks a 40dp button to about 39.2dp on screen.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        animationSpec = tween(nnMotion.press, easing = nnMotion.standard),
        label = "nnPressScale",
    )
    // graphicsLayer scales only the drawing. Layout size and the touch area stay the same, so
    // neighbouring items never shift.
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

// ─── 菜单 ──────────────────────────────

/** 下拉菜单：MD3 menu，纯色面。位置由调用方的锚点布局决定。 */
@Composable
fun NnMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Dismissal only calls onDismissRequest. The menu stays open until the caller sets expanded to
    // false.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        shape = RoundedCornerShape(nnRadius.md),
        containerColor = NnTheme.colors.raised,
        content = content,
    )
}

/** 菜单项：文字 body 级；danger=true 用 dangerFg。 */
@Composable
fun NnMenuItem(text: String, onClick: () -> Unit, danger: Boolean = false, ) {
    val colors = NnTheme.colors
    DropdownMenuItem(
        text = {
            Text(
                text = text,
                style = nnType.body,
                color = if (danger) colors.dangerFg else colors.ink1,
            )
        },
        onClick = onClick,
    )
}
