/*
 * Lets the user bind device folders to knowledge bases and manage those bindings, using UI models
 * read from the ChatViewModel state flow. FolderSyncScreen loads the knowledge bases and folder
 * bindings on entry, and again on every resume, where it also rescans enabled folders. Choosing a
 * folder goes through the system tree picker, asks for a persistable read grant and hands the tree
 * URI to the view model for a preview. When the state carries a pending preview, PickKbDialog asks
 * which knowledge base to use. Each bound folder is shown by FolderCardV2, whose actions call back
 * into the view model, and unbinding goes through a confirmation dialog that either keeps or
 * removes the imported documents.
 */
package com.evlenia.niannian.app

import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnRadioRow
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.text.DateFormat
import java.util.Date

/**
 * Document URI under the external storage provider for the Download/WeiXin directory. It is passed
 * to OpenDocumentTree only as the picker's starting location, and the user can still choose any
 * other folder.
 */
private val WECHAT_DOWNLOAD_TREE: Uri = DocumentsContract.buildDocumentUri(
    "com.android.externalstorage.documents",
    "primary:Download/WeiXin",
)

/**
 * Folder-sync management surface. State comes from ChatViewModel as pure UI models.
 */
@Composable
fun FolderSyncScreen(vm: ChatViewModel, onBack: () -> Unit) {
    // Every change to the view model state recomposes the screen, so cards, progress, notices and
    // dialogs all follow this one snapshot.
    val s by vm.state.collectAsState()
    val c = NnTheme.colors
    val context = LocalContext.current
    BackHandler(onBack = onBack)
    // Folder waiting for unbind confirmation; when it is non-null the AlertDialog at the end of
    // this function is shown, and setting it back to null closes it.
    var unbinding by remember { mutableStateOf<UiKbFolder?>(null) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Runs once when the screen enters composition. ON_RESUME usually also arrives on first
    // display, so the folder list can be fetched twice at entry.
    LaunchedEffect(Unit) {
        vm.refreshKbs()
        vm.refreshKbFolders()
    }
    // Refresh bindings and rescan enabled folders whenever the screen resumes.
    DisposableEffect(lifecycleOwner) {
        // Resuming covers coming back from the system picker or from another app that changed
        // files, which is why enabled folders are rescanned here and not only at entry.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                vm.refreshKbFolders()
                vm.scanEnabledKbFolders()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the effect leaves or the owner changes stops a disposed
        // screen from still triggering refreshes and scans.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A null URI means the user cancelled the picker, so nothing is previewed.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Persist the read grant so the tree stays accessible later; failures are ignored.
        runCatching {
            // Without a persisted grant, access to the tree would end with this process. The call
            // can throw, for example when the grant cannot be persisted, and the preview then goes
            // ahead with only the temporary grant.
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
        }
        // The view model gets the URI as a string plus a readable name. The pick dialog below
        // appears once its state exposes folderPending.
        vm.previewKbFolder(uri.toString(), treeDisplayName(uri))
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        AiScreenHeader(stringResource(R.string.folder_sync_title), onBack)

        // Both branches use weight(1f), so the footer stays pinned to the bottom whether or not
        // the list is empty.
        if (s.kbFolders.isEmpty()) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    stringResource(R.string.folder_sync_empty),
                    color = c.ink3,
                    textAlign = TextAlign.Center,
                    style = nnType.body,
                    modifier = Modifier.padding(nnSpace.s12),
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
                verticalArrangement = Arrangement.spacedBy(nnSpace.group),
            ) {
                // Keying by folder id keeps each card's composition attached to the right folder
                // when the list is reloaded or reordered.
                items(
                    s.kbFolders,
                    key = { it.id },
                ) { f ->
                    FolderCardV2(
                        folder = f,
                        scanning = s.folderScanning == f.id,
                        progress = s.folderProgress[f.id],
                        onScan = { vm.scanKbFolder(f.id) },
                        onToggle = { vm.setKbFolderEnabled(f.id, !f.enabled) },
                        onToggleImages = { vm.setKbFolderSyncImages(f.id, !f.syncImages) },
                        onUnbind = { unbinding = f },
                    )
                }
            }
        }

        // Both buttons open the same picker. The WeChat button only sets the initial location, and
        // null leaves the start location to the picker.
        FolderSyncFooterV2(
            notice = s.folderNotice,
            onAddWechat = { launcher.launch(WECHAT_DOWNLOAD_TREE) },
            onAdd = { launcher.launch(null) },
        )
    }

    // Cancelling clears the pending preview in the view model. Confirming passes the chosen
    // knowledge base id to confirmKbFolder.
    s.folderPending?.let { pending ->
        PickKbDialog(pending, s.kbs, onDismiss = vm::cancelKbFolderPending, onPick = vm::confirmKbFolder)
    }
    // The confirm button keeps the imported documents and the dismiss button, in danger colour,
    // deletes them. Each clears unbinding first so the dialog closes before the view model acts.
    unbinding?.let { folder ->
        AlertDialog(
            onDismissRequest = { unbinding = null },
            title = { Text(stringResource(R.string.folder_sync_unbind_title, folder.displayName)) },
            text = { Text(stringResource(R.string.folder_sync_unbind_body)) },
            confirmButton = {
                AiDialogButton(
                    stringResource(R.string.folder_sync_unbind_keep),
                    onClick = {
                        unbinding = null
                        vm.unbindKbFolder(folder.id, removeDocs = false)
                    },
                )
            },
            dismissButton = {
                AiTextButton(
                    stringResource(R.string.folder_sync_unbind_remove),
                    onClick = {
                        unbinding = null
                        vm.unbindKbFolder(folder.id, removeDocs = true)
                    },
                    color = NnTheme.colors.dangerFg,
                )
            },
        )
    }
}

