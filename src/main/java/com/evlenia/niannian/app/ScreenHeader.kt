/*
 * Draws the header for AI-side screens. The public AiScreenHeader takes a string-resource default
 * for the back label at the call site and passes every argument straight to a private
 * implementation. That implementation lays out one row with a back icon button, a single-line
 * title and a trailing slot, then emits a divider as the row's sibling.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * AI 侧页头：左侧 chevron-left 返回按钮，单行标题（超出省略），右侧可选扩展槽，下方一条分隔线。
 *
 * @param title 标题文字。
 * @param onBack 点 chevron-left 返回。
 * @param backLabel 返回按钮的无障碍描述。
 * @param content 可选右侧扩展槽，默认为空。
 */
@Composable
fun AiScreenHeader(
    title: String,
    onBack: () -> Unit,
    backLabel: String = stringResource(R.string.back),
    content: @Composable RowScope.() -> Unit = {}
) = AiScreenHeaderV2(title, onBack, backLabel, content)

@Composable
private fun AiScreenHeaderV2(
    title: String,
    onBack: () -> Unit,
    backLabel: String,
    content: @Composable RowScope.() -> Unit
) {
    // Theme colours are read once and shared by the icon tint and the title colour.
    val colors = NnTheme.colors
    // The row's minimum height comes from the tab bar token, so it can grow for taller content but
    // never shrinks below that height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = NnComponent.Tab.barHeight)
            .padding(horizontal = nnSpace.related),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button carries the accessibility label, so the icon inside passes a null description
        // and the label is not announced twice.
        NnIconButton(onClick = onBack, contentDescription = backLabel) {
            Icon(
                painter = painterResource(R.drawable.ic_chevron_left),
                contentDescription = null,
                modifier = Modifier.size(nnSize.iconLg),
                tint = colors.ink2
            )
        }
        // weight(1f) gives the title all the width the button and slot leave, so a long title ends
        // in an ellipsis rather than pushing the slot off-screen.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(start = nnSpace.tight),
            style = nnType.titlePage,
            color = colors.ink1,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The slot comes after the weighted title, so its content sits at the right end; the
        // default empty lambda emits nothing.
        content()
    }
    // The divider is a sibling of the Row, not inside it, so it appears below the row only when
    // the caller's layout stacks children vertically.
    NnDivider()
}
