/*
 * Builds the voice-and-reminder settings page as three groups of rows, all read from one state
 * flow of the chat view model and all writing back through its setters. The wake group is built as
 * a list that changes with state, so the keyword editor and the full-screen permission row appear
 * only while wake is on. Two activity launchers hold the side paths: one asks for microphone
 * permission before wake can be enabled, and the other opens the system full-screen-intent page
 * and re-reads that permission on return.
 */
package com.evlenia.niannian.app.settings

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import com.talsania.core.DownloadState
import com.talsania.core.ModelKind
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.UiModel
import com.evlenia.niannian.app.formatSize
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlin.math.roundToInt

// 「声音与提醒」设置页:语音播报、提醒与唤醒三组设置。
@Composable
fun VoiceSettingsScreen(
    vm: ChatViewModel,
    onOpenContacts: () -> Unit,
    onBack: () -> Unit,
) {
    // Every row below reads this one collected snapshot, so any change the view model emits
    // recomposes the page with fresh values.
    val state by vm.state.collectAsState()
    val context = LocalContext.current

    // Wake is enabled only from this callback when the user grants the microphone; a denial leaves
    // the switch off and shows nothing.
    val recordPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.setWakeEnabled(true)
    }
    // The initial value is computed once per composition entry and updated only by the launcher
    // callback below, so a change made in system settings by another route is not seen until the
    // screen is recreated.
    var canFullScreen by remember { mutableStateOf(canUseFullScreenIntent(context)) }
    // The result code is ignored; returning from the system page for any reason re-queries the
    // permission.
    val fullScreenSettingLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        canFullScreen = canUseFullScreenIntent(context)
    }

    // Groups are stacked in call order, so moving a SettingsGroup call reorders the page.
    SettingsPage(stringResource(SettingsSection.VOICE.titleRes), onBack) {
        SettingsGroup(
            stringResource(R.string.settings_group_tts),
            listOf<@Composable () -> Unit>(
                {
                    TtsVoiceSection(
                        voice = state.ttsVoice,
                        speed = state.ttsSpeed,
                        voicePreview = state.voicePreview,
                        onVoiceChange = vm::setTtsVoice,
                        onSpeedChange = vm::setTtsSpeed,
                        onTestVoice = vm::previewVoiceReminder,
                    )
                },
                {
                    // The click inverts the value from the current snapshot rather than taking the
                    // switch's new value.
                    SettingSwitchRow(
                        stringResource(R.string.settings_full_duplex),
                        stringResource(R.string.settings_full_duplex_desc),
                        state.fullDuplex,
                    ) { vm.setFullDuplex(!state.fullDuplex) }
                },
            ),
        )
        SettingsGroup(
            stringResource(R.string.settings_group_reminder),
            listOf<@Composable () -> Unit>(
                {
                    SettingSwitchRow(
                        stringResource(R.string.settings_voice_reminder),
                        stringResource(R.string.settings_voice_reminder_desc),
                        state.voiceReminder,
                    ) { vm.setVoiceReminder(!state.voiceReminder) }
                },
                {
                    SettingNavRow(
                        stringResource(R.string.settings_sms_contacts),
                        stringResource(R.string.settings_sms_contacts_desc),
                        onClick = onOpenContacts,
                    )
                },
            ),
        )
        // buildList runs again on each recomposition, so the rows added here follow
        // state.wakeEnabled without any extra state.
        SettingsGroup(
            stringResource(R.string.settings_group_wake),
            buildList<@Composable () -> Unit> {
                add {
                    // SwitchRow 负责开关语义;描述文字随唤醒模型的下载状态变化。
                    SettingSwitchRow(
                        stringResource(R.string.settings_wake),
                        wakeModelStatusText(state.models),
                        state.wakeEnabled,
                    ) {
                        // Three cases: on turns off at once; off with RECORD_AUDIO already granted
                        // turns on directly; otherwise the permission request is launched and
                        // enabling waits for the callback above.
                        if (state.wakeEnabled) vm.setWakeEnabled(false)
                        else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED
                        ) vm.setWakeEnabled(true)
                        else recordPerm.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
                if (state.wakeEnabled) {
                    add {
                        SettingEditRow(
                            title = stringResource(R.string.settings_wake_keywords),
                            desc = stringResource(R.string.settings_wake_keywords_desc),
                            value = state.wakeKeywords,
                            placeholder = stringResource(R.string.settings_wake_keywords_placeholder),
                            onSave = {
                                vm.onWakeKeywordsDraftChange(it)
                                vm.saveWakeKeywords()
                            },
                            emptyText = stringResource(R.string.settings_wake_keywords_default),
                            maxLines = 3,
                        )
                    }
                    // 全屏意图是 Android 14+ 的独立系统权限，不等同于普通通知权限。
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        add {
                            SettingNavRow(
                                title = stringResource(R.string.settings_wake_fullscreen),
                                desc = stringResource(
                                    if (canFullScreen) R.string.settings_wake_fullscreen_granted else R.string.settings_wake_fullscreen_desc,
                                ),
                                value = stringResource(
                                    if (canFullScreen) R.string.legal_perm_status_on else R.string.legal_perm_status_off,
                                ),
                                onClick = {
                                    runCatching {
                                        // Any exception thrown while launching, such as no
                                        // activity handling the action, is discarded by
                                        // runCatching, and canFullScreen keeps its current value.
                                        fullScreenSettingLauncher.launch(
                                            Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.parse("package:${context.packageName}")),
                                        )
                                    }
                                },
                            )
                        }
                    }
                }
            },
        )
    }
}

