package com.evlenia.niannian.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.AiPillSwitch
import com.evlenia.niannian.app.ui.NnInputRow
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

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
    val n = NnTheme.colors
    Column(Modifier.fillMaxWidth()) {
        if (!hidePrivateToggle) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = nnSize.rowDouble)
                    .clickable(onClick = onPrivateToggle)
                    .padding(horizontal = nnSpace.insetPage),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
            ) {
                // Weight 1 gives the labels all the width left over and keeps the switch at the
                // end.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.kb_private_toggle),
                        color = n.ink1,
                        style = nnType.body,
                    )
                    // The caption switches between the on and off descriptions, so it always
                    // describes the current mode.
                    Text(
                        text = stringResource(
                            if (isPrivate) R.string.kb_private_toggle_on_desc
                            else R.string.kb_private_toggle_off_desc,
                        ),
                        color = n.ink3,
                        style = nnType.caption,
                    )
                }
                // The switch gets only its checked state here. Taps are handled by the row's
                // clickable, so the whole row is the tap target.
                AiPillSwitch(checked = isPrivate)
            }
        }
        // Create stays disabled for blank or whitespace-only text and while busy, so a second
        // create cannot start during one in progress. The navigation-bar inset is applied before
        // the keyboard inset, so its height is not added twice while the keyboard is open.
        NnInputRow(
            text = text,
            onTextChange = onTextChange,
            placeholder = stringResource(R.string.kb_new_placeholder),
            primaryEnabled = text.isNotBlank() && !isBusy,
            busy = isBusy,
            onPrimary = onCreate,
            contentDesc = stringResource(R.string.kb_create),
            modifier = Modifier
                .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
                .navigationBarsPadding()
                .imePadding(),
            maxLines = 1,
        )
    }
}
