/*
 * Renders the model-management screen from the ChatViewModel state and sends every user action
 * back to that view model. Each model in state.models becomes a card, and the card's action row
 * follows the model's DownloadState. Download taps first pass through a notification-permission
 * request on Android 13 and later, with the model id held in local state until the result returns.
 * Delete taps open a confirmation dialog, which is also driven by local state. The slow-CPU dialog
 * is driven only by the view model. The helpers at the end turn byte counts, speeds and remaining
 * time into the size line and the one-line download status.
 */
package com.evlenia.niannian.app

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.talsania.core.DownloadState
import com.talsania.core.ModelKind
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.ErrorBanner
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.PulsingDot
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.util.Locale
import kotlin.math.ceil

@Composable
fun ModelsScreen(vm: ChatViewModel, onBack: () -> Unit) {
    // Every card, the banner and the slow-CPU dialog read from this one snapshot, so each emission
    // of vm.state recomposes the whole screen.
    val state by vm.state.collectAsState()
    val colors = NnTheme.colors
    BackHandler(onBack = onBack)
    // A non-null value is the id awaiting confirmation and makes the delete dialog below appear.
    // It is kept with remember rather than rememberSaveable, so a configuration change drops it.
    var confirmDeleteId by remember { mutableStateOf<String?>(null) }
    // The permission callback receives only the granted flag, so this field carries the model id
    // across the asynchronous request.
    var pendingDownloadId by remember { mutableStateOf<String?>(null) }
    // Android 13+ needs permission for the download foreground service notification;
    // request it lazily on the first download tap, then (granted or not) proceed.
    val permissionLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) {
            // Clearing the id after use means a later permission result cannot start the same
            // download a second time.
            pendingDownloadId?.let { vm.downloadModel(it) }
            pendingDownloadId = null
        }
    val onDownload: (String) -> Unit = { id ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This must be set before launch, because the result callback reads it.
            pendingDownloadId = id
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // Below API 33 there is no runtime notification permission, so the download starts at
            // once.
            vm.downloadModel(id)
        }
    }
    Column(modifier = Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding()) {
        AiScreenHeader(stringResource(R.string.models_title), onBack)
        // The banner sits above the list and outside it, so it stays visible while the list
        // scrolls.
        state.error?.let { ErrorBanner(it, Modifier.padding(horizontal = nnSpace.s8, vertical = nnSpace.s4)) }
        // weight(1f) gives the list whatever height is left below the header and the optional
        // banner.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().navigationBarsPadding(),
            contentPadding = PaddingValues(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
            verticalArrangement = Arrangement.spacedBy(nnSpace.group),
        ) {
            // Keying by id keeps each card's composition attached to its model when the list
            // changes. Ids must be unique, because LazyColumn rejects duplicate keys.
            items(items = state.models, key = { it.id }) { item ->
                ModelCard(
                    model = item,
                    stats = state.downloadStats[item.id],
                    active = state.activeModelId == item.id,
                    loading = state.loadingModelId == item.id,
                    onDownload = { onDownload(item.id) },
                    onCancel = { vm.cancelDownload(item.id) },
                    onUse = { vm.useModel(item.id) },
                    onDelete = { confirmDeleteId = item.id },
                )
            }
        }
    }
    // This dialog's visibility depends entirely on slowCpuConfirmModelId. The screen never clears
    // that value itself, so the dialog closes only through the view model's dismiss, confirm and
    // cancel handlers.
    state.slowCpuConfirmModelId?.let {
        AlertDialog(
            onDismissRequest = vm::dismissSlowCpuConfirm,
            confirmButton = {
                AiDialogButton(stringResource(R.string.slow_cpu_confirm_ok), onClick = { vm.confirmSlowCpu() })
            },
            dismissButton = {
                AiDialogButton(stringResource(R.string.cancel), onClick = { vm.cancelSlowCpu() })
            },
            title = { Text(stringResource(R.string.slow_cpu_confirm_title)) },
            text = { Text(stringResource(R.string.slow_cpu_confirm_msg)) },
        )
    }
    // In the confirm handler, the id is cleared before deleteModel is called, so the dialog closes
    // on the same click that starts the delete.
    confirmDeleteId?.let { id ->
        AlertDialog(
            onDismissRequest = { confirmDeleteId = null },
            confirmButton = {
                AiDialogButton(stringResource(R.string.model_delete), destructive = true, onClick = {
                    confirmDeleteId = null
                    vm.deleteModel(id)
                })
            },
            dismissButton = {
                AiDialogButton(stringResource(R.string.cancel), onClick = { confirmDeleteId = null })
            },
            title = { Text(stringResource(R.string.model_delete_confirm_title)) },
            text = { Text(stringResource(R.string.model_delete_confirm_msg)) },
        )
    }
}

