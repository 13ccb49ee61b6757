package com.evlenia.niannian.app

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.collectAsLazyPagingItems
import com.evlenia.niannian.app.ui.AiDialogActionRow
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnType
import kotlinx.coroutines.flow.map

/**
 * List of created and docked knowledge files.
 *
 * 「创建」与「收藏」的知识文件列表。
 */
@Suppress("LongMethod", "LongParameterList", "CyclomaticComplexMethod")
@Composable
private fun SelectableKbList(
    createdKbIds: Set<Long>,
    onCreatedChange: (Set<Long>) -> Unit,
    dockedIds: Set<Long>,
    onDockedChange: (Set<Long>) -> Unit,
    selectable: Boolean,
    onDock: () -> Unit,
    onOpenCreated: () -> Unit,
) {
    val kbFilesStore = LocalKbFilesStore.current
    val cols = NnTheme.colors
    val rowH = if (selectable) 78.dp else 72.dp
    // Indexed files by id, used to show names. 已索引文件，id→文件。
    val indexedById by remember(kbFilesStore) {
        kbFilesStore.observeIndexed().map { files -> files.associateBy { it.id } }
    }.collectAsStateWithLifecycle(emptyMap<Long, UiKbFile>())

    // This checks the id sets, not the resolved rows. If ids exist but none is indexed yet, the
    // empty list shows rather than this button.
    if (createdKbIds.isEmpty() && dockedIds.isEmpty()) {
        // Empty state: button that opens the created files. 空态：按钮打开「创建」。
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .clip(RoundedCornerShape(Radius.chip))
                .border(1.dp, cols.accent, RoundedCornerShape(Radius.chip))
                .heightIn(min = 48.dp)
                .clickable(onClickLabel = stringResource(R.string.kb_open_filesheet), role = Role.Button) { onOpenCreated() }
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.kbsheet_empty_key), style = nnType.body, color = cols.accent, overflow = TextOverflow.Ellipsis, softWrap = false)
            Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null, tint = cols.accent, modifier = Modifier.size(20.dp))
        }
        return
    }
    // Created files first, then docked ones not already created. 「创建」在前,然后是「收藏」。
    val rows = (createdKbIds.sorted() + dockedIds.sorted().filterNot { it in createdKbIds })
        .mapNotNull { id -> indexedById[id]?.let { id to it } }
    // The 320dp cap gives the inner LazyColumn a bounded height, so long lists scroll inside it.
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp).heightIn(max = 320.dp)) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The key is the file id. It stays unique only because docked ids that are also
            // created were filtered out above.
            items(rows, key = { it.first }) { (id, file) ->
                val created = id in createdKbIds
                // Docked rows take the click but do nothing; only created rows open the created
                // files.
                RetroCard(
                    onClick = { if (created) onOpenCreated() },
                    shape = RoundedCornerShape(Radius.item),
                    accessibilityLabel = file.displayName,
                    modifier = Modifier.fillMaxWidth(),
                    minHeight = rowH,
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Center) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(file.displayName, style = nnType.bodyStrong, color = cols.ink1, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                            Text(
                                stringResource(if (created) R.string.kb_source_personal else R.string.kb_source_pool),
                                style = nnType.bodySmall,
                                color = if (created) cols.accent else cols.ink3,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                            )
                            // The chevron marks created rows as the only ones whose click does
                            // something.
                            if (created) {
                                Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null, tint = cols.accent, modifier = Modifier.size(16.dp))
                            }
                        }
                        // One secondary line with docReason for created rows. 「创建」行显示一行 docReason。
                        if (created && !file.docReason.isNullOrBlank()) {
                            Text(file.docReason.orEmpty(), style = nnType.bodySmall, color = cols.ink2, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                        }
                    }
                }
            }
        }
    }
}