/**
 * Footer with an optional notice caption above the two add buttons. It is padded for the
 * navigation bar because it sits at the bottom of the screen.
 */
@Composable
fun FolderSyncFooterV2(notice: String?, onAddWechat: () -> Unit, onAdd: () -> Unit) {
    val c = NnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.group),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (notice != null) {
            Text(
                notice,
                color = c.ink3,
                textAlign = TextAlign.Center,
                style = nnType.caption,
                modifier = Modifier.padding(bottom = nnSpace.related),
            )
        }
        AiTextButton(stringResource(R.string.folder_sync_add_wechat), onAddWechat)
        NnButton(
            text = stringResource(R.string.folder_sync_add),
            onClick = onAdd,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = nnSpace.tight),
            variant = NnButtonVariant.Secondary,
        )
    }
}

/**
 * One card per bound folder. While this folder is scanning, all four actions are disabled, and
 * "scan now" also needs the folder to be enabled.
 */
@Composable
fun FolderCardV2(
    folder: UiKbFolder,
    scanning: Boolean,
    progress: Pair<Long, Long>?,
    onScan: () -> Unit,
    onToggle: () -> Unit,
    onToggleImages: () -> Unit,
    onUnbind: () -> Unit,
) {
    val c = NnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .nnCardSurface()
            .padding(start = NnComponent.Card.padding, end = NnComponent.Card.padding, top = NnComponent.Card.padding),
    ) {
        Text(
            text = folder.displayName,
            style = nnType.titleCard,
            color = c.ink1,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Row(
            modifier = Modifier.padding(top = nnSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            Text(
                text = folder.kbName + " · " + stringResource(R.string.folder_sync_file_count, folder.fileCount.toInt()),
                style = nnType.bodySm,
                color = c.ink2,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            NnTag(
                stringResource(if (folder.isPrivate) R.string.folder_sync_scope_private else R.string.folder_sync_scope_normal),
            )
        }
        Text(
            text = folderScanStatus(folder, scanning, progress),
            color = c.ink3,
            style = nnType.caption.tnum,
            modifier = Modifier.padding(top = nnSpace.tight),
        )
        // The negative offset cancels the small buttons' own horizontal padding, so the first
        // label lines up with the card's text edge.
        FlowRow(
            modifier = Modifier
                .padding(top = nnSpace.related, bottom = nnSpace.tight)
                .offset(x = -NnComponent.Button.paddingSm),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            FolderActionV2(stringResource(R.string.folder_sync_scan_now), enabled = !scanning && folder.enabled, onClick = onScan)
            FolderActionV2(
                text = stringResource(if (folder.enabled) R.string.folder_sync_pause else R.string.folder_sync_resume),
                enabled = !scanning,
                onClick = onToggle,
            )
            FolderActionV2(
                text = stringResource(if (folder.syncImages) R.string.folder_sync_images_on else R.string.folder_sync_images_off),
                enabled = !scanning,
                onClick = onToggleImages,
            )
            FolderActionV2(stringResource(R.string.folder_sync_unbind), enabled = !scanning, onClick = onUnbind, danger = true)
        }
    }
}

@Composable
private fun FolderActionV2(text: String, enabled: Boolean, onClick: () -> Unit, danger: Boolean = false) {
    NnButton(
        text = text,
        onClick = onClick,
        enabled = enabled,
        variant = NnButtonVariant.Plain,
        size = NnButtonSize.Sm,
        contentColor = if (danger) NnTheme.colors.dangerFg else Color.Unspecified,
        containerColor = Color.Transparent,
    )
}

@Composable
private fun folderScanStatus(folder: UiKbFolder, scanning: Boolean, progress: Pair<Long, Long>?): String = when {
    scanning -> stringResource(R.string.folder_sync_scanning)
    // Counts are narrowed to Int for the string resource, so counts above Int.MAX_VALUE would
    // wrap.
    progress != null -> stringResource(R.string.folder_sync_indexing, progress.first.toInt(), progress.second.toInt())
    !folder.enabled -> stringResource(R.string.folder_sync_paused)
    folder.lastScanAt == null -> stringResource(R.string.folder_sync_never_scanned)
    else -> stringResource(
        R.string.folder_sync_last_scan,
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(folder.lastScanAt!!)),
    )
}

@Composable
private fun PickKbDialog(pending: UiFolderPending, kbs: List<UiKnowledgeBase>, onDismiss: () -> Unit, onPick: (Long) -> Unit) {
    val c = NnTheme.colors
    // The default choice is the first private knowledge base, otherwise the first one, and null
    // when the list is empty. Keying remember on kbs resets the choice whenever the list changes.
    var pickedId by remember(kbs) { mutableStateOf(kbs.firstOrNull { it.isPrivate }?.id ?: kbs.firstOrNull()?.id) }
    // Confirm stays disabled when access was denied, no knowledge base exists or nothing is
    // chosen, which matches the text branches below.
    val canConfirm = !pending.denied && kbs.isNotEmpty() && pickedId != null
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.folder_sync_pick_kb)) },
        text = {
            when {
                pending.denied -> Text(stringResource(R.string.folder_sync_denied))
                kbs.isEmpty() -> Text(stringResource(R.string.folder_sync_no_kb))
                else -> Column {
                    Text(
                        stringResource(R.string.folder_sync_found, pending.displayName, pending.fileCount, formatBytes(pending.totalBytes)),
                        color = c.ink1,
                        style = nnType.body,
                    )
                    if (pending.skippedImages > 0) {
                        Text(stringResource(R.string.folder_sync_skipped_images, pending.skippedImages), color = c.ink3, style = nnType.caption)
                    }
                    Spacer(Modifier.height(nnSpace.s6))
                    kbs.forEach { kb ->
                        NnRadioRow(
                            selected = pickedId == kb.id,
                            onClick = { pickedId = kb.id },
                            label = kb.name,
                            subtitle = stringResource(if (kb.isPrivate) R.string.folder_sync_privacy_private else R.string.folder_sync_privacy_normal),
                        )
                    }
                }
            }
        },
        confirmButton = {
            AiDialogButton(stringResource(R.string.folder_sync_confirm), onClick = { pickedId?.let(onPick) }, enabled = canConfirm, primary = true)
        },
        dismissButton = { AiDialogButton(stringResource(R.string.cancel), onClick = onDismiss) },
    )
}

/**
 * Uses 1024-based units: 1,572,864 bytes gives "1.5MB", 1,536 gives "1KB" because whole-KB
 * division truncates, and 1,023 gives "1023B". String.format uses the default locale, so the
 * decimal separator can be a comma.
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1024L * 1024L -> String.format("%.1fMB", bytes / 1_048_576.0)
    bytes >= 1024L -> "${bytes / 1024}KB"
    else -> "${bytes}B"
}

private fun treeDisplayName(uri: Uri): String {
    // URIs that are not tree URIs make getTreeDocumentId throw, and the whole URI string is then
    // used as the name.
    val docId = runCatching { DocumentsContract.getTreeDocumentId(uri) }.getOrNull() ?: return uri.toString()
    // Keeps the last path segment and drops any volume prefix. For example,
    // "primary:Download/WeiXin" becomes "WeiXin", and a volume root "primary:" becomes blank, so
    // the full document id is returned instead.
    val tail = docId.substringAfterLast('/').substringAfterLast(':')
    return tail.ifBlank { docId }
}
