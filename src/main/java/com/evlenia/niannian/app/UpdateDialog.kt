/*
 * Renders the update prompt and a second confirmation for downloading over mobile data, both
 * driven by UiState and ChatViewModel. Both dialogs render nothing while state.update is null.
 * Whether the main dialog is downloading or ready depends only on whether updateProgress and
 * updateApkPath are non-null, and those two flags choose the buttons. Every button only calls a
 * ChatViewModel method, so the next state always comes from the view model.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.ReleaseNotesList
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** 发现新版时的更新对话框：版本 / 发布说明 / 体积 + 状态驱动按钮 */
@Composable
fun UpdateDialog(vm: ChatViewModel, state: UiState) {
    // Without an update status there is nothing to show, so the dialog is left out of composition.
    val status = state.update ?: return
    val c = NnTheme.colors
    val forced = status.forced
    val downloading = state.updateProgress != null   // 正在下载
    val ready = state.updateApkPath != null          // 已下载完成
    AlertDialog(
        onDismissRequest = { if (!forced) vm.dismissUpdateDialog() },
        properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced),
        title = { Text(stringResource(R.string.update_title, status.versionName)) },
        text = {
            Column(Modifier.fillMaxWidth()) {
                if (forced) {
                    Text(stringResource(R.string.update_forced_hint), style = nnType.body, color = c.warningFg)
                    Spacer(Modifier.size(nnSpace.s4))
                }
                // The notes area appears only when there is a version list or non-blank text. Its
                // height is capped at NOTES_MAX_HEIGHT and it scrolls beyond that.
                if (status.versions.isNotEmpty() || status.notes.isNotBlank()) {
                    Column(
                        Modifier.fillMaxWidth().heightIn(max = NOTES_MAX_HEIGHT).verticalScroll(rememberScrollState()),
                    ) { ReleaseNotesList(status.versions, status.notes) }
                    Spacer(Modifier.size(nnSpace.s4))
                }
                Text(stringResource(R.string.update_size, formatSize(status.sizeBytes)), style = nnType.caption.tnum, color = c.ink3)
                if (downloading) {
                    Spacer(Modifier.size(nnSpace.s4))
                    // Progress is a fraction, for example 0.375 becomes 37 because toInt
                    // truncates.
                    val pct = ((state.updateProgress ?: 0f) * 100).toInt()
                    // An empty speed string is dropped, so the line reads "37%" alone instead of
                    // "37% · ".
                    val speed = state.updateStats?.let { formatSpeed(it.speedBps) }?.takeIf { it.isNotEmpty() }
                    Text(listOfNotNull("$pct%", speed).joinToString(" · "), style = nnType.caption.tnum, color = c.ink3)
                }
                state.updateError?.let {
                    Spacer(Modifier.size(nnSpace.s4))
                    Text(it, style = nnType.caption, color = c.dangerFg)
                }
            }
        },
        confirmButton = {
            when {
                // Ready is tested before downloading, so if both are set the install button wins.
                // The downloading button only hides the dialog and does not stop the download.
                ready -> AiDialogButton(stringResource(R.string.update_install), onClick = vm::installUpdate, primary = true)
                downloading -> AiDialogButton(stringResource(R.string.update_background), onClick = vm::dismissUpdateDialog)  // 收起，转后台下载
                else -> AiDialogButton(stringResource(R.string.update_now), onClick = vm::requestUpdateDownload, primary = true)
            }
        },
        dismissButton = {
            when {
                // Downloading is tested first, so cancel appears even for a forced update.
                // Otherwise a forced update has no dismiss button, and a finished download offers
                // later instead of skip.
                downloading -> AiTextButton(stringResource(R.string.update_cancel_download), onClick = vm::cancelUpdateDownload, color = c.dangerFg)
                forced -> {}
                ready -> AiDialogButton(stringResource(R.string.update_later), onClick = vm::snoozeUpdate)
                else -> AiDialogButton(stringResource(R.string.update_skip), onClick = vm::skipUpdate)
            }
        },
    )
}

/** 流量下载二次确认 */
@Composable
fun UpdateCellularConfirmDialog(vm: ChatViewModel, state: UiState) {
    val status = state.update ?: return
    AlertDialog(
        onDismissRequest = vm::dismissUpdateCellularConfirm,
        title = { Text(stringResource(R.string.update_cellular_title)) },
        text = { Text(stringResource(R.string.update_cellular_msg, formatSize(status.sizeBytes))) },
        confirmButton = { AiDialogButton(stringResource(R.string.update_cellular_ok), onClick = vm::startUpdateDownload) },
        dismissButton = { AiDialogButton(stringResource(R.string.cancel), onClick = vm::dismissUpdateCellularConfirm) },
    )
}

/**
 * Height limit for the scrolling notes area in UpdateDialog.
 */
private val NOTES_MAX_HEIGHT = 320.dp
