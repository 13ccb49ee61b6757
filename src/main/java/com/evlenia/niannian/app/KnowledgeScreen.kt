/*
 * Draws the knowledge screen: a list of knowledge bases with a create bar, and, once a base is
 * open, its files with source filter chips, a document picker and per-file action and
 * related-files dialogs. KnowledgeScreen reads UiState from ChatViewModel, wraps the view model's
 * methods into a KnowledgeActions bundle and passes both to KnowledgeContent, which picks the list
 * body or the files body by whether currentKbId is null. System back and the header's back button
 * both close an open base first and leave the screen only when none is open. A second KbFilesBody
 * overload pages indexed and unindexed files from KbFilesViewModel and shares KbFileActionsDialog,
 * KbRelatedDialog and statusLabel with the first. Which dialog is open is held in remembered file
 * ids, and each dialog action clears that id before or after calling its callback.
 */
package com.evlenia.niannian.app

import android.content.Intent
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.evlenia.niannian.app.ui.AiDialogActionRow
import com.evlenia.niannian.app.ui.AiPillSwitch
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnInputRow
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlinx.coroutines.flow.map

// Collects the view model's state, loads the knowledge bases once, closes an open
// knowledge base on back (or leaves the screen), and hands the actions to the content.
@Composable
fun KnowledgeScreen(vm: ChatViewModel, onBack: () -> Unit) {
    // collectAsState subscribes to the view model's state flow, so each new UiState recomposes
    // this screen and everything it passes state into.
    val state by vm.state.collectAsState()
    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition; leaving the screen and coming back loads the knowledge bases again.
    LaunchedEffect(Unit) { vm.refreshKbs() }
    val currentKbId = state.currentKbId
    // Keyed on currentKbId so the lambda is rebuilt whenever a base opens or closes; without that
    // key it would keep the id captured at first composition and make the wrong choice between
    // closeKb and onBack.
    val backAction = remember(currentKbId, vm, onBack) {
        { if (currentKbId != null) vm.closeKb() else onBack() }
    }
    // While this screen is composed, BackHandler takes the system back press, so back inside an
    // open base closes it instead of popping the screen.
    androidx.activity.compose.BackHandler(onBack = backAction)
    // Each view model method reference is remembered per vm, so the same function instances are
    // handed down on every recomposition instead of new ones each time.
    val openKb = remember(vm) { vm::openKb }
    val closeKb = remember(vm) { vm::closeKb }
    val deleteKb = remember(vm) { vm::deleteKb }
    val onKbNameChange = remember(vm) { vm::onKbNameChange }
    val onKbPrivateToggle = remember(vm) { vm::onKbPrivateToggle }
    val createKb = remember(vm) { vm::createKb }
    val setKbSourceFilter = remember(vm) { vm::setKbSourceFilter }
    val addKbFile = remember(vm) { vm::addKbFile }
    val noticeUnsupportedKbFile = remember(vm) { vm::noticeUnsupportedKbFile }
    val loadRelatedFiles = remember(vm) { vm::loadRelatedFiles }
    val clearRelatedFiles = remember(vm) { vm::clearRelatedFiles }
    val enrichKbFile = remember(vm) { vm::enrichKbFile }
    val reindexKbFile = remember(vm) { vm::reindexKbFile }
    val cancelKbIndex = remember(vm) { vm::cancelKbIndex }
    val deleteKbFile = remember(vm) { vm::deleteKbFile }
    val reportKbOpen = remember(vm) { vm::reportKbOpen }
    val reportKbShare = remember(vm) { vm::reportKbShare }
    // KnowledgeActions is built positionally, so the order of these arguments must match its
    // constructor's parameter order; swapping two same-typed callbacks would compile and silently
    // wire the wrong action.
    KnowledgeContent(
        state,
        onBack,
        KnowledgeActions(
            openKb,
            closeKb,
            deleteKb,
            onKbNameChange,
            onKbPrivateToggle,
            createKb,
            setKbSourceFilter,
            addKbFile,
            noticeUnsupportedKbFile,
            loadRelatedFiles,
            clearRelatedFiles,
            enrichKbFile,
            reindexKbFile,
            cancelKbIndex,
            deleteKbFile,
            reportKbOpen,
            reportKbShare
        )
    )
}

