package com.evlenia.niannian.app.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.evlenia.niannian.app.ui.tnum

// Card for a shell command step: status header, then (when expanded) a two-line preview of the
// command, its exit code and duration, and a two-line preview of its output.
@Composable
private fun CommandCardV2(command: AgentCard.Command, expanded: Boolean, onClick: () -> Unit) {
    val colors = NnTheme.colors
    val inProgress = command.status == "inProgress"
    val failed = !inProgress && (command.exitCode ?: 0L) != 0L
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val statusText = when {
            inProgress -> stringResource(R.string.workbench_running)
            failed -> stringResource(R.string.workbench_step_failed)
            else -> " ${stringResource(R.string.workbench_step_done)}"
        }
        val statusColor = when {
            inProgress -> colors.warningFg
            failed -> colors.dangerFg
            else -> colors.ink3
        }
        StepHeadV2(stringResource(R.string.workbench_step_command), expanded, onClick, statusText, statusColor)
        if (expanded) {
            val title = command.title.trimEnd()
            val preview = title.lineSequence().take(2).joinToString("\n")
            CodeBlockV2(
                text = if (preview.length < title.length) "$preview" else preview,
                color = colors.ink1,
                modifier = Modifier.padding(top = nnSpace.tight),
            )
            val meta = buildList {
                command.exitCode?.let { add(stringResource(R.string.workbench_exit_fmt, it)) }
                command.durationMs?.takeIf { it > 0 }?.let { add(stringResource(R.string.workbench_ms_fmt, it)) }
            }.joinToString("")
            if (meta.isNotEmpty()) {
                Text(
                    text = meta,
                    style = nnType.caption.tnum,
                    color = colors.ink3,
                    modifier = Modifier.padding(top = nnSpace.tight),
                )
            }
            command.output?.takeIf { it.isNotEmpty() }?.let { raw ->
                val shown = raw.trimEnd()
                val outPreview = shown.lineSequence().take(2).joinToString("\n")
                CodeBlockV2(
                    text = if (outPreview.length < shown.length) "$outPreview" else outPreview,
                    color = colors.ink2,
                    modifier = Modifier.padding(top = nnSpace.tight),
                )
            }
        }
    }
}
