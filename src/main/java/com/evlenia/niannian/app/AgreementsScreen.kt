package com.evlenia.niannian.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.settings.SettingNavRow
import com.evlenia.niannian.app.settings.SettingsGroup
import com.evlenia.niannian.app.settings.SettingsPage

/** 协议与条款：每份法律文件一行（点开看全文），末行为应用权限说明。 */
@Composable
fun AgreementsScreen(onOpenDoc: (LegalDoc) -> Unit, onOpenPermissions: () -> Unit, onBack: () -> Unit) {
    SettingsPage(stringResource(R.string.legal_agreements_title), onBack) {
        SettingsGroup(
            rows = LegalDoc.entries.map<LegalDoc, @Composable () -> Unit> { doc ->
                { SettingNavRow(stringResource(doc.titleRes), "", onClick = { onOpenDoc(doc) }) }
            } + { SettingNavRow(stringResource(R.string.legal_entry_app_permissions), stringResource(R.string.settings_permissions_desc), onClick = onOpenPermissions) },
        )
    }
}
