package com.evlenia.niannian.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import com.evlenia.niannian.app.settings.SettingActionRow
import com.evlenia.niannian.app.settings.SettingNavRow
import com.evlenia.niannian.app.settings.SettingsGroup
import com.evlenia.niannian.app.settings.SettingsPage
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** 运行时申请的权限：名称、用途、当前是否已开启。 */
private class RuntimePerm(val titleRes: Int, val descRes: Int, val granted: (Context) -> Boolean)

private fun has(context: Context, vararg perms: String): Boolean =
    perms.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

private val RUNTIME_PERMS = listOf(
    // Notifications need no runtime grant before Android 13; the channel switch still decides.
    RuntimePerm(R.string.legal_perm_notification, R.string.legal_perm_notification_desc) {
        it.getSystemService(NotificationManager::class.java)?.areNotificationsEnabled() == true &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || has(it, Manifest.permission.POST_NOTIFICATIONS))
    },
    RuntimePerm(R.string.legal_perm_mic, R.string.legal_perm_mic_desc) { has(it, Manifest.permission.RECORD_AUDIO) },
    RuntimePerm(R.string.legal_perm_location, R.string.legal_perm_location_desc) {
        has(it, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    },
    RuntimePerm(R.string.legal_perm_calendar, R.string.legal_perm_calendar_desc) {
        has(it, Manifest.permission.READ_CALENDAR) && has(it, Manifest.permission.WRITE_CALENDAR)
    },
    RuntimePerm(R.string.legal_perm_sms, R.string.legal_perm_sms_desc) { has(it, Manifest.permission.SEND_SMS) },
    RuntimePerm(R.string.legal_perm_exact_alarm, R.string.legal_perm_exact_alarm_desc) {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || it.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true
    },
    RuntimePerm(R.string.legal_perm_fullscreen_intent, R.string.legal_perm_fullscreen_intent_desc) {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || it.getSystemService(NotificationManager::class.java)?.canUseFullScreenIntent() == true
    },
)

/** 安装时即授予的权限：名称与用途。 */
private val STATIC_PERMS = listOf(
    R.string.legal_perm_internet to R.string.legal_perm_internet_desc,
    R.string.legal_perm_boot to R.string.legal_perm_boot_desc,
    R.string.legal_perm_fgs to R.string.legal_perm_fgs_desc,
    R.string.legal_perm_fgs_data to R.string.legal_perm_fgs_data_desc,
    R.string.legal_perm_fgs_location to R.string.legal_perm_fgs_location_desc,
    R.string.legal_perm_fgs_mic to R.string.legal_perm_fgs_mic_desc,
    R.string.legal_perm_audio_settings to R.string.legal_perm_audio_settings_desc,
)

/**
 * 应用权限：运行时权限各一行，显示已开启 / 未开启，点按进系统的应用设置（返回后重读）；
 * 其后列出安装时授予的权限。
 */
@Composable
fun AppPermissionsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Bumped when the system settings screen returns, so every status is read again.
    var reads by remember { mutableIntStateOf(0) }
    val settingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { reads++ }
    val openSettings = {
        runCatching {
            settingsLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}")))
        }
        Unit
    }
    SettingsPage(stringResource(R.string.legal_entry_app_permissions), onBack) {
        val statuses = remember(reads) { RUNTIME_PERMS.map { p -> runCatching { p.granted(context) }.getOrDefault(false) } }
        SettingsGroup(
            title = stringResource(R.string.legal_perm_manage_hint),
            rows = RUNTIME_PERMS.mapIndexed<RuntimePerm, @Composable () -> Unit> { i, p ->
                {
                    SettingNavRow(
                        stringResource(p.titleRes),
                        stringResource(p.descRes),
                        onClick = openSettings,
                        value = stringResource(if (statuses[i]) R.string.legal_perm_status_on else R.string.legal_perm_status_off),
                    )
                }
            },
        )
        SettingsGroup(
            title = stringResource(R.string.legal_perm_static_header),
            rows = STATIC_PERMS.map<Pair<Int, Int>, @Composable () -> Unit> { (title, desc) ->
                { SettingActionRow(stringResource(title), stringResource(desc), null) {} }
            },
        )
        Text(
            stringResource(R.string.legal_perm_static_desc),
            color = NnTheme.colors.ink3,
            style = nnType.caption,
            modifier = Modifier.padding(horizontal = nnSpace.insetPage + NnComponent.Row.paddingX, vertical = nnSpace.s6),
        )
    }
}