/**
 * Model card: title + [NnTag] kind + optional description + size, then the action row
 * switches on [DownloadState]: idle → download button; downloading → thin progress bar +
 * percent/speed/ETA + cancel; retrying → progress bar + attempt counter + cancel; verifying →
 * indeterminate bar; ready → "In use"/"Ready" tag, plus loading status or delete/use actions;
 * failed → reason text + delete/retry.
 */
@Composable
fun ModelCard(
    model: UiModel,
    stats: UiDownloadStats?,
    active: Boolean,
    loading: Boolean,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onUse: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = NnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .nnCardSurface()
            .padding(NnComponent.Card.padding),
    ) {
        // The weighted name takes the free width, so the kind tag stays pinned at the end and a
        // long name wraps instead of pushing the tag out.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                model.displayName,
                modifier = Modifier.weight(1f),
                style = nnType.titleCard,
                color = colors.ink1,
            )
            NnTag(kindLabel(model.kind))
        }
        // A blank blurb adds neither a text node nor its top padding.
        if (model.blurb.isNotBlank()) {
            Text(
                model.blurb,
                modifier = Modifier.padding(top = nnSpace.tight),
                style = nnType.bodySm,
                color = colors.ink2,
            )
        }
        // formatSize returns an empty string for a size of zero, so a model with an unknown size
        // shows no size line.
        formatSize(model.sizeBytes).takeIf { it.isNotBlank() }?.let { sizeText ->
            Text(
                sizeText,
                modifier = Modifier.padding(top = nnSpace.related),
                style = nnType.caption.tnum,
                color = colors.ink3,
            )
        }
        when (val s = model.state) {
            is DownloadState.Idle -> {
                ActionRow { ModelActionButton(stringResource(R.string.download), onDownload) }
            }
            is DownloadState.Downloading -> {
                // Clamping keeps the bar in range. For example, a reported progress of 1.2 draws a
                // full bar.
                DownloadProgressBar(s.progress.coerceIn(0f, 1f))
                ActionRow {
                    // The weight together with single-line ellipsis lets a long status shrink, so
                    // the cancel button always keeps its space.
                    Text(
                        downloadStatusLine(s.progress, model, stats),
                        modifier = Modifier.weight(1f),
                        style = nnType.caption.tnum,
                        color = colors.ink3,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                    AiTextButton(stringResource(R.string.cancel), onClick = onCancel)
                }
            }
            is DownloadState.Retrying -> {
                DownloadProgressBar(s.progress.coerceIn(0f, 1f))
                ActionRow {
                    // attempt and total are converted to Int to fill the integer placeholders of
                    // the string resource.
                    Text(
                        stringResource(R.string.model_retrying, s.attempt.toInt(), s.total.toInt()),
                        style = nnType.bodySm,
                        color = colors.ink3,
                    )
                    // The spacer pushes cancel to the far end and leaves the attempt text at the
                    // start.
                    Spacer(Modifier.weight(1f))
                    AiTextButton(stringResource(R.string.cancel), onClick = onCancel)
                }
            }
            is DownloadState.Verifying -> {
                // Passing null selects the indeterminate form, since no progress value exists
                // while verifying.
                DownloadProgressBar(null)
                ActionRow { Text(stringResource(R.string.verifying), style = nnType.bodySm, color = colors.ink3) }
            }
            is DownloadState.Ready -> {
                ActionRow {
                    NnTag(stringResource(if (active) R.string.model_in_use else R.string.model_ready), tone = NnTagTone.Success)
                    Spacer(Modifier.weight(1f))
                    // The active model shows only its tag, so neither delete nor use is offered
                    // for the model currently in use.
                    if (!active) {
                        // loading is true for the card whose id matches loadingModelId, and that
                        // card shows a status instead of buttons.
                        if (loading) {
                            // While the model is loading, show a quiet pulsing-dot status.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                PulsingDot(color = colors.ink3)
                                Text(
                                    stringResource(R.string.model_loading),
                                    modifier = Modifier.padding(start = nnSpace.inline),
                                    style = nnType.bodySm,
                                    color = colors.ink3,
                                )
                            }
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                AiTextButton(
                                    stringResource(R.string.model_delete),
                                    onClick = onDelete,
                                    color = colors.dangerFg,
                                )
                                ModelActionButton(stringResource(R.string.use_model), onUse)
                            }
                        }
                    }
                }
            }
            is DownloadState.Failed -> {
                // The reason text goes above the action row. Retry reuses onDownload, so a retry
                // goes through the permission path again.
                Text(
                    s.reason,
                    modifier = Modifier.padding(top = nnSpace.related),
                    style = nnType.bodySm,
                    color = colors.dangerFg,
                )
                ActionRow {
                    AiTextButton(stringResource(R.string.model_delete), onClick = onDelete, color = colors.dangerFg)
                    Spacer(Modifier.weight(1f))
                    ModelActionButton(stringResource(R.string.retry), onDownload)
                }
            }
        }
    }
}

