package com.evlenia.niannian.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * Tapping outside and the close button both run the same onDismiss.
 */
@Composable
private fun KbRelatedDialog(files: List<UiKbFile>, onDismiss: () -> Unit) {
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
                // An empty list shows a message rather than an empty column.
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

/**
 * Order of the branches sets priority. Any status not listed here, including null, falls through
 * to pending.
 */
@Composable
private fun statusLabel(f: UiKbFile, progress: UiKbProgress?): String = when {
    // Live progress wins over the stored status, but only once total is above zero, so no "0/0" is
    // shown. For example, done 3 and total 10 appends " 3/10" to the indexing label.
    progress != null && progress.total > 0L ->
        stringResource(R.string.kb_status_indexing) + " ${progress.done}/${progress.total}"
    // A file with no text gets its own label before indexStatus is read, so it never shows as
    // ready or failed.
    f.hasNoText -> stringResource(R.string.kb_status_no_text)
    f.indexStatus == "ready" -> stringResource(R.string.kb_status_ready)
    f.indexStatus == "failed" -> stringResource(R.string.kb_status_failed)
    // Both stages share one label with no counts when no progress is available.
    f.indexStatus == "embedding" || f.indexStatus == "extracting" -> stringResource(R.string.kb_status_indexing)
    else -> stringResource(R.string.kb_status_pending)
}

@Composable
private fun KbFilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    NnKey(label = label, onClick = onClick, selected = selected)
}
