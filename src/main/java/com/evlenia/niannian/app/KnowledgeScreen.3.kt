package com.evlenia.niannian.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
private fun KbRowV2(
    base: UiKnowledgeBase,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = NnTheme.colors
    // The minimum height lets the row grow with larger text instead of clipping it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowSingle)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        // The name takes whatever width is left after the badge and delete button, and long names
        // are cut to one line with an ellipsis, so the trailing controls are never pushed off the
        // row.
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
        NnIconButton(
            onClick = onDelete,
            contentDescription = stringResource(R.string.kb_delete),
            size = nnSize.controlSm,
        ) {
            // The description is null because the enclosing button already carries the delete
            // label, so screen readers announce it once.
            Icon(
                painter = painterResource(R.drawable.ic_trash),
                contentDescription = null,
                tint = colors.ink3,
                modifier = Modifier.size(nnSize.iconMd),
            )
        }
    }
}

@Composable
fun KbPrivateBadge(modifier: Modifier = Modifier) {
    NnTag(text = stringResource(R.string.kb_private_badge), modifier = modifier)
}

@Composable
private fun KbCreateComposer(
    draftName: String,
    creating: Boolean,
    listening: Boolean,
    recording: Boolean,
    onDraftChange: (String) -> Unit,
    onCreate: () -> Unit,
    onToggleVoice: () -> Unit,
) {
    // Arguments are passed by position, so three adjacent Booleans would silently swap if the
    // composer's parameter order changed.
    KbCreateComposerV2(draftName, creating, listening, recording, onDraftChange, onCreate, onToggleVoice)
}