/**
 * Single-line download status: percent · speed · ETA. The speed/ETA segments are omitted when
 * there are no live stats yet or the ETA can't be computed.
 */
@Composable
private fun downloadStatusLine(progress: Float, model: UiModel, stats: UiDownloadStats?): String {
    // When no stats exist yet, speed is 0, which empties the speed text and makes etaText return
    // null, leaving only the percent.
    val speedBps = stats?.speedBps ?: 0u
    // Prefer the engine's reported total; fall back to the model's expected size while the
    // engine hasn't reported one yet (0).
    val totalBytes = (stats?.totalBytes ?: 0u).takeIf { it > 0u } ?: model.sizeBytes
    val downloadedBytes = stats?.downloadedBytes ?: 0u
    // The guard avoids unsigned wraparound. Without it, if downloaded exceeded total, the
    // subtraction would wrap to a huge remaining count instead of 0.
    val remainingBytes = if (totalBytes > downloadedBytes) totalBytes - downloadedBytes else 0u
    // Locale.US keeps the decimal point fixed whatever the device locale is. For example, a
    // progress of 0.4567 gives "45.7%".
    val percentText = String.format(Locale.US, "%.1f%%", progress * 100)
    // takeIf maps an empty speed to null, so listOfNotNull drops it along with a null ETA. A full
    // line looks like "45.7% · 2.3 MB/s · " followed by the ETA string.
    return listOfNotNull(percentText, formatSpeed(speedBps).takeIf { it.isNotEmpty() }, etaText(remainingBytes, speedBps))
        .joinToString(" · ")
}

@Composable
private fun kindLabel(kind: ModelKind): String = stringResource(
    when (kind) {
        ModelKind.LLM -> R.string.model_kind_llm
        ModelKind.ASR -> R.string.model_kind_asr
        ModelKind.TTS -> R.string.model_kind_tts
        ModelKind.KWS -> R.string.model_kind_kws
        ModelKind.EMBED -> R.string.model_kind_embed
        ModelKind.APP -> R.string.model_kind_app
    },
)

/**
 * Thin ink progress bar: track `sunken`, bar `ink-1`, 4dp, butt stroke caps, clipped to a pill
 * shape. [progress] null → an indeterminate (still thin) bar for the brief verifying window.
 */
@Composable
private fun DownloadProgressBar(progress: Float?) {
    val colors = NnTheme.colors
    // The clip comes after the height, so the pill shape rounds the 4dp bar's ends even though the
    // stroke caps are butt.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(top = nnSpace.group)
        .height(4.dp)
        .clip(CircleShape)
    if (progress != null) {
        // gapSize 0 removes the gap between the indicator and the track, and the empty
        // drawStopIndicator suppresses the end-of-track dot.
        LinearProgressIndicator(
            progress = { progress },
            modifier = modifier,
            color = colors.ink1,
            trackColor = colors.sunken,
            strokeCap = StrokeCap.Butt,
            gapSize = 0.dp,
            drawStopIndicator = {},
        )
    } else {
        // The indeterminate overload takes no progress lambda and keeps the same colours and caps,
        // so the bar looks the same while verifying.
        LinearProgressIndicator(
            modifier = modifier,
            color = colors.ink1,
            trackColor = colors.sunken,
            strokeCap = StrokeCap.Butt,
            gapSize = 0.dp,
        )
    }
}

