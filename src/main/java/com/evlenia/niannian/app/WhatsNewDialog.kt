/*
 * Shows a dialog with the release notes of the single version group held in state.whatsNew.
 * Closing it and pressing its button both call vm.dismissWhatsNew, and the notes scroll inside a
 * box capped at 360dp tall.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.ReleaseNotesList

/**
 * 版本更新提示
 *
 * 触发:UiState.whatsNew 非 null。
 *
 * 形态:AlertDialog + 单个版本的更新说明 + 滚动。
 */
@Composable
fun WhatsNewDialog(vm: ChatViewModel, state: UiState) {
    // If whatsNew is null, nothing is drawn and the function returns early.
    val group = state.whatsNew ?: return
    // There is no separate cancel path: a back press, an outside tap and the confirm button all
    // end in dismissWhatsNew.
    AlertDialog(
        onDismissRequest = vm::dismissWhatsNew,
        confirmButton = {
            AiDialogButton(stringResource(R.string.whats_new_ok), vm::dismissWhatsNew)
        },
        title = { Text(stringResource(R.string.whats_new_title, group.versionName)) },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The group is wrapped in a one-element list, and its version name is hidden
                // because the title already shows group.versionName.
                ReleaseNotesList(versions = listOf(group), showVersionNames = false)
            }
        },
    )
}
