/*
 * Renders the About settings page as one group of rows: navigation rows for the tour, changelog
 * and agreements, a build info row, and an update-check row. The view model's state flow is
 * collected, so the update row's text and badge follow its checking flag, error and update result.
 * Taps go either to the caller's callbacks or to the view model's update methods.
 */
package com.evlenia.niannian.app.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R

@Composable
fun AboutSettingsScreen(
    vm: ChatViewModel,
    onOpenTour: () -> Unit,
    onOpenAgreements: () -> Unit,
    onOpenChangelog: () -> Unit,
    onBack: () -> Unit,
) {
    val state by vm.state.collectAsState()
    SettingsPage(stringResource(SettingsSection.ABOUT.titleRes), onBack) {
        SettingsGroup(
            rows = buildList<@Composable () -> Unit> {
                add { SettingNavRow(stringResource(R.string.settings_tour), stringResource(R.string.settings_tour_desc), onOpenTour) }
                add { SettingNavRow(stringResource(R.string.settings_changelog), stringResource(R.string.settings_changelog_desc), onOpenChangelog) }
                add { SettingNavRow(stringResource(R.string.legal_agreements_title), stringResource(R.string.settings_agreements_desc), onOpenAgreements) }
                add { BuildInfoRow() }
                add {
                    val update = state.update
                    val checkError = state.updateCheckError
                    // Tapping always starts a manual check; when an update is already known to be
                    // available, the update dialog is opened first.
                    SettingNavRow(
                        title = stringResource(R.string.settings_check_update),
                        desc = when {
                            // The branch order sets priority: while a check runs, the checking
                            // text is shown even if an earlier error or update result exists, and
                            // an error hides any stored result.
                            state.updateChecking -> stringResource(R.string.settings_update_checking)
                            checkError != null -> checkError
                            update != null && update.available -> stringResource(R.string.settings_update_available, update.versionName)
                            update != null -> stringResource(R.string.settings_update_latest)
                            else -> stringResource(R.string.settings_update_tap)
                        },
                        onClick = {
                            // Reads the latest state at click time, not the one from composition.
                            if (state.update?.available == true) vm.openUpdateDialog()
                            vm.checkUpdate(manual = true)
                        },
                        showBadge = update?.available == true,
                    )
                }
            },
        )
    }
}