// Shows the content of the knowledge screen and the list of knowledge bases.
@Composable
fun KnowledgeContent(
    state: UiState,
    onBack: () -> Unit,
    actions: KnowledgeActions,
) {
    val colors = NnTheme.colors
    val currentKbId = state.currentKbId
    // Null when no base is open or the open id is not in the loaded list yet; the header then
    // falls back to the generic title.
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
            backLabel = stringResource(R.string.kb_back),
        )
        // A null currentKbId means the list view: the base list fills the remaining height and the
        // create bar sits under it.
        if (currentKbId == null) {
            // weight(1f) gives the list every pixel the header and composer do not use, which
            // keeps the composer pinned to the bottom even when the list is empty.
            KbListBody(
                list = state.kbs,
                openKb = actions.openKb,
                deleteKb = actions.deleteKb,
                modifier = Modifier.weight(1f),
            )
            // deviceTierLow is passed as the composer's hidePrivateToggle, so on low-tier devices
            // the private toggle row is not drawn at all.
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
            // In this branch currentKbId is smart-cast to non-null, so the onFilePicked lambda
            // always adds picked files to the base that is currently open.
            KbFilesBody(
                files = state.kbFiles,
                progressById = state.kbIndexProgress,
                relatedFiles = state.relatedFiles,
                notice = state.kbNotice,
                onUnsupported = actions.unsupported,
                filter = state.kbSourceFilter,
                onFilterChange = actions.pickFilter,
                onFilePicked = { displayName: String, uri: String, mime: String, sizeBytes: Long -> actions.addFile(currentKbId, displayName, uri, mime, sizeBytes) },
                onShowRelated = actions.loadRelated,
                onRelatedClosed = actions.clearRelated,
                onEnrich = actions.enrich,
                onReindex = actions.reindex,
                onCancelIndex = actions.cancelIndex,
                onDelete = actions.deleteFile,
                onView = actions.openResult,
                onAttach = actions.shareResult,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Shows the knowledge bases as one lazy item, or a centered empty message when the list is empty;
 * the caller's modifier, carrying the weight, is applied in both cases so the layout below does
 * not move.
 */
@Composable
private fun KbListBody(
    list: List<UiKnowledgeBase>,
    openKb: (Long) -> Unit,
    deleteKb: (Long) -> Unit,
    modifier: Modifier,
) {
    val colors = NnTheme.colors
    // Early return: with no bases, no LazyColumn is composed at all, only the centered message in
    // a Box that takes the same weighted space.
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
    // PaddingValues(horizontal, vertical) is called positionally here: page inset on the sides,
    // related spacing above and below.
    LazyColumn(
        modifier.fillMaxWidth(),
        contentPadding = PaddingValues(nnSpace.insetPage, nnSpace.related),
    ) {
        // The whole list is one lazy item with a fixed key, so every row is composed at once and
        // shares a single rounded card background. A per-row item would split that card apart.
        // The rows come from KbListItemContent (name, private badge, delete); the core gives a
        // knowledge base no file, chunk or sync counts for a status line.
        item(key = "kbs") { KbListItemContent(list, openKb, deleteKb) }
    }
}

/**
 * One knowledge base row: a tap anywhere on the row calls onClick, the name fills the free width
 * on one ellipsized line, a private badge follows only for private bases, and the trash button at
 * the end calls onDelete directly.
 */
@Composable
internal fun KbRowV2(
    base: UiKnowledgeBase,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = NnTheme.colors
    // heightIn(min) keeps the row at least the single-row height even for a short name, so rows
    // line up as one touch target size.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowSingle)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        // weight(1f) makes the name take the leftover width, pushing the badge and delete button
        // to the end; a long name is cut with an ellipsis instead of wrapping.
        Text(
            base.name,
            style = nnType.body,
            color = colors.ink1,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        if (base.isPrivate) {
            KbPrivateBadge()
        }
        // The button carries the accessible label, while the inner icon has a null description, so
        // a screen reader announces delete once.
        NnIconButton(
            onClick = onDelete,
            contentDescription = stringResource(R.string.kb_delete),
            size = nnSize.controlSm,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_trash),
                contentDescription = null,
                tint = colors.ink3,
                modifier = Modifier.size(nnSize.iconMd),
            )
        }
    }
}

/**
 * Private badge as a plain tag with the localized label; public, so other screens can show the
 * same marker.
 */