@Suppress("LongMethod", "LongParameterList", "CyclomaticComplexMethod", "CognitiveComplexMethod")
@Composable
private fun KbFilesBody(
    createdKbIds: Set<Long>,
    onCreatedChange: (Set<Long>) -> Unit,
    dockedIds: Set<Long>,
    onDockedChange: (Set<Long>) -> Unit,
    activeKbIds: Set<Long>,
    onActiveChanged: (Set<Long>) -> Unit,
    selectable: Boolean,
    onOpenCreated: () -> Unit,
    onPickFiles: () -> Unit,
    pendingNextDown: MutableState<Boolean>?,
    onLaunch: (Intent?) -> Unit,
    onLoadRelated: (Long) -> Unit,
    onClearRelated: () -> Unit,
    onEnrich: (Long) -> Unit,
    onReindex: (Long) -> Unit,
    onCancelIndex: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    val kbFilesVm: KbFilesViewModel = hiltViewModel()
    val kbFilesStore = LocalKbFilesStore.current
    val context = LocalContext.current
    val indexedFiles = kbFilesVm.indexedPage.collectAsLazyPagingItems()
    val unindexedFiles = kbFilesVm.unindexedPage.collectAsLazyPagingItems()
    val cols = NnTheme.colors
    val nextDownGrant = drainOneNextDown(pendingNextDown)
    // File whose related-files dialog is shown (null = none). 相关文件对话框（null=无）。
    var relatedFileId by remember { mutableStateOf<Long?>(null) }
    // File whose action menu is open (null = none). 行操作菜单（null=无）。
    var editingFileId by remember { mutableStateOf<Long?>(null) }

    // Add-files primary CTA. 添加文件主 CTA。
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(Radius.chip))
            .background(cols.accent)
            .heightIn(min = 48.dp)
            .clickable(onClickLabel = stringResource(R.string.kb_pick_file), role = Role.Button) { onPickFiles() }
            .padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            stringResource(R.string.kb_add_files),
            style = nnType.bodyStrong,
            color = cols.onAccent,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }

    // The created and docked list, with its hint, appears only when not selectable. The callbacks
    // reach SelectableKbList unused except for onOpenCreated.
    if (!selectable) {
        SelectableKbList(createdKbIds, onCreatedChange, dockedIds, onDockedChange, selectable = false, onDock = {}, onOpenCreated = onOpenCreated)
        Text(stringResource(R.string.kbsheet_hint), style = nnType.bodySmall, color = cols.ink3, modifier = Modifier.padding(horizontal = 16.dp))
    }

    // The indexed section is capped at 280dp; the unindexed section has no cap here.
    KbFileList(
        label = stringResource(R.string.kb_section_related),
        itemsPage = indexedFiles,
        rowHeight = 72.dp,
        emptyRes = R.string.kb_empty_indexed,
        modifier = Modifier.heightIn(max = 280.dp),
        actionLabelRes = R.string.kb_more_actions,
        onFileAction = { editingFileId = it.id },
    )
    // First unindexed row that is not a no-text file owned by a source capsule. 第一条不属于胶囊无文本文件的未索引行。
    val unindexedRow = remember(unindexedFiles, kbFilesStore) {
        // A null slot (page not loaded yet) counts as a match, because the chain yields null and
        // null != true. The result is -1 only when every loaded row is a no-text file with a
        // source capsule id, or the list is empty.
        unindexedFiles.itemSnapshotList.indexOfFirst { it?.takeIf { f -> f.hasNoText }?.let { f -> kbFilesStore.sourceCapsuleId.peek(f.id) != null } != true }
    }
    KbFileList(
        label = stringResource(R.string.kb_section_unindexed),
        itemsPage = unindexedFiles,
        rowHeight = 60.dp,
        emptyRes = R.string.kb_empty_unindexed,
        actionLabelRes = R.string.kb_more_actions,
        onFileAction = { editingFileId = it.id },
        modifier = Modifier.tweenLastScrollableRowIn(unindexedRow, nextDownGrant),
    )

    // The lookup covers loaded page items only. If the file is absent from both snapshots, no
    // dialog shows and editingFileId keeps its value.
    editingFileId?.let { fid ->
        (indexedFiles.itemSnapshotList.items + unindexedFiles.itemSnapshotList.items).firstOrNull { it.id == fid }
    }?.let { file ->
        KbFileActionsDialog(
            file = file,
            onOpen = {
                editingFileId = null
                onLaunch(openKbFile(context, file))
            },
            onShare = {
                editingFileId = null
                onLaunch(shareKbFile(context, file))
            },
            onRelated = {
                editingFileId = null
                relatedFileId = file.id
                onClearRelated()
                onLoadRelated(file.id)
            },
            onEnrich = {
                editingFileId = null
                onEnrich(file.id)
            },
            onReindex = {
                editingFileId = null
                onReindex(file.id)
            },
            onCancelIndex = {
                editingFileId = null
                onCancelIndex(file.id)
            },
            onDelete = {
                editingFileId = null
                onDelete(file.id)
            },
            onDismiss = { editingFileId = null },
        )
    }
    relatedFileId?.let { fid ->
        KbRelatedDialog(
            fileId = fid,
            onDismiss = {
                relatedFileId = null
                onClearRelated()
            },
        )
    }
}

/**
 * Action menu for one knowledge file; index actions depend on its index status.
 *
 * 单个知识文件的操作菜单；索引相关操作按索引状态显示。
 */
@Suppress("LongParameterList")
@Composable
private fun KbFileActionsDialog(
    file: UiKbFile,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onRelated: () -> Unit,
    onEnrich: () -> Unit,
    onReindex: () -> Unit,
    onCancelIndex: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = NnTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AiTextButton(stringResource(R.string.kb_related_close), onDismiss)
        },
        title = {
            Text(
                file.displayName,
                color = c.ink1,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = nnType.titleSection,
            )
        },
        text = {
            Column {
                AiDialogActionRow(stringResource(R.string.kb_open), onOpen, iconRes = R.drawable.ic_open_in_new)
                AiDialogActionRow(stringResource(R.string.kb_share), onShare, iconRes = R.drawable.ic_share)
                AiDialogActionRow(stringResource(R.string.kb_related_title), onRelated, iconRes = R.drawable.ic_link)
                // Enrich is offered only for ready files.
                if (file.indexStatus == "ready") {
                    AiDialogActionRow(stringResource(R.string.kb_enrich), onEnrich, iconRes = R.drawable.ic_auto_awesome)
                }
                // Cancel is offered only while a file is in an extracting or embedding status.
                if (file.indexStatus == "extracting" || file.indexStatus == "embedding") {
                    AiDialogActionRow(stringResource(R.string.kb_cancel_index), onCancelIndex, iconRes = R.drawable.ic_close)
                }
                // Reindex is offered for failed or pending files only, and never for files with no
                // text. Any other status shows none of these three actions.
                if (!file.hasNoText && (file.indexStatus == "failed" || file.indexStatus == "pending")) {
                    AiDialogActionRow(stringResource(R.string.kb_reindex), onReindex, iconRes = R.drawable.ic_refresh)
                }
                // Open, share, related and delete appear whatever the status.
                AiDialogActionRow(stringResource(R.string.kb_delete), onDelete, c.dangerFg, R.drawable.ic_trash)
            }
        },
        containerColor = NnTheme.colors.raised,
    )
}
