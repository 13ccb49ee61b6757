package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.nnElevation1
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// Failure card shown for a studio run. It lays out the status dot and note text on one row
// and the action buttons on a second row.
@Composable
private fun FailCardV2(
    view: FailView,
    message: String,
    onRetry: () -> Unit,
    onRevise: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier,
) {
    val colors = NnTheme.colors
    val shape = RoundedCornerShape(nnRadius.md)
    // Modifier order matters here. The outer padding keeps the card off its neighbours, clip comes
    // before background so the fill follows the rounded shape, and the inner padding comes last so
    // content sits inside the fill.
    Column(
        modifier
            .fillMaxWidth()
            .padding(nnSpace.related)
            .nnElevation1(shape)
            .clip(shape)
            .background(colors.raised)
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.group),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            Box(Modifier.size(NnComponent.Answer.dot).clip(CircleShape).background(colors.dangerFill))
            Text(
                when (view.note) {
                    FailNote.INTERRUPTED -> stringResource(R.string.studio_interrupted)
                    FailNote.CONTENT_OUTPUT -> stringResource(R.string.studio_fail_content_output)
                    FailNote.CONTENT_INPUT -> stringResource(R.string.studio_fail_content_input)
                    FailNote.CONTENT -> stringResource(R.string.studio_fail_content)
                    FailNote.CREDITS -> stringResource(R.string.studio_fail_credits)
                    FailNote.RATE_LIMITED -> stringResource(R.string.studio_fail_rate_limited)
                    FailNote.TIMEOUT -> stringResource(R.string.studio_fail_timeout)
                    FailNote.AUTH -> stringResource(R.string.studio_fail_auth)
                    FailNote.UPSTREAM -> stringResource(R.string.studio_fail_upstream)
                    // Only MESSAGE uses the message argument; every other note shows fixed text
                    // and ignores it.
                    FailNote.MESSAGE -> stringResource(R.string.studio_fail_generic, message)
                },
                color = colors.ink1,
                style = nnType.bodySm,
                modifier = Modifier.weight(1f),
            )
        }
        // Buttons pack to the end, so delete sits leftmost and the main action sits at the far
        // right.
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related, Alignment.End),
        ) {
            NnButton(stringResource(R.string.studio_delete_version), onDelete, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
            // When retry is offered, revise steps down to Secondary. Otherwise revise is the
            // Primary action.
            NnButton(
                stringResource(R.string.studio_revise),
                onRevise,
                variant = if (view.canRetry) NnButtonVariant.Secondary else NnButtonVariant.Primary,
                size = NnButtonSize.Sm,
            )
            // Retry appears only when canRetry is true, so onRetry is never reachable otherwise.
            if (view.canRetry) NnButton(stringResource(R.string.studio_retry), onRetry, size = NnButtonSize.Sm)
        }
    }
}