@Composable
fun KbPrivateBadge(modifier: Modifier = Modifier) {
    NnTag(text = stringResource(R.string.kb_private_badge), modifier = modifier)
}

/**
 * Adapter to KbCreateComposerV2 that maps the state names by position: creating becomes isBusy,
 * privateDraft becomes isPrivate and deviceTierLow becomes hidePrivateToggle.
 */
@Composable
private fun KbCreateComposer(
    name: String,
    creating: Boolean,
    privateDraft: Boolean,
    deviceTierLow: Boolean,
    onNameChange: (String) -> Unit,
    onPrivateToggle: () -> Unit,
    onCreate: () -> Unit,
) {
    KbCreateComposerV2(name, creating, privateDraft, deviceTierLow, onNameChange, onPrivateToggle, onCreate)
}

// Bottom bar of the knowledge screen: an optional private-mode toggle row,
// then the text field with its create button.
@Composable
private fun KbCreateComposerV2(
    text: String,
    isBusy: Boolean,
    isPrivate: Boolean,
    hidePrivateToggle: Boolean,
    onTextChange: (String) -> Unit,
    onPrivateToggle: () -> Unit,
    onCreate: () -> Unit,
) {
    // Theme colors for the toggle texts; n is only used for the two ink tones below.
    val n = NnTheme.colors
    Column(Modifier.fillMaxWidth()) {
        // The toggle row exists only when hidePrivateToggle is false; the input row below is
        // always shown.
        if (!hidePrivateToggle) {
            // The whole row is clickable and calls onPrivateToggle; the switch gets only its
            // checked value here, so toggling goes through this row's click.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = nnSize.rowDouble)
                    .clickable(onClick = onPrivateToggle)
                    .padding(horizontal = nnSpace.insetPage),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.kb_private_toggle),
                        color = n.ink1,
                        style = nnType.body,
                    )
                    // The caption under the toggle swaps between the on and off descriptions with
                    // isPrivate, so the text always matches the switch state.
                    Text(
                        text = stringResource(
                            if (isPrivate) R.string.kb_private_toggle_on_desc
                            else R.string.kb_private_toggle_off_desc,
                        ),
                        color = n.ink3,
                        style = nnType.caption,
                    )
                }
                AiPillSwitch(checked = isPrivate)
            }
        }
        // Submit is enabled only for a name with non-whitespace text and no create in flight: "  "
        // or any name while isBusy leaves the button disabled. The row pads for the navigation bar
        // and the keyboard, so it stays above both.
        NnInputRow(
            value = text,
            onValueChange = onTextChange,
            placeholder = stringResource(R.string.kb_new_placeholder),
            canSubmit = text.isNotBlank() && !isBusy,
            sending = isBusy,
            onSend = onCreate,
            submitDescription = stringResource(R.string.kb_create),
            modifier = Modifier
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
                .navigationBarsPadding()
                .imePadding(),
            maxLines = 1,
        )
    }
}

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
    onEnrich: (fileId: Long) -> Unit,
    onReindex: (fileId: Long) -> Unit,
    onDelete: (fileId: Long) -> Unit,
    onCancelIndex: (fileId: Long) -> Unit,
    onView: (opened: Boolean) -> Unit,
    onAttach: (sent: Boolean) -> Unit,
    modifier: Modifier,
) {
    // Colors for the empty and notice texts; context below serves both the content resolver in the
    // picker and the open and share helpers.
    val colors = NnTheme.colors
    val context = LocalContext.current
    // Id of the file whose related-files dialog is open; only its null check is used, the list
    // itself comes from relatedFiles.
    var relatedFor by remember { mutableStateOf<Long?>(null) }
    // Kept as a MutableState object so the same state can be handed to KbFilesItemContent, which
    // can set it from a row; actionsFor reads and writes that same state.
    val actionsForState = remember { mutableStateOf<Long?>(null) }
    var actionsFor by actionsForState

    // Picker for adding knowledge files. It persists a read grant and hands
    // {name, uri, mime, size} to the caller; no file bytes are read here.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        for (uri in uris) {
            // takePersistableUriPermission throws when the provider offers no persistable grant;
            // runCatching drops that error so the file is still handed on, with only the grant the
            // picker gave.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            // A provider that reports no type yields the generic binary MIME type, which kbAccepts
            // then judges together with the name.
            val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
            // Fallbacks before the query: the last path segment of the uri, or "document" when it
            // has none; the display name from the cursor replaces it if present.
            var name = uri.lastPathSegment ?: "document"
            // Stays 0 when the provider has no SIZE column or reports it as null, so a size of 0
            // can mean unknown size, not an empty file.
            var size = 0L
            // A null projection asks for all columns; use closes the cursor even if reading
            // throws, and a null cursor skips the block and keeps the fallbacks.
            context.contentResolver.query(uri, null, null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column, so both reads check the
                    // index and a null value before touching the cursor.
                    val nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIdx >= 0 && !c.isNull(nameIdx)) c.getString(nameIdx)?.let { name = it }
                    val sizeIdx = c.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIdx >= 0 && !c.isNull(sizeIdx)) size = c.getLong(sizeIdx)
                }
            }
            // Unsupported formats are reported by name and not handed on.
            if (!kbAccepts(name, mime)) {
                // The file is only named to the caller; it is not added to the base.
                onUnsupported(name)
            } else {
                // The uri goes on as a string and the MIME type and size as read above; the file
                // bytes are read elsewhere.
                onFilePicked(name, uri.toString(), mime, size)
            }
        }
    }

    // Which optional source filters to show: a chip only appears when at least one file
    // with that source exists; the chip row (with "All") shows only when one of them does.
    val hasChat = files.any { it.isChatUpload }
    // Each flag is true when at least one file of the open base has that source, whatever filter
    // is active, so chips do not vanish when another filter hides those files.
    val hasFolder = files.any { it.isFolderSync }
    val hasShare = files.any { it.isShareIn }
    // The visible list: All keeps every file, each other filter keeps files with the matching
    // source flag. The when covers every KbSourceFilter value.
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
        // The chip row appears only when some file has a chat, folder or share source; a base with
        // none of them shows no chips, not even All.
        if (hasChat || hasFolder || hasShare) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // All is always the first chip when the row shows; each chip is marked selected by
                // comparing its filter to the current one.
                KbFilterChip(stringResource(R.string.kb_filter_all), filter == KbSourceFilter.All) {
                    onFilterChange(KbSourceFilter.All)
                }
                if (hasChat) {
                    // Each optional chip brings its own leading spacer, so gaps appear only
                    // between chips that are actually shown.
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

        // With nothing to show, a weighted Box holds the empty text, keeping the notice and the
        // add button at the bottom just as the list does.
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
            // Same single-item pattern as the base list: all visible files are composed in one
            // keyed item, and the rows get actionsForState so a tap can open the actions dialog.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
            ) {
                item(key = "files") {
                    KbFilesItemContent(shown, progressById, actionsForState)
                }
            }
        }

        // The notice line is drawn only while the state holds one; a null notice takes no space.
        if (notice != null) {
            Text(
                text = notice,
                modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
                style = nnType.caption,
                color = colors.ink3,
                textAlign = TextAlign.Center,
            )
        }

        NnButton(
            text = stringResource(R.string.kb_add_file),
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
                    onOpen = {
                        // Reports whether some app accepted the file for viewing (as a content:// grant).
                        onView(openKbFile(context, f))
                        actionsFor = null
                    },
                    onShare = {
                        // Reports whether the send chooser could be shown.
                        onAttach(shareKbFile(context, f))
                        actionsFor = null
                    },
                    onRelated = {
                        onRelatedClosed()
                        onShowRelated(f.id)
                        actionsFor = null
                        relatedFor = f.id
                    },
                    onEnrich = { onEnrich(f.id); actionsFor = null },
                    onReindex = { onReindex(f.id); actionsFor = null },
                    onDelete = { onDelete(f.id); actionsFor = null },
                    onCancelIndex = { onCancelIndex(f.id); actionsFor = null },
                    onDismiss = { actionsFor = null },
                )
            }

        // Related-files dialog; the caller supplies the list.
        if (relatedFor != null) {
            // Shown while relatedFor is set. The Related action first calls onRelatedClosed to
            // clear an earlier list, then asks for the new one; closing this dialog clears
            // relatedFor and the list again.
            KbRelatedDialog(files = relatedFiles, onDismiss = { relatedFor = null; onRelatedClosed() })
        }
    }
}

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
    // The files store comes from a composition local, so this list reads the same store as the
    // rest of the tree that provides it.
    val kbFilesStore = LocalKbFilesStore.current
    val cols = NnTheme.colors
    // Row minimum height: 78dp when rows are selectable, 72dp otherwise.
    val rowH = if (selectable) 78.dp else 72.dp
    // Indexed files by id, used to show names. 已索引文件，id→文件。
    val indexedById by remember(kbFilesStore) {
        // remember keyed on the store keeps the mapped flow from being rebuilt on each
        // recomposition; collectAsStateWithLifecycle starts from an empty map and collects only
        // while the lifecycle is at least STARTED.
        kbFilesStore.observeIndexed().map { files -> files.associateBy { it.id } }
    }.collectAsStateWithLifecycle(emptyMap<Long, UiKbFile>())

    // With no created and no docked ids, only a bordered button that opens the created files is
    // drawn and the function returns early.
    if (createdKbIds.isEmpty() && dockedIds.isEmpty()) {
        // Empty state: button that opens the created files. 空态：按钮打开「创建」。
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .clip(RoundedCornerShape(Radius.chip))
                .border(1.dp, cols.seed, RoundedCornerShape(Radius.chip))
                .heightIn(min = 48.dp)
                .clickable(onClickLabel = stringResource(R.string.kb_open_filesheet), role = Role.Button) { onOpenCreated() }
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // softWrap false keeps the label on one line, cut with an ellipsis on narrow screens.
            Text(stringResource(R.string.kbsheet_empty_key), style = nnType.body, color = cols.seed, overflow = TextOverflow.Ellipsis, softWrap = false)
            Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null, tint = cols.seed, modifier = Modifier.size(20.dp))
        }
        return
    }
    // Created files first, then docked ones not already created. 「创建」在前,然后是「收藏」。
    val rows = (createdKbIds.sorted() + dockedIds.sorted().filterNot { it in createdKbIds })
        .mapNotNull { id -> indexedById[id]?.let { id to it } }
    // rows holds created ids in ascending order, then docked ids in ascending order minus any
    // already created, each paired with its indexed file; ids with no indexed file are dropped.
    // Example: created {5, 2}, docked {3, 2} gives 2, 5, 3. The Column caps the list at 320dp.
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp).heightIn(max = 320.dp)) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys are file ids, unique because both sources are sets and docked ids already in
            // created are filtered out.
            items(rows, key = { it.first }) { (id, file) ->
                val created = id in createdKbIds
                // Only created rows react to a tap, opening the created files; tapping a docked
                // row does nothing.
                RetroCard(
                    onClick = { if (created) onOpenCreated() },
                    shape = RoundedCornerShape(Radius.item),
                    accessibilityLabel = file.displayName,
                    modifier = Modifier.fillMaxWidth(),
                    minHeight = rowH,
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Center) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(file.displayName, style = nnType.titleCard, color = cols.ink1, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                            // Source label: created rows show the personal label in the seed
                            // color, docked rows the pool label in a muted tone.
                            Text(
                                stringResource(if (created) R.string.kb_source_personal else R.string.kb_source_pool),
                                style = nnType.bodySm,
                                color = if (created) cols.seed else cols.ink3,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                            )
                            // The chevron marks rows that open something, so only created rows get
                            // it.
                            if (created) {
                                Icon(painter = painterResource(R.drawable.ic_chevron_right), contentDescription = null, tint = cols.seed, modifier = Modifier.size(16.dp))
                            }
                        }
                        // One secondary line with the category for created rows. 「创建」行显示一行分类。
                        if (created && !file.category.isNullOrBlank()) {
                            // The check above already ensured a non-blank category; orEmpty only
                            // turns the nullable type into a String.
                            Text(file.category.orEmpty(), style = nnType.bodySm, color = cols.ink2, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Files body fed by paging: an add-files button, the created and docked list with a hint when not
 * selectable, then the indexed and unindexed sections, each row opening the shared actions dialog
 * whose Related action opens the related-files dialog.
 */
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
    onLaunch: (Boolean) -> Unit,
    onLoadRelated: (Long) -> Unit,
    onClearRelated: () -> Unit,
    onEnrich: (Long) -> Unit,
    onReindex: (Long) -> Unit,
    onCancelIndex: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    // viewModel() returns the KbFilesViewModel of the nearest ViewModelStoreOwner, so it survives
    // recomposition and configuration changes.
    val kbFilesVm: KbFilesViewModel = viewModel()
    val kbFilesStore = LocalKbFilesStore.current
    val context = LocalContext.current
    // Each paged flow becomes LazyPagingItems, which loads pages as rows are read and recomposes
    // as they arrive.
    val indexedFiles = kbFilesVm.indexedPage.collectAsLazyPagingItems()
    val unindexedFiles = kbFilesVm.unindexedPage.collectAsLazyPagingItems()
    val cols = NnTheme.colors
    // Read on every composition: true only in the composition where the pending flag was set,
    // after which the flag is reset to false.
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
            .background(cols.seed)
            .heightIn(min = 48.dp)
            .clickable(onClickLabel = stringResource(R.string.kb_pick_file), role = Role.Button) { onPickFiles() }
            .padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The button label is a single line on the seed background, in the color meant to be drawn
        // on it.
        Text(
            stringResource(R.string.kb_add_file),
            style = nnType.titleCard,
            color = cols.onSeed,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }

    // Only in the non-selectable mode is the created and docked list shown, followed by a hint
    // line.
    if (!selectable) {
        SelectableKbList(createdKbIds, onCreatedChange, dockedIds, onDockedChange, selectable = false, onDock = {}, onOpenCreated = onOpenCreated)
        Text(stringResource(R.string.kbsheet_hint), style = nnType.bodySm, color = cols.ink3, modifier = Modifier.padding(horizontal = 16.dp))
    }

    // The indexed section is capped at 280dp tall and its rows open the actions dialog for the
    // tapped file.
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
        // Finds the index of the first unindexed row that is not a no-text file with a source
        // capsule; unloaded (null) slots count as such a row. Example: [no-text file with capsule,
        // text file] gives 1; -1 when every row is such a file or the list is empty. Recomputed
        // only when a remember key changes.
        unindexedFiles.itemSnapshotList.indexOfFirst { it?.takeIf { f -> f.hasNoText }?.let { f -> kbFilesStore.sourceCapsuleId.peek(f.id) != null } != true }
    }
    // The unindexed list tweens its size changes only in the composition that holds a granted
    // move-down request and when a target row exists (index 0 or more); otherwise its modifier is
    // left as is.
    KbFileList(
        label = stringResource(R.string.kb_section_unindexed),
        itemsPage = unindexedFiles,
        rowHeight = 60.dp,
        emptyRes = R.string.kb_empty_unindexed,
        actionLabelRes = R.string.kb_more_actions,
        onFileAction = { editingFileId = it.id },
        modifier = Modifier.tweenLastScrollableRowIn(unindexedRow, nextDownGrant),
    )

    // The tapped id is looked up in the loaded items of both lists; if the file is not loaded or
    // no longer there, no dialog is shown.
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
    // The related list is fetched from the view model once per file id through remember, not on
    // every recomposition; closing clears the id and calls onClearRelated.
    relatedFileId?.let { fid ->
        KbRelatedDialog(
            files = remember(fid) { kbFilesVm.related(fid) },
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
    // Every action row stays visible except the index ones, which follow indexStatus; the single
    // confirm button closes the menu through onDismiss.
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
                // Enrich is offered only for files whose index status is ready.
                if (file.indexStatus == "ready") {
                    AiDialogActionRow(stringResource(R.string.kb_enrich), onEnrich, iconRes = R.drawable.ic_auto_awesome)
                }
                // Cancel is offered only while indexing runs, in the extracting or embedding step.
                if (file.indexStatus == "extracting" || file.indexStatus == "embedding") {
                    AiDialogActionRow(stringResource(R.string.kb_cancel_index), onCancelIndex, iconRes = R.drawable.ic_close)
                }
                // Reindex needs a file with text whose status is failed or pending. Example: a
                // pending file with hasNoText shows no reindex row.
                if (!file.hasNoText && (file.indexStatus == "failed" || file.indexStatus == "pending")) {
                    AiDialogActionRow(stringResource(R.string.kb_reindex), onReindex, iconRes = R.drawable.ic_refresh)
                }
                // Delete is always offered and drawn in the danger color; the color and icon are
                // passed by position.
                AiDialogActionRow(stringResource(R.string.kb_delete), onDelete, c.dangerFg, R.drawable.ic_trash)
            }
        },
        containerColor = NnTheme.colors.raised,
    )
}