/** Secondary, medium-size card action button. */
@Composable
private fun ModelActionButton(text: String, onClick: () -> Unit) =
    NnButton(text = text, onClick = onClick, variant = NnButtonVariant.Secondary, size = NnButtonSize.Md)

@Composable
private fun ActionRow(content: @Composable RowScope.() -> Unit) {
    // Arrangement.End right-aligns the children when none has a weight. A weighted Spacer or Text
    // in the content takes the free space instead.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.End,
        content = content,
    )
}

// 1024-based units: two decimals for GB, one for MB, none for KB; empty for zero.
internal fun formatSize(bytes: ULong): String {
    val b = bytes.toDouble()
    // Zero returns an empty string, which callers test for in order to hide the text.
    if (b <= 0) return ""
    return when {
        // Each tier divides by its own power of 1024. For example, 1,610,612,736 bytes gives "1.50
        // GB", and 524,288 bytes falls below 1 MiB and gives "512 KB".
        b >= 1024.0 * 1024 * 1024 -> String.format(Locale.US, "%.2f GB", b / (1024.0 * 1024 * 1024))
        b >= 1024.0 * 1024 -> String.format(Locale.US, "%.1f MB", b / (1024.0 * 1024))
        else -> String.format(Locale.US, "%.0f KB", b / 1024.0)
    }
}

/**
 * Download speed in 1024-based units: B/s, KB/s, MB/s; empty for zero.
 */
internal fun formatSpeed(bytesPerSec: ULong): String {
    val b = bytesPerSec.toDouble()
    // Zero returns an empty string, which downloadStatusLine turns into a dropped segment.
    if (b <= 0) return ""
    return when {
        // For example, 2,411,724 B/s divided by 1,048,576 gives "2.3 MB/s". A speed of 1,536 B/s
        // rounds half-up to "2 KB/s".
        b >= 1024.0 * 1024 -> String.format(Locale.US, "%.1f MB/s", b / (1024.0 * 1024))
        b >= 1024.0 -> String.format(Locale.US, "%.0f KB/s", b / 1024.0)
        else -> String.format(Locale.US, "%.0f B/s", b)
    }
}

/**
 * Bucketed ETA text: under a minute, whole minutes rounded up (under an hour), or hours and
 * minutes (under a day).
 * Returns null when there's no speed reading yet, nothing is left to download, or the estimate
 * is a day or more.
 */
@Composable
internal fun etaText(remainingBytes: ULong, speedBps: ULong): String? {
    // Checking for zero speed first prevents division by zero in the next step.
    if (speedBps == 0uL || remainingBytes == 0uL) return null
    // Integer division truncates. For example, 100 MiB remaining at 1 MiB/s gives 100 s, which the
    // minutes branch rounds up to 2.
    val secondsRemaining = remainingBytes / speedBps
    // 86,400 s is one day. Estimates at or beyond that return null, which drops the ETA from the
    // status line.
    if (secondsRemaining >= (24uL * 60uL * 60uL)) return null
    return when {
        secondsRemaining < 60uL -> stringResource(R.string.eta_under_minute)
        secondsRemaining < (60uL * 60uL) -> stringResource(
            R.string.eta_minutes,
            ceil(secondsRemaining.toDouble() / 60.0).toInt(),
        )
        else -> {
            // In this branch minutes are floored, not rounded. For example, 5,000 s gives 1 hour
            // and 23 minutes, because 1,400 s remain after the hour.
            val hours = (secondsRemaining / (60uL * 60uL)).toInt()
            val minutes = ((secondsRemaining % (60uL * 60uL)) / 60uL).toInt()
            stringResource(R.string.eta_hours, hours, minutes)
        }
    }
}
