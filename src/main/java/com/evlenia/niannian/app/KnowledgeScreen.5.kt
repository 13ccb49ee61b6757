package com.evlenia.niannian.app

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// This part of the knowledge screen draws the files body: the source filter chips,
// the file list or its empty state, an optional notice, the add-file button, and the
// action and related-file dialogs for the selected file.
@Composable
private fun KbFilesBody(
    files: List<UiKbFile>,
    progressById: Map<Long, UiKbProgress>,
    relatedFiles: List<UiKbFile>,
    notice: String?,
    onUnsupported: (fileName: String) -> Unit,
    filter: KbSourceFilter,
    onFilterChange: (KbSourceFilter) -> Unit,
    onFilePicked: (name: String, uri: String, mime: String, sizeBytes: Long) -> Unit,
    onShowRelated: (fileId: Long) -> Unit,
    onRelatedClosed: () -> Unit,
    onRename: (fileId: Long) -> Unit,
    onMove: (fileId: Long) -> Unit,
    onDelete: (fileId: Long) -> Unit,
    onShare: (fileId: Long) -> Unit,
    onView: (opened: Boolean) -> Unit,
    onAttach: (sent: Boolean) -> Unit,
    modifier: Modifier,
) {
    val colors = NnTheme.colors
    val context = LocalContext.current
    // Holds ids rather than file objects so each dialog reads the current entry from files on
    // every recomposition; plain remember does not survive a configuration change.
    var relatedFor by remember { mutableStateOf<Long?>(null) }
    var actionsFor by remember { mutableStateOf<Long?>(null) }

    // Picker for adding knowledge files. It persists a read grant and hands
    // {name, uri, mime, size} to the caller; no file bytes are read here.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        for (uri in uris) {
            // takePersistableUriPermission throws SecurityException when the provider offers no
            // persistable grant; the file is still handed on, so its uri may stop opening after
            // the app restarts.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            // A provider may report no type; the generic fallback lets kbAccepts decide by name
            // alone.
            val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
            // Fallbacks used when the provider has no DISPLAY_NAME; the query below overwrites
            // name when it does.
            var name = uri.lastPathSegment ?: "document"
            // Stays 0 when the provider reports no SIZE, so 0 means unknown rather than empty.
            var size = 0L
            // query can return null for some providers; use closes the cursor on every path.
            context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    // getColumnIndex returns -1 for an absent column, and the isNull check keeps
                    // getLong from turning a missing size into 0 silently.
                    val nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIdx >= 0 && !c.isNull(nameIdx)) c.getString(nameIdx)?.let { name = it }
                    val sizeIdx = c.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIdx >= 0 && !c.isNull(sizeIdx)) size = c.getLong(sizeIdx)
                }
            }
            // Unsupported formats are reported by name and not handed on.
            if (!kbAccepts(name, mime)) {
                // Called once per rejected file, so picking three unsupported files reports three
                // names.
                onUnsupported(name)
            } else {
                // The uri is passed as a string; later opens rely on the grant persisted above.
                onFilePicked(name, uri.toString(), mime, size)
            }
        }
    }

    // Which optional source filters to show: a chip only appears when at least one file
    // with that source exists; the chip row (with "All") shows only when one of them does.
    val hasChat = files.any { it.isChatUpload }
    val hasFolder = files.any { it.isFolderSync }
    val hasShare = files.any { it.isShareIn }
    // shown follows the current filter even when its chip is not drawn.
    val shown = when (filter) {
        KbSourceFilter.All -> files
        KbSourceFilter.Chat -> files.filter { it.isChatUpload }
        KbSourceFilter.Folder -> files.filter { it.isFolderSync }
        KbSourceFilter.Share -> files.filter { it.isShareIn }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Files with none of the three source flags never make the chip row appear.
        if (hasChat || hasFolder || hasShare) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                KbFilterChip(stringResource(R.string.kb_filter_all), filter == KbSourceFilter.All) {
                    onFilterChange(KbSourceFilter.All)
                }
                if (hasChat) {
                    androidx.compose.foundation.layout.Spacer(Modifier.width(nnSpace.s4))
                    KbFilterChip(stringResource(R.string.kb_tag_chat), filter == KbSourceFilter.Chat) {
                        onFilterChange(KbSourceFilter.Chat)
                    }
                }
                if (hasFolder) {
                    androidx.compose.foundation.layout.Spacer(Modifier.width(nnSpace.s4))
                    KbFilterChip(stringResource(R.string.kb_tag_folder), filter == KbSourceFilter.Folder) {
                        onFilterChange(KbSourceFilter.Folder)
                    }
                }
                if (hasShare) {
                    androidx.compose.foundation.layout.Spacer(Modifier.width(nnSpace.s4))
                    KbFilterChip(stringResource(R.string.kb_tag_share), filter == KbSourceFilter.Share) {
                        onFilterChange(KbSourceFilter.Share)
                    }
                }
            }
        }

        // weight(1f) on the empty state and on the list keeps the notice and the add button pinned
        // to the bottom.
        if (shown.isEmpty()) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.kb_files_empty),
                    style = nnType.body,
                    color = colors.ink3,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(nnSpace.s8),
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
            ) {
                // All rows sit in one keyed item, so they compose together rather than lazily per
                // file.
                item(key = "files") {
                    KbFilesBodyItems(shown, progressById, onFileClick = { actionsFor = it })
                }
            }
        }

        if (notice != null) {
            Text(
                text = notice,
                modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
                style = nnType.caption,
                color = colors.ink3,
                textAlign = TextAlign.Center,
            )
        }

        // Every type is offered in the picker; kbAccepts filters afterwards so rejected files can
        // be named to the user.
        NnButton(
            label = stringResource(R.string.kb_add_file),
            onClick = { picker.launch(arrayOf("*/*")) },
            variant = NnButtonVariant.Secondary,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
                .navigationBarsPadding(),
        )

        // Actions dialog for the tapped file.
        actionsFor
            ?.let { id -> files.firstOrNull { it.id == id } }
            ?.let { f ->
                KbFileActionsDialog(
                    file = f,
                    onView = {
                        // Reports whether some app accepted the file for viewing.
                        val opened = runCatching {
                            // ActivityNotFoundException when no app can view this mime type is
                            // caught and reported as not opened; the flag passes the read grant on
                            // to the viewer.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.parse(f.uri), f.mime)
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                            )
                        }.isSuccess
                        onView(opened)
                        actionsFor = null
                    },
                    onAttach = {
                        // Reports whether the send chooser could be shown.
                        val sent = runCatching {
                            // The grant flag and EXTRA_STREAM let the chosen app read the uri; the
                            // null argument leaves the chooser without a title.
                            context.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND)
                                        .setType(f.mime)
                                        .putExtra(Intent.EXTRA_STREAM, Uri.parse(f.uri))
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                    null,
                                ),
                            )
                        }.isSuccess
                        onAttach(sent)
                        actionsFor = null
                    },
                    onShowRelated = {
                        onRelatedClosed()
                        onShowRelated(f.id)
                        actionsFor = null
                        relatedFor = f.id
                    },
                    onRename = { onRename(f.id); actionsFor = null },
                    onMove = { onMove(f.id); actionsFor = null },
                    onDelete = { onDelete(f.id); actionsFor = null },
                    onShare = { onShare(f.id); actionsFor = null },
                    onDismiss = { actionsFor = null },
                )
            }

        // Related-files dialog; the caller supplies the list.
        if (relatedFor != null) {
            // relatedFor only gates visibility; dismissing calls onRelatedClosed so the caller can
            // drop its list, matching the clear done before each new request.
            KbRelatedDialog(related = relatedFiles, onDismiss = { relatedFor = null; onRelatedClosed() })
        }
    }
}
