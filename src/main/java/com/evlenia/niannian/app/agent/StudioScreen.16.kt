package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
private fun NewWorkSheetV2(
    initialText: String,
    onClose: () -> Unit,
    onGo: (prompt: String, size: String, count: Int) -> Unit,
) {
    val c = NnTheme.colors
    // The state is remembered without a key, so initialText only seeds the first composition. A
    // later initialText while the sheet stays shown is ignored and does not overwrite what the
    // user typed.
    var prompt by remember { mutableStateOf(initialText) }
    // The default must equal one of the size values below, so that exactly one size key starts
    // selected.
    var size by remember { mutableStateOf("1024x1024") }
    var count by remember { mutableStateOf(1) }
    val sheetShape = RoundedCornerShape(nnRadius.lg, nnRadius.lg, 0.dp, 0.dp)
    // 弹层贴底显示，高度封顶为屏高 90%，超出部分在内部滚动。
    val maxSheetHeight = (LocalConfiguration.current.screenHeightDp * 0.9f).dp
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The full-size box pins the sheet to the bottom edge. Taps on the empty area above it can
        // then dismiss the dialog.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // Modifier order matters here. The height cap comes before verticalScroll, so the
            // scroll gets a bounded viewport. The padding comes after it, so the padding scrolls
            // along with the content instead of staying fixed.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxSheetHeight)
                    .clip(sheetShape)
                    .background(c.raised, sheetShape)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.section),
                verticalArrangement = Arrangement.spacedBy(nnSpace.related),
            ) {
                Text(stringResource(R.string.studio_new_title), style = nnType.titleSection, color = c.ink1)
                NnTextField(
                    value = prompt,
                    onValueChange = { prompt = it },
                    placeholder = stringResource(R.string.studio_placeholder_new),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 96.dp),
                    maxLines = 4,
                )
                Text(stringResource(R.string.studio_size_label), style = nnType.label, color = c.ink3, modifier = Modifier.padding(top = nnSpace.related))
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.related), verticalAlignment = Alignment.Top) {
                    // Each value is a "width x height" string passed to onGo unchanged. This row
                    // is the only place size changes.
                    listOf(
                        R.string.studio_size_square to "1024x1024",
                        R.string.studio_size_portrait to "1024x1536",
                        R.string.studio_size_landscape to "1536x1024",
                    ).forEach { (labelRes, value) ->
                        NnKey(text = stringResource(labelRes), onClick = { size = value }, selected = size == value)
                    }
                }
                Text(stringResource(R.string.studio_count_label), style = nnType.label, color = c.ink3, modifier = Modifier.padding(top = nnSpace.related))
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.related), verticalAlignment = Alignment.Top) {
                    // count only ever holds 1 or 2, starting at 1.
                    NnKey(text = stringResource(R.string.studio_count_1), onClick = { count = 1 }, selected = count == 1)
                    NnKey(text = stringResource(R.string.studio_count_2), onClick = { count = 2 }, selected = count == 2)
                }
                Text(stringResource(R.string.studio_cost), style = nnType.bodySm, color = c.ink3, modifier = Modifier.padding(top = nnSpace.related))
                // The button is enabled only for a non-blank prompt, and onGo receives the trimmed
                // prompt. For example, "  cat " is sent as "cat".
                NnButton(
                    text = stringResource(R.string.studio_go),
                    onClick = { onGo(prompt.trim(), size, count) },
                    modifier = Modifier
                        .padding(top = nnSpace.related)
                        .fillMaxWidth(),
                    variant = NnButtonVariant.Primary,
                    enabled = prompt.isNotBlank(),
                )
            }
        }
    }
}
