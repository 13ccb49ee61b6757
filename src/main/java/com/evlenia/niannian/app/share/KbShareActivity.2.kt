package com.evlenia.niannian.app.share

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnRadioRow
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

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
            // The preview is the first non-blank line, cut to 80 characters. It is empty when
            // every line is blank.
            val preview = note.body.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
            Text(preview.take(80), style = sm, color = c.ink3)
        }
        // —— 分享的文件：最多显示三个文件名 ——
        if (payload.items.isNotEmpty()) {
            val names = payload.items.take(3).joinToString("、") { it.displayName }
            Text(names, style = nnType.body, color = c.ink1)
            // A total of zero or less counts as unknown size and is left out of the text.
            val size = payload.totalBytes
                .takeIf { it > 0 }
                ?.let { formatBytes(it) }
            // The count only matters past three files, because up to three names are already
            // listed in full. With three or fewer files only the size shows, and nothing shows
            // when the size is unknown.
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
        if (payload.dropped > 0) {
            Text(
                stringResource(R.string.share_dropped, 20, payload.dropped),
                style = sm,
                color = c.ink3,
            )
        }
        Spacer(Modifier.height(nnSpace.s6))
        when {
            // Loading is checked first, so the list and the empty text never show while it runs.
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
        // The button stays hidden while loading and when no handler is given.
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
 * Sizes of 1 MiB and up get one decimal, so 1572864 gives "1.5MB". The KB branch uses integer
 * division, so 1536 gives "1KB". The decimal separator follows the default locale.
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1024L * 1024L -> "%.1fMB".format(bytes / (1024.0 * 1024.0))
    bytes >= 1024L -> "${bytes / 1024}KB"
    else -> "${bytes}B"
}