/** 知识文件行: 图片文件左侧显示缩略图; 类别单行显示。 */
@Composable
fun KbFileRowV2(file: UiKbFile, progress: UiKbProgress?, onClick: () -> Unit) {
    // Colors for the texts; the thumbnail uses LocalContext only for image files.
    val colors = NnTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowDouble)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
    ) {
        // Only image MIME types try a thumbnail; it is decoded once per uri and, if decoding gives
        // null, the row shows no image.
        if (file.mime.startsWith("image/")) {
            val context = LocalContext.current
            val thumb = remember(file.uri) { decodeImageAny(context, file.uri, 256)?.asImageBitmap() }
            thumb?.let {
                Image(
                    bitmap = it, contentDescription = file.displayName,
                    modifier = Modifier
                        .size(nnSize.controlMd)
                        .clip(RoundedCornerShape(nnRadius.sm)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f).padding(vertical = nnSpace.group),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
            ) {
                // fill = false lets the name shrink only as needed, so the source tag stays right
                // next to it instead of being pushed to the edge.
                Text(
                    file.displayName,
                    style = nnType.body,
                    color = colors.ink1,
                    maxLines = 2,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Only one source tag is shown, checked in the order chat, folder, share; a file
                // with none of the flags gets no tag.
                val tag = when {
                    file.isChatUpload -> R.string.kb_tag_chat
                    file.isFolderSync -> R.string.kb_tag_folder
                    file.isShareIn -> R.string.kb_tag_share
                    else -> null
                }
                tag?.let { NnTag(stringResource(it)) }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
            ) {
                // Tone follows the same order as statusLabel: running progress with total above 0
                // wins, then no text, then ready and failed. Example: a ready file with progress 3
                // of 10 gets the neutral tone and the indexing label.
                val statusTone = when {
                    progress != null && progress.total > 0 -> NnTagTone.Neutral
                    file.hasNoText -> NnTagTone.Neutral
                    file.indexStatus == "ready" -> NnTagTone.Success
                    file.indexStatus == "failed" -> NnTagTone.Danger
                    else -> NnTagTone.Neutral
                }
                NnTag(statusLabel(file, progress), tone = statusTone)
                // The category is shown only when not blank, one line long.
                file.category?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it, style = nnType.caption, color = colors.ink3,
                        maxLines = 1,
                    )
                }
            }
            // The summary line appears only when not blank and is cut to two lines.
            file.summary?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it, style = nnType.caption, color = colors.ink3,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun KbRelatedDialog(files: List<UiKbFile>, onDismiss: () -> Unit) {
    // Shows the given related files with their category when present, or an empty message; the
    // only button closes through onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AiTextButton(
                text = stringResource(R.string.kb_related_close),
                onClick = onDismiss,
            )
        },
        title = { Text(stringResource(R.string.kb_related_title), style = nnType.titleSection, color = NnTheme.colors.ink1) },
        text = {
            if (files.isEmpty()) {
                Text(stringResource(R.string.kb_related_empty), color = NnTheme.colors.ink3, style = nnType.body)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(nnSpace.s6)) {
                    files.forEach { f ->
                        Column {
                            Text(
                                text = f.displayName,
                                color = NnTheme.colors.ink1,
                                style = nnType.body,
                                maxLines = 2,
                            )
                            // 关联原因旁证：展示文档分类，给用户解释"为什么关联"；空白分类不显示。
                            f.category?.takeIf { it.isNotBlank() }?.let { category ->
                                Text(category, color = NnTheme.colors.ink3, style = nnType.caption)
                            }
                        }
                    }
                }
            }
        },
        containerColor = NnTheme.colors.raised,
    )
}

