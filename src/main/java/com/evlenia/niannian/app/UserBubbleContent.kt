package com.evlenia.niannian.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.nnType

/** 用户气泡内容：纯文本。 */
internal class UserBubbleContent(private val nn: NnColors, private val content: String) {
    @Composable
    operator fun invoke() {
        // A plain String is shown as is, with no styling spans.
        Text(content, color = nn.ink1, style = nnType.body)
    }
}
