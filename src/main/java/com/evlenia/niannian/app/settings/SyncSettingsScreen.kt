/*
 * Builds the cloud sync settings sub-page from the view model's state, collected as Compose state
 * so each new emission recomposes the rows. Turning sync on and deleting cloud data only set local
 * dialog flags, and the view model is called only from each dialog's confirm button. Turning sync
 * off and flipping the knowledge-base switch call the view model directly. The status row's text
 * comes from a private helper that combines the state string, the pending count and an optional
 * detail.
 */
package com.evlenia.niannian.app.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// 云同步设置子页：主开关（开启前需授权确认）+ 知识库同步子开关 + 同步状态。
// 二级页骨架复用 SettingsPage（标题栏 + 内容）；返回箭头经 onBack。
@Composable
fun SyncSettingsScreen(vm: ChatViewModel, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    // Both dialog flags are held with remember, so they survive recomposition but are reset when
    // the composable leaves composition or the activity is recreated.
    var showConsent by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    SettingsPage(stringResource(SettingsSection.SYNC.titleRes), onBack) {
        // 主组：主开关 / 子开关（仅同步开启时显示）/ 状态。
        SettingsGroup(
            rows = buildList<@Composable () -> Unit> {
                add {
                    // The toggle checks the current state.syncEnabled rather than a new value from
                    // the switch. When sync is on, it is disabled at once. When sync is off, only
                    // the consent dialog opens, so the switch stays off until the agree button
                    // calls setSyncEnabled(true).
                    SettingSwitchRow(
                        title = stringResource(R.string.sync_master),
                        desc = stringResource(R.string.sync_master_desc),
                        checked = state.syncEnabled,
                        onToggle = {
                            if (state.syncEnabled) vm.setSyncEnabled(false) else showConsent = true
                        }
                    )
                }
                // The knowledge-base row is added only while sync is on. Hiding it does not change
                // kbSyncEnabled.
                if (state.syncEnabled) {
                    add {
                        // The new value is the negation of the state captured at this composition.
                        SettingSwitchRow(
                            title = stringResource(R.string.sync_kb_master),
                            desc = stringResource(R.string.sync_kb_master_desc),
                            checked = state.kbSyncEnabled,
                            onToggle = { vm.setKbSyncEnabled(!state.kbSyncEnabled) }
                        )
                    }
                }
                add {
                    SettingInfoRow(
                        title = stringResource(R.string.sync_status),
                        value = syncStateLabel(state.syncState, state.syncPending, state.syncDetail)
                    )
                }
            }
        )

        // 数据管理组：删除云端数据（需二次确认）。
        SettingsGroup(
            stringResource(R.string.sync_group_data),
            listOf<@Composable () -> Unit>({
                SettingActionRow(
                    title = stringResource(R.string.sync_delete_cloud),
                    desc = stringResource(R.string.sync_delete_cloud_desc),
                    actionLabel = stringResource(R.string.sync_delete_cloud_action),
                    onAction = { showDeleteConfirm = true }
                )
            })
        )
        // The footer sits outside both groups. Its horizontal padding is the page inset plus the
        // row padding.
        Text(
            text = stringResource(R.string.sync_scope_footer),
            color = NnTheme.colors.ink3,
            style = nnType.bodySm,
            modifier = Modifier.padding(horizontal = nnSpace.insetPage + NnComponent.Row.paddingX, vertical = nnSpace.s6)
        )
    }
    if (showConsent) {
        // 授权确认：开启同步前先征得用户同意。
        val c = NnTheme.colors
        // Tapping outside the dialog and pressing the later button both just clear the flag, so
        // sync stays off. The body slot is left empty.
        AlertDialog(
            onDismissRequest = { showConsent = false },
            confirmButton = { AiTextButton(stringResource(R.string.sync_consent_agree), { showConsent = false; vm.setSyncEnabled(true) }) },
            dismissButton = { AiTextButton(stringResource(R.string.sync_consent_later), { showConsent = false }) },
            title = { Text(stringResource(R.string.sync_consent_title), color = c.ink1, style = nnType.titleSection) },
            text = {},
            containerColor = c.raised
        )
    }
    if (showDeleteConfirm) {
        // 删除云端数据二次确认。
        val c = NnTheme.colors
        // The flag is cleared before deleteCloudData runs. Cancel and outside taps make no
        // view-model call.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = { AiTextButton(stringResource(R.string.sync_delete_confirm_action), { showDeleteConfirm = false; vm.deleteCloudData() }) },
            dismissButton = { AiTextButton(stringResource(R.string.cancel), { showDeleteConfirm = false }) },
            title = { Text(stringResource(R.string.sync_delete_confirm_title), color = c.ink1, style = nnType.titleSection) },
            text = {},
            containerColor = c.raised
        )
    }
}

/**
 * The helper is composable because stringResource needs a composition.
 */
@Composable
private fun syncStateLabel(syncState: String, pending: Int, detail: String?): String {
    // Any state string not listed here, including an empty one, falls through to the off label.
    val base = when (syncState) {
        "syncing" -> stringResource(R.string.sync_state_syncing)
        "idle" -> stringResource(R.string.sync_state_idle)
        "error" -> stringResource(R.string.sync_state_error)
        "unauthorized" -> stringResource(R.string.sync_state_unauthorized)
        else -> stringResource(R.string.sync_state_off)
    }
    // For example, "idle" with pending 3 gives the idle label plus the pending suffix formatted
    // with 3. A pending count of 0 or less adds nothing.
    val withPending = if (pending > 0) base + stringResource(R.string.sync_pending_suffix, pending) else base
    // 失败态附带详情摘要（让用户看到卡在哪），其他状态不附带。
    return if (syncState == "error" && !detail.isNullOrBlank()) {
        withPending + stringResource(R.string.sync_state_detail_suffix, detail)
    } else {
        withPending
    }
}