@Composable
private fun statusLabel(f: UiKbFile, progress: UiKbProgress?): String = when {
    // Progress counts only when total is above 0. Example: done 3, total 10 gives the indexing
    // label followed by " 3/10"; a total of 0 falls through to the status checks.
    progress != null && progress.total > 0L ->
        stringResource(R.string.kb_status_indexing) + " ${progress.done}/${progress.total}"
    f.hasNoText -> stringResource(R.string.kb_status_no_text)
    f.indexStatus == "ready" -> stringResource(R.string.kb_status_ready)
    f.indexStatus == "failed" -> stringResource(R.string.kb_status_failed)
    f.indexStatus == "embedding" || f.indexStatus == "extracting" -> stringResource(R.string.kb_status_indexing)
    else -> stringResource(R.string.kb_status_pending)
}

@Composable
private fun KbFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A filter chip is an NnKey, with selected showing the active filter.
    NnKey(text = label, onClick = onClick, selected = selected)
}

/** 知识文件表单的圆角：按钮类（chip）与列表卡片（item），取组件令牌。 */
private object Radius {
    /**
     * Corner radii taken from component tokens: chip for button-like shapes, item for list cards.
     */
    val chip = NnComponent.ChipAction.radius
    val item = NnComponent.Card.radius
}

/**
 * Clickable card: clipped to [shape], sheet background with a thin border, one tap target for the
 * whole card, announced by [accessibilityLabel].
 */
