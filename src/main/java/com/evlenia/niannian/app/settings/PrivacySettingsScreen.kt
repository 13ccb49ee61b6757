/*
 * Builds the privacy settings page as one group of three rows: the memory and permissions rows
 * only call the caller's navigation callbacks, while the incognito switch shows and changes
 * view-model state.
 */
package com.evlenia.niannian.app.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R

@Composable
fun PrivacySettingsScreen(vm: ChatViewModel, onOpenMemories: () -> Unit, onOpenPermissions: () -> Unit, onBack: () -> Unit) {
    // Collected as Compose state, so each emission recomposes the page and the switch shows the
    // current incognito flag.
    val state by vm.state.collectAsState()
    SettingsPage(title = stringResource(SettingsSection.PRIVACY.titleRes), onBack = onBack) {
        SettingsGroup(
            rows = listOf(
                {
                    SettingNavRow(stringResource(R.string.settings_memory), stringResource(R.string.settings_memory_desc), onClick = onOpenMemories)
                },
                {
                    // Toggles from the rendered value: if the switch shows false, a click calls
                    // setIncognito(true).
                    SettingSwitchRow(stringResource(R.string.settings_incognito), stringResource(R.string.settings_incognito_desc),
                        state.incognito, { vm.setIncognito(!state.incognito) })
                },
                {
                    // App permissions entry.
                    SettingNavRow(stringResource(R.string.legal_entry_app_permissions), stringResource(R.string.settings_permissions_desc), onClick = onOpenPermissions)
                },
            ),
        )
    }
}
