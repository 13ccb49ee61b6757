package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.kbAccepts
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// One link retrieval row: the file name, then the retrieving status, the file actions
// or a retry action, and a close button.
@Composable
private fun LinkRetrieveRowV2(
    link: String,
    retrieving: Boolean,
    filePath: String?,
    onRetry: () -> Unit,
    onOpen: () -> Unit,
    onShare: () -> Unit,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = NnTheme.colors
    // Shows the last path segment, e.g. "dir/report.pdf" becomes "report.pdf"; a value with no '/'
    // is shown whole.
    val name = (filePath ?: link).substringAfterLast('/')
    val shape = RoundedCornerShape(nnRadius.sm)
    // The outer padding comes before clip and background, so it stays outside the card; the final
    // start padding insets the text.
    Row(
        modifier = Modifier
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.tight)
            .fillMaxWidth()
            .clip(shape)
            .background(colors.sheet)
            .border(NnLine.border, colors.lineDivider, shape)
            .padding(start = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // fill = false lets the name shrink and ellipsize to keep room for the actions and close
        // button, without stretching when short.
        Text(
            text = name,
            style = nnType.bodySm,
            color = colors.ink1,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false)
        )
        // Retrieving is checked first, so the status replaces the file actions even when filePath
        // is already set; retry appears only when neither applies.
        when {
            retrieving -> Text(
                text = stringResource(R.string.workbench_retrieving),
                style = nnType.caption,
                color = colors.ink3,
                modifier = Modifier.padding(horizontal = nnSpace.group)
            )
            filePath != null -> {
                FileActionV2(stringResource(R.string.workbench_open_file), onOpen)
                FileActionV2(stringResource(R.string.workbench_share_file), onShare)
                if (kbAccepts(name, guessMime(filePath))) FileActionV2(stringResource(R.string.workbench_save_kb), onSave)
            }
            else -> FileActionV2(stringResource(R.string.workbench_link_retry), onRetry)
        }
        // Takes the leftover width so the close button sits at the end.
        Spacer(Modifier.weight(1f))
        NnIconButton(
            onClick = onClose,
            contentDescription = stringResource(R.string.workbench_link_close),
            size = nnSize.controlSm
        ) {
            // Null description because the button already carries one.
            Icon(
                painterResource(R.drawable.ic_close),
                null,
                Modifier.size(nnSize.iconSm),
                tint = colors.ink3
            )
        }
    }
}
