package com.evlenia.niannian.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** 回答引用的资料库来源：「N 个来源」，每条文件名（含页码）与摘录，点按交给 [onOpen]（文件 id）。 */
@Composable
fun KbSourcesCard(sources: List<KbSourceInfo>, onOpen: (Long) -> Unit) {
    val colors = NnTheme.colors
    NnCard(modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.kb_sources_count, sources.size), style = nnType.caption, color = colors.ink3)
        sources.forEachIndexed { i, s ->
            if (i > 0) NnDivider()
            Column(
                Modifier.fillMaxWidth().clickable { onOpen(s.fileId) }.padding(vertical = nnSpace.related),
                verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
            ) {
                val page = s.page?.let { " · " + stringResource(R.string.kb_source_page, it.toInt()) }.orEmpty()
                Text(s.displayName + page, style = nnType.bodySm, color = colors.ink1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (s.snippet.isNotBlank()) {
                    Text(s.snippet, style = nnType.caption, color = colors.ink3, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
