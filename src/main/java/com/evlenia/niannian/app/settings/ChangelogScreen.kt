package com.evlenia.niannian.app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.ReleaseNotesList
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.nnSpace

/** 更新日志：各版本的更新说明（core 的 releaseNotesLog，经 view model 的 state.changelog）。 */
@Composable
fun ChangelogScreen(vm: ChatViewModel, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    SettingsPage(stringResource(R.string.settings_changelog), onBack) {
        Column(Modifier.padding(horizontal = nnSpace.insetPage)) {
            SettingsCard {
                ReleaseNotesList(
                    versions = state.changelog,
                    emptyText = stringResource(R.string.settings_changelog_empty),
                    showVersionNames = true,
                    modifier = Modifier.padding(NnComponent.Card.padding),
                )
            }
        }
    }
}

/** 版本信息行：版本名与构建号。 */
@Composable
fun BuildInfoRow() {
    SettingInfoRow(
        stringResource(R.string.settings_version, com.evlenia.niannian.app.BuildConfig.VERSION_NAME),
        com.evlenia.niannian.app.BuildConfig.VERSION_CODE.toString(),
    )
}
