package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
private fun WorkbenchGuideV2(
    onPage: (String) -> Unit,
    onSheet: (String) -> Unit,
    onStudio: () -> Unit,
) {
    val colors = NnTheme.colors
    // The padding comes after verticalScroll, so the insets scroll along with the content.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.workbench_guide_title),
            color = colors.ink1,
            style = nnType.titleSection,
        )
        Text(
            text = stringResource(R.string.workbench_guide_body),
            modifier = Modifier.padding(top = nnSpace.related),
            color = colors.ink3,
            textAlign = TextAlign.Center,
            style = nnType.bodySm,
        )
        Column(
            modifier = Modifier.padding(top = nnSpace.block),
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            WORKBENCH_EXAMPLES.forEach { example ->
                val fill = stringResource(example.fill)
                NnKey(
                    text = stringResource(example.label),
                    onClick = { if (example.sheet) onSheet(fill) else onPage(fill) },
                )
            }
        }
        Text(
            text = stringResource(R.string.workbench_guide_attach),
            modifier = Modifier.padding(top = nnSpace.block),
            color = colors.ink3,
            textAlign = TextAlign.Center,
            style = nnType.caption,
        )
        NnButton(
            text = stringResource(R.string.workbench_guide_studio),
            onClick = onStudio,
            modifier = Modifier.padding(top = nnSpace.tight),
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
        )
    }
}

/**
 * A row with a note line drawn along its start edge, never past its own extent
 * except that, when [lift] is set, the line reaches up by one group gap.
 */
@Composable
private fun ProcessRowV2(lift: Boolean, content: @Composable () -> Unit) {
    val lineColor = NnTheme.colors.lineBorder
    val gap = nnSpace.group
    // drawBehind comes before the start padding, so the line sits on the row's own start edge.
    // Content is pushed past both the line width and the note gap.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // With lift, top is negative and the height grows by the same amount, so the
                // bottom stays on the row's bottom edge. For example, a 40px row with a 16px gap
                // draws from -16 to 40, 56px tall, reaching into the gap above.
                val top = if (lift) -gap.toPx() else 0f
                drawRect(
                    lineColor,
                    topLeft = Offset(0f, top),
                    size = Size(NnComponent.Note.lineWidth.toPx(), size.height - top),
                )
            }
            .padding(start = NnComponent.Note.lineWidth + NnComponent.Note.gap),
        contentAlignment = Alignment.TopStart,
        content = { content() },
    )
}
