package com.evlenia.niannian.app.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * 输入行：卡片底 + 文本输入 + 尾随插槽 + 提交键。
 * 聚焦时卡片切换为聚焦样式；空值时显示 placeholder。
 */
@Composable
fun NnInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    canSubmit: Boolean,
    sending: Boolean,
    onSubmit: () -> Unit,
    submitDescription: String,
    modifier: Modifier = Modifier,
    maxLines: Int = 3,
    placeholderColor: Color = Color.Unspecified,
    trailing: @Composable RowScope.() -> Unit = {}
) {
    val c = NnTheme.colors
    // Remembered so the same source survives recomposition; it is also passed to the text field,
    // and its focus state drives the card's focused style.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    Row(
        modifier
            .fillMaxWidth()
            .nnComposerCard(focused)
            .padding(
                start = NnComponent.Composer.paddingX,
                top = nnSpace.tight,
                end = nnSpace.related,
                bottom = nnSpace.tight
            ),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.tight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the field all width left after the trailing slot and submit button,
        // which keep their natural size. The placeholder is drawn before inner(), so the field and
        // cursor sit on top of it. It shows only while the value is empty.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f).padding(vertical = nnSpace.related),
            textStyle = nnType.body.copy(
                color = c.ink1,
                fontSize = NnComponent.Composer.inputSize,
                lineHeight = NnComponent.Composer.inputLineHeight
            ),
            maxLines = maxLines,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(c.ink1),
            decorationBox = { inner ->
                // 未指定 placeholderColor 时用 ink3
                if (value.isEmpty()) NnText(
                    placeholder,
                    color = if (placeholderColor != Color.Unspecified) placeholderColor else c.ink3,
                    style = nnType.body
                )
                inner()
            }
        )
        // The trailing slot always sits between the text and the submit button, which stays last.
        trailing()
        NnSubmitButton(canSubmit, sending, onSubmit, submitDescription)
    }
}
