/*
 * Handles content shared to or opened with the app, and imports it into a chosen knowledge base.
 * In `onCreate`, consent is checked, an optional target id is resolved, and the incoming intent is
 * parsed; if nothing importable arrived, a system file picker is opened instead. Whichever route
 * yields the `SharedPayload` writes it into `payload` state, and only then does `setContent` draw
 * `ShareDialog`. The dialog loads the KB list off the main thread, lets the user pick one, and
 * hands the confirm action to `doImport`. `doImport` stages and imports each entry, tallies the
 * outcomes, shows a `receipt` toast and finishes the activity. `ShareBody` is a stateless renderer
 * that receives all of its state and callbacks as parameters.
 */
package com.evlenia.niannian.app.share

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.evlenia.niannian.app.MainActivity
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.privacyConsentGranted
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnRadioRow
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.platform.CoreProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KbShareActivity : ComponentActivity() {

    /**
     * Written once in `onCreate` and read by the dialog's loading effect; null means there is no
     * preferred target.
     */
    private var preselectKbId: Long? = null
    /**
     * Compose state, so when the picker callback sets it later, the dialog appears on
     * recomposition.
     */
    private val payload = mutableStateOf<SharedPayload?>(null)

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity starts. An empty selection means the user backed out, so the activity
     * closes.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isEmpty()) finish() else payload.value = classify(this, uris)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without consent no dialog is shown; the main screen is opened in a new task, and the
        // return skips `setContent`.
        if (!privacyConsentGranted(this)) {
            Toast.makeText(this, R.string.share_need_consent, Toast.LENGTH_LONG).show()
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            finish(); return
        }
        // 目标 KB 优先级 = 长按快捷入口（dynamic shortcut id）> EXTRA_KB_ID。
        val fromShortcut = ShareShortcuts.kbIdFromShortcut(intent.getStringExtra(Intent.EXTRA_SHORTCUT_ID))
        // A missing extra yields -1, and `takeIf { it > 0 }` turns that, zero or any negative id
        // into null. A parsable shortcut id takes precedence.
        preselectKbId = fromShortcut ?: intent.getLongExtra(EXTRA_KB_ID, -1L).takeIf { it > 0 }

        // 解析分享内容。拿不到任何可导无 URI 时拉系统文件选择兜底。
        val shared = readSharedPayload(this, intent)
        // The picker fallback applies only when there is neither importable content nor any
        // unsupported entry. If only unsupported entries exist, the dialog still shows so the
        // skipped names are listed, with confirm disabled because the payload is empty.
        if (shared.isEmpty && shared.unsupported.isEmpty()) {
            if (preselectKbId == null) {
                // 既无可导内容也无预选库：提示后直接退出。
                Toast.makeText(this, R.string.share_nothing_usable, Toast.LENGTH_SHORT).show()
                finish(); return
            }
            // Any MIME type is accepted. If the launch throws, the activity just finishes;
            // otherwise `payload` stays null until the picker returns.
            runCatching { picker.launch(arrayOf("*/*")) }.onFailure { finish() }
        } else {
            payload.value = shared
        }

        setContent {
            AiChatTheme {
                // Draws nothing while `payload` is still null, for example while the picker is
                // open.
                val shared = payload.value ?: return@AiChatTheme
                ShareDialog(shared)
            }
        }
    }

    @Composable
    private fun ShareDialog(shared: SharedPayload) {
        val core = remember { CoreProvider.get(applicationContext) }
        val kbState = remember { mutableStateOf<List<ShareKb>>(emptyList()) }
        val selected = remember { mutableStateOf<Long?>(null) }
        val busy = remember { mutableStateOf(false) }

        // Runs once when the dialog enters composition. If `listKbs` fails, the list stays empty,
        // and `ShareBody` keeps showing its loading text. A failing `defaultKbId` only drops the
        // default.
        LaunchedEffect(Unit) {
            val loaded = withContext(Dispatchers.IO) {
                runCatching {
                    val kbs = core.listKbs().map { ShareKb(it.id, it.name, it.isPrivate) }
                    val default = runCatching { core.defaultKbId(false) }.getOrNull()
                    kbs to default
                }.getOrNull()
            }
            kbState.value = loaded?.first ?: emptyList()
            // 快捷入口预选优先于默认目标，其次取第一个库。
            selected.value = preselectKbId?.takeIf { pre -> kbState.value.any { it.id == pre } }
                ?: loaded?.second ?: kbState.value.firstOrNull()?.id
        }

        // Back or an outside tap is ignored while an import runs, so the activity is not finished
        // mid-import.
        fun close() { if (!busy.value) finish() }
        AlertDialog(
            onDismissRequest = { close() },
            title = { },
            text = {
                ShareBody(
                    payload = shared,
                    kbs = kbState.value,
                    selectedId = selected.value,
                    loading = busy.value,
                    onPick = { selected.value = it },
                    onOpenElsewhere = if (intent.action == Intent.ACTION_VIEW) {
                        { reopenElsewhere() }
                    } else null,
                )
            },
            // 导入中有 busy 态防连点。
            confirmButton = {
                AiDialogButton(
                    stringResource(R.string.share_confirm),
                    {
                        // The button is already disabled when nothing is selected; this guard also
                        // makes `id` non-null.
                        val id = selected.value ?: return@AiDialogButton
                        // `busy` is set synchronously before the coroutine starts, which disables
                        // both buttons immediately and prevents a double import.
                        doImport(shared, id) { busy.value = true }
                    },
                    primary = true,
                    enabled = !busy.value && selected.value != null && !shared.isEmpty,
                )
            },
            dismissButton = { AiDialogButton(stringResource(R.string.cancel), { finish() }, enabled = !busy.value) },
        )
    }

    /** VIEW 分享「走其他来源」：排除自身的系统选择器把原 URI 原样转给别的阅读器。 */
    private fun reopenElsewhere() {
        // With no data URI nothing happens and the activity stays open.
        val uri = intent.data ?: return
        // The intent's declared type is preferred; otherwise the content resolver is asked.
        val mime = intent.type ?: contentResolver.getType(uri)
        val view = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Excluding this activity keeps the chooser from offering the app itself, so the content
        // cannot loop back here.
        val chooser = Intent.createChooser(view, null).putExtra(
            Intent.EXTRA_EXCLUDE_COMPONENTS, arrayOf(ComponentName(this, KbShareActivity::class.java)),
        )
        // A failed launch is ignored; the activity finishes either way.
        runCatching { startActivity(chooser) }
        finish()
    }

    /** 真正导入：文本与文件经 staging 后逐个导入，逐文件结算 + 回执。 */
    private fun doImport(shared: SharedPayload, kbId: Long, onStart: () -> Unit) {
        onStart()
        // Tied to the activity lifecycle, so the coroutine is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            val core = CoreProvider.get(applicationContext)
            val result = withContext(Dispatchers.IO) {
                // Each of `added`, `deduped` and `failed` grows by one per processed entry: the
                // shared text first, then each file.
                var added = 0; var deduped = 0; var failed = 0
                shared.text?.let { t ->
                    val st = stageSharedText(this@KbShareActivity, t)
                    // Staging that returns null counts as one failure without calling the import.
                    if (st == null) failed++ else {
                        val r = runCatching { core.importKbFileShared(kbId, st.displayName, st.file.absolutePath, st.mime) }.getOrNull()
                        // The staged copy is deleted whether the import succeeded or threw, since
                        // `runCatching` absorbs the exception.
                        st.file.delete()
                        if (r == null) failed++ else if (r.deduped) deduped++ else added++
                    }
                }
                for (item in shared.items) {
                    // An oversized file counts as failed, and the loop moves on to the next item.
                    val st = try { stageForImport(this@KbShareActivity, item) }
                        catch (_: TooLargeException) { failed++; continue }
                    if (st == null) { failed++; continue }
                    val r = runCatching { core.importKbFileShared(kbId, st.displayName, st.file.absolutePath, st.mime) }.getOrNull()
                    st.file.delete()
                    // A successful import whose result has `deduped` set counts as a duplicate
                    // rather than an addition.
                    if (r == null) failed++ else if (r.deduped) deduped++ else added++
                }
                Triple(added, deduped, failed)
            }
            val (added, deduped, failed) = result
            // An exception or a missing KB gives an empty name, and the receipt is still shown.
            val kbName = withContext(Dispatchers.IO) {
                runCatching { core.getKb(kbId)?.name }.getOrNull().orEmpty()
            }
            Toast.makeText(this@KbShareActivity, receipt(kbName, added, deduped, failed), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Joins only the non-zero parts. Example: added=2, deduped=0, failed=1 gives the added text
     * and the failed text joined by "；". When all three are zero, the failed message with count 0
     * is returned instead of an empty string.
     */
    private fun receipt(kbName: String, added: Int, deduped: Int, failed: Int): String {
        val parts = buildList {
            if (added > 0) add(getString(R.string.share_receipt_added, added, kbName))
            if (deduped > 0) add(getString(R.string.share_receipt_deduped, deduped, kbName))
            if (failed > 0) add(getString(R.string.share_receipt_failed, failed))
        }
        return parts.joinToString("；").ifEmpty { getString(R.string.share_receipt_failed, failed) }
    }

    companion object {
        /** 目标库 id（long extra）；快捷入口走 EXTRA_SHORTCUT_ID。 */
        const val EXTRA_KB_ID = "com.evlenia.niannian.app.extra.KB_ID"
    }
}

/**
 * Pure rendering: selection and the "open elsewhere" action are reported through `onPick` and
 * `onOpenElsewhere`.
 */
@Composable
fun ShareBody(
    payload: SharedPayload,
    kbs: List<ShareKb>,
    selectedId: Long?,
    loading: Boolean,
    onOpenElsewhere: (() -> Unit)?,
    onPick: (Long) -> Unit,
) {
    val c = NnTheme.colors
    val sm = nnType.caption
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.verticalScroll(rememberScrollState()),
    ) {
        // —— 本应用自制稿：文件名和首个非空行预览 ——
        payload.text?.let { note ->
            Text(note.fileName, style = nnType.body, color = c.ink1)
            // The first non-blank line, or empty when every line is blank; it is cut to 80
            // characters below.
            val preview = note.content.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
            Text(preview.take(80), style = sm, color = c.ink3)
        }
        // —— 分享的文件：最多显示三个文件名 ——
        if (payload.items.isNotEmpty()) {
            // Only the first three display names are shown; the total count appears in the line
            // below.
            val names = payload.items.take(3).joinToString("、") { it.displayName }
            Text(names, style = nnType.body, color = c.ink1)
            // A total of zero or less yields no size text at all.
            val size = payload.totalBytes
                .takeIf { it > 0 }
                ?.let { formatBytes(it) }
            // Example: 5 files totalling 3 MB uses the count-plus-size string; 2 files of 500
            // bytes show just "500B"; 2 files with unknown size show nothing.
            val countText = when {
                payload.items.size > 3 && size != null ->
                    stringResource(R.string.share_count_more, payload.items.size, size)
                payload.items.size > 3 ->
                    stringResource(R.string.share_count, payload.items.size)
                size != null -> size
                else -> null
            }
            if (countText != null) {
                Text(countText, style = nnType.caption.tnum, color = c.ink3)
            }
        }
        if (payload.unsupported.isNotEmpty()) {
            Text(
                stringResource(
                    R.string.share_skipped_unsupported,
                    payload.unsupported.size,
                    payload.unsupported.take(3).joinToString("、"),
                ),
                style = sm,
                color = c.ink3,
            )
        }
        // `dropped` is reported against the `MAX_SHARE_FILES` cap.
        if (payload.dropped > 0) {
            Text(
                stringResource(R.string.share_dropped, MAX_SHARE_FILES, payload.dropped),
                style = sm,
                color = c.ink3,
            )
        }
        Spacer(Modifier.height(nnSpace.s6))
        // The spinner replaces the KB list during import. An empty list shows the loading text,
        // which also covers a failed load.
        when {
            loading -> CircularProgressIndicator(Modifier.height(24.dp))
            kbs.isEmpty() -> Text(
                stringResource(R.string.share_loading_kbs),
                style = sm,
                color = c.ink3,
            )
            else -> kbs.forEach { kb ->
                val selected = kb.id == selectedId
                NnRadioRow(
                    selected = selected,
                    label = kb.name,
                    onClick = { onPick(kb.id) },
                    subtitle = stringResource(
                        if (kb.isPrivate) R.string.folder_sync_privacy_private
                        else R.string.folder_sync_privacy_normal,
                    ),
                )
            }
        }
        // Hidden during import, so the content cannot be sent elsewhere while it is being
        // imported.
        if (onOpenElsewhere != null && !loading) {
            Spacer(Modifier.height(nnSpace.related))
            AiTextButton(
                text = stringResource(R.string.share_open_elsewhere),
                onClick = onOpenElsewhere,
            )
        }
    }
}

/**
 * Megabytes get one decimal, while kilobytes use integer division. Example: 1536 gives "1KB", and
 * 1572864 gives "1.5MB".
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1024L * 1024L -> "%.1fMB".format(bytes / (1024.0 * 1024.0))
    bytes >= 1024L -> "${bytes / 1024}KB"
    else -> "${bytes}B"
}
