package com.evlenia.niannian.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// Shows the content of the knowledge screen and the list of knowledge bases.
@Composable
fun KnowledgeContent(
    state: UiState,
    onBack: () -> Unit,
    actions: KnowledgeActions,
) {
    val colors = NnTheme.colors
    val currentKbId = state.currentKbId
    // This can be null even while an id is set, when the id is missing from state.kbs. The title
    // then falls back to the generic heading, but the files body still shows.
    val currentKb = state.kbs.firstOrNull { it.id == currentKbId }
    Column(
        Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AiScreenHeader(
            title = currentKb?.name ?: stringResource(R.string.kb_title),
            // Inside a knowledge base, back closes it; otherwise it leaves the screen.
            onBack = { if (currentKbId != null) actions.closeKb() else onBack() },
            backDescription = stringResource(R.string.kb_back),
        )
        if (currentKbId == null) {
            KbListBody(
                list = state.kbs,
                openKb = actions.openKb,
                deleteKb = actions.deleteKb,
                modifier = Modifier.weight(1f),
            )
            KbCreateComposer(
                name = state.kbNameDraft,
                creating = state.kbCreating,
                privateDraft = state.kbPrivateDraft,
                deviceTierLow = state.deviceTierLow,
                onNameChange = actions.nameChange,
                onPrivateToggle = actions.privateToggle,
                onCreate = actions.createKb,
            )
        } else {
            KbFilesBody(
                list = state.kbFiles,
                indexProgress = state.kbIndexProgress,
                related = state.relatedFiles,
                notice = state.kbNotice,
                unsupported = actions.unsupported,
                sourceFilter = state.kbSourceFilter,
                pickFilter = actions.pickFilter,
                onAddFile = { dn: String, uri: String, mime: String, l: Long -> actions.addFile(currentKbId, dn, uri, mime, l) },
                openRelated = actions.loadRelated,
                clearRelated = actions.clearRelated,
                onEnrich = actions.enrich,
                onReindex = actions.reindex,
                onCancelIndex = actions.cancelIndex,
                onDelete = actions.deleteFile,
                openResult = actions.openResult,
                shareResult = actions.shareResult,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun KbListBody(
    list: List<UiKnowledgeBase>,
    openKb: (Long) -> Unit,
    deleteKb: (Long) -> Unit,
    modifier: Modifier,
) {
    val colors = NnTheme.colors
    // An empty list shows a centred message and returns early. The composer below still renders
    // from the parent, so a first base can be created.
    if (list.isEmpty()) {
        Box(modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                stringResource(R.string.kb_empty),
                modifier = Modifier.padding(nnSpace.s8),
                color = colors.ink3,
                style = nnType.body,
                textAlign = TextAlign.Center,
            )
        }
        return
    }
    LazyColumn(
        modifier.fillMaxWidth(),
        contentPadding = PaddingValues(nnSpace.insetPage, nnSpace.related),
    ) {
        // The whole list is one lazy item with a fixed key, so every row is composed at once and
        // shares a single rounded card background. A per-row item would split that card apart.
        item(key = "kbs") {
            Column(
                Modifier.fillMaxWidth().background(colors.surface, RoundedCornerShape(14.dp))
                    .padding(start = 16.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
            ) {
                list.forEachIndexed { i, kb ->
                    Row(
                        Modifier.fillMaxWidth().clickable { openKb(kb.id) }.padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text(kb.name, color = colors.ink, style = nnType.model, maxLines = 1)
                            // Order sets priority. A syncing base shows the sync status even if it
                            // is private or empty, and a private base never shows its counts.
                            val status = when {
                                kb.syncing -> stringResource(R.string.kb_status_sync)
                                kb.private -> stringResource(R.string.kb_status_private)
                                kb.fileCount == 0 -> stringResource(R.string.kb_no_files)
                                else -> stringResource(R.string.kb_status_files, kb.fileCount, kb.chunkCount)
                            }
                            Text(status, color = colors.ink3, style = nnType.status, maxLines = 1)
                        }
                        TextButton(onClick = { deleteKb(kb.id) }) {
                            Text(stringResource(R.string.kb_delete), color = colors.ink3, style = nnType.status)
                        }
                    }
                    // Dividers go only between rows, never after the last one.
                    if (i != list.lastIndex) {
                        HorizontalDivider(color = colors.hairline, thickness = 0.5.dp)
                    }
                }
            }
        }
    }
}
