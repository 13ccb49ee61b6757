package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnSubmitButton
import com.evlenia.niannian.app.ui.nnComposerCard
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/*
 * The StudioInputV2 composable draws the text field, its placeholder, the submit button and the chip row.
 */

@Composable
private fun StudioInputV2(
    text: String,
    hasRegion: Boolean,
    hasBase: Boolean,
    enabled: Boolean,
    focusRequester: FocusRequester,
    onTextChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onChipClick: (String) -> Unit,
) {
    val colors = NnTheme.colors
    // Remembered so it survives recomposition; it starts false and only onFocusChanged updates it,
    // which then drives the card's focused styling.
    val composerFocused = remember { mutableStateOf(false) }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .nnComposerCard(focused = composerFocused.value)
                .padding(
                    start = NnComponent.Composer.paddingX,
                    top = nnSpace.related,
                    end = nnSpace.related,
                    bottom = nnSpace.related,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // Plain BasicTextField; the placeholder is drawn in its decoration box while the text is empty.
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.weight(1f).focusRequester(focusRequester).onFocusChanged { composerFocused.value = it.isFocused },
                enabled = enabled,
                singleLine = false,
                textStyle = nnType.body.copy(
                    color = colors.ink1,
                    fontSize = NnComponent.Composer.inputSize,
                    lineHeight = NnComponent.Composer.inputLineHeight,
                ),
                cursorBrush = SolidColor(colors.ink1),
                decorationBox = { inner ->
                    if (text.isEmpty()) Text(
                        text = stringResource(
                            when {
                                // Order matters: with no base the "new" placeholder wins even when
                                // hasRegion is true; the region and whole-image texts only apply
                                // once a base exists.
                                !hasBase -> R.string.studio_placeholder_new
                                hasRegion -> R.string.studio_placeholder_region
                                else -> R.string.studio_placeholder_whole
                            }
                        ),
                        style = nnType.body.copy(
                            fontSize = NnComponent.Composer.inputSize,
                            lineHeight = NnComponent.Composer.inputLineHeight,
                        ),
                        color = colors.ink3,
                    )
                    inner()
                },
            )
            // Submit stays off for empty or whitespace-only text such as "  ", not just while the
            // input is disabled.
            NnSubmitButton(enabled && text.isNotBlank(), false, onSubmit, stringResource(R.string.studio_go))
        }
        // Edit chips: each tap passes its phrase to onChipClick.
        val removeChip = stringResource(R.string.studio_chip_remove)
        // The same resolved string is both the chip's label and the phrase handed to onChipClick,
        // so the phrase follows the current locale.
        val fixChip = stringResource(R.string.studio_chip_fix)
        Row(
            Modifier.padding(top = nnSpace.group),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            // Keyed on the callback and the localized label, so NnKey gets the same lambda
            // instance across recompositions and only a new one when either changes.
            val removeAction = remember(onChipClick, removeChip) { { onChipClick(removeChip) } }
            // Chips need a base to act on, so they stay disabled without one even when the input
            // is enabled; typed text does not affect them.
            NnKey(label = removeChip, onClick = removeAction, chip = true, enabled = enabled && hasBase)
            val fixAction = remember(onChipClick, fixChip) { { onChipClick(fixChip) } }
            NnKey(label = fixChip, onClick = fixAction, chip = true, enabled = enabled && hasBase)
        }
    }
}