@Composable
private fun RetroCard(
    onClick: () -> Unit,
    shape: Shape,
    accessibilityLabel: String,
    modifier: Modifier = Modifier,
    minHeight: Dp = Dp.Unspecified,
    content: @Composable () -> Unit,
) {
    val cols = NnTheme.colors
    // Order matters: the clip comes before the background, border and clickable, so the fill,
    // border and ripple all follow the shape; the semantics line gives the whole card one spoken
    // label.
    Box(
        modifier
            .heightIn(min = minHeight)
            .clip(shape)
            .background(cols.sheet)
            .border(1.dp, cols.lineBorder, shape)
            .clickable(onClickLabel = accessibilityLabel, role = Role.Button, onClick = onClick)
            .semantics { contentDescription = accessibilityLabel },
        contentAlignment = Alignment.CenterStart,
    ) { content() }
}

/**
 * One section of paged knowledge files: a label, then a row per loaded file (name, status and a
 * more-actions button that hands the file to [onFileAction]); [emptyRes] when there is none.
 */
@Composable
private fun KbFileList(
    label: String,
    itemsPage: LazyPagingItems<UiKbFile>,
    rowHeight: Dp,
    emptyRes: Int,
    modifier: Modifier = Modifier,
    actionLabelRes: Int,
    onFileAction: (UiKbFile) -> Unit,
) {
    // The label is always drawn; the empty text replaces the list when the paging source has no
    // items.
    val cols = NnTheme.colors
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(label, style = nnType.label, color = cols.ink3)
        // itemCount 0 also covers a source that has not delivered its first page yet, so the empty
        // text can show briefly before rows appear.
        if (itemsPage.itemCount == 0) {
            Text(stringResource(emptyRes), style = nnType.bodySm, color = cols.ink3, modifier = Modifier.padding(vertical = 8.dp))
            return@Column
        }
        // The list has no height bound of its own; callers limit it, as the indexed section does
        // with heightIn(max).
        LazyColumn {
            items(itemsPage.itemCount) { i ->
                // A slot whose page is not loaded yet is null and draws nothing.
                val file = itemsPage[i] ?: return@items
                Row(Modifier.fillMaxWidth().heightIn(min = rowHeight), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(file.displayName, style = nnType.body, color = cols.ink1, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // No progress is passed here, so these rows show only the stored status,
                        // never the done/total counts.
                        Text(statusLabel(file, null), style = nnType.caption, color = cols.ink3, maxLines = 1)
                    }
                    // The more-actions button hands the whole file to onFileAction, which in this
                    // screen stores its id to open the actions dialog.
                    NnIconButton(onClick = { onFileAction(file) }, contentDescription = stringResource(actionLabelRes)) {
                        Icon(painter = painterResource(R.drawable.ic_more), contentDescription = null, tint = cols.ink3, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}

/** Takes one pending move-down request: true once, and the flag is cleared after this composition. */
@Composable
private fun drainOneNextDown(pending: MutableState<Boolean>?): Boolean {
    // A null state or a false value means no request, and nothing is written.
    val grant = pending?.value == true
    // SideEffect runs after this composition is applied, so this pass still sees true; the reset
    // then triggers one more recomposition in which grant is false.
    if (grant) SideEffect { pending?.value = false }
    return grant
}

/** With a granted request and a target row, size changes of the list (a row coming in) are tweened. */
private fun Modifier.tweenLastScrollableRowIn(row: Int, grant: Boolean): Modifier =
    if (grant && row >= 0) animateContentSize(tween()) else this