/**
 * Below API 34 this is always true. From API 34 it asks NotificationManager, and a null manager
 * counts as false through the == true comparison.
 */
private fun canUseFullScreenIntent(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || context.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == true

@Composable
private fun TtsVoiceSection(
    voice: String,
    speed: Int,
    voicePreview: String?,
    onVoiceChange: (String) -> Unit,
    onSpeedChange: (Int) -> Unit,
    onTestVoice: () -> Unit,
) {
    val colors = NnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.s8, vertical = nnSpace.s6),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
    ) {
        // Voice and speed are each a row of chips where exactly one is highlighted only if the
        // stored value equals one of the listed options.
        Text(stringResource(R.string.settings_tts_voice), color = colors.ink1, style = nnType.body)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each pair destructures into the stored option value and its label resource; a stored
            // voice that matches no entry leaves every chip unselected.
            TTS_VOICES.forEach { (option, label) ->
                SelectChip(stringResource(label), voice == option) { onVoiceChange(option) }
            }
        }
        Text(stringResource(R.string.settings_tts_speed), color = colors.ink1, style = nnType.body)
        Row(
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Speeds match by exact integer equality, so a stored value outside this list, for
            // example 40, highlights no chip.
            TTS_SPEEDS.forEach { (option, label) ->
                SelectChip(stringResource(label), speed == option) { onSpeedChange(option) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            SettingSmallButton(stringResource(R.string.settings_voice_test), onTestVoice)
            // The preview caption and its spacer are added only while voicePreview is non-null, so
            // the button stands alone otherwise.
            voicePreview?.let {
                Spacer(Modifier.width(nnSpace.s8))
                Text(it, color = colors.ink3, style = nnType.caption)
            }
        }
    }
}

/**
 * The first element is the value passed to setTtsVoice and compared with state.ttsVoice; the
 * second is only the display label.
 */
private val TTS_VOICES = listOf(
    "xiaoyan" to R.string.voice_xiaoyan,
    "aisjiuxu" to R.string.voice_aisjiuxu,
    "aisxping" to R.string.voice_aisxping,
    "aisbabyxu" to R.string.voice_aisbabyxu,
)

/**
 * The integers are passed as-is to setTtsSpeed and compared with state.ttsSpeed.
 */
private val TTS_SPEEDS = listOf(
    30 to R.string.speed_slow,
    50 to R.string.speed_normal,
    70 to R.string.speed_fast,
)

@Composable
private fun wakeModelStatusText(models: List<UiModel>): String {
    // Only the first model of kind KWS is used; if none exists, the missing text is formatted with
    // an empty size argument.
    val wake = models.firstOrNull { it.kind == ModelKind.KWS }
        ?: return stringResource(R.string.settings_wake_desc_missing, "")
    // Downloading turns a fractional progress into a whole percent, for example 0.456 becomes
    // 45.6, rounds to 46; a value of 1.2 would give 120 and is clamped to 100, and a negative one
    // to 0.
    return when (val s = wake.state) {
        is DownloadState.Ready -> stringResource(R.string.settings_wake_desc_ready)
        is DownloadState.Downloading -> stringResource(
            R.string.settings_wake_desc_downloading,
            (s.progress * 100).roundToInt().coerceIn(0, 100),
        )
        is DownloadState.Verifying -> stringResource(R.string.settings_wake_desc_verifying)
        is DownloadState.Failed -> stringResource(R.string.settings_wake_desc_failed)
        else -> stringResource(R.string.settings_wake_desc_missing, formatSize(wake.sizeBytes))
    }
}
