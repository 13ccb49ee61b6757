/*
 * Renders a dialog button that, when pressed, stages the file f with the view model, clears
 * confirmFile, and moves any pending sheet-fill text into input.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.AiDialogButton

internal class AttachUploadButtonContent(
    private val vm: AgentViewModel,
    private val f: HandoffFile,
    private val confirmFile: MutableState<HandoffFile?>,
    private val pendingSheetFill: MutableState<String?>,
    private val input: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        val onUpload = remember(vm, f) {
            {
                vm.stageFile(f)
                confirmFile.value = null
                // Input is replaced only when pending text is non-null, and the pending value is
                // then cleared so it applies once.
                pendingSheetFill.value?.let { input.value = it }
                pendingSheetFill.value = null
            }
        }
        AiDialogButton(
            stringResource(R.string.workbench_attach_upload),
            onUpload,
            true,
        )
    }
}
