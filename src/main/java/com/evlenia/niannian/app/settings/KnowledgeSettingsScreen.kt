/*
 * Renders the knowledge-base settings page as two groups: two navigation rows that hand off to
 * caller-supplied callbacks, then four switches bound to fields of the view model's state. Each
 * switch reads its checked value from the collected state. On toggle, it calls the matching
 * view-model setter with the negation of that field, so a switch changes only once the view model
 * emits new state.
 */
package com.evlenia.niannian.app.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R

/** 知识库设置：知识库、文件投射两个入口 + 知识库自动化。 */
@Composable
fun KnowledgeSettingsScreen(
    vm: ChatViewModel,
    onOpenKnowledge: () -> Unit,
    onOpenFolderSync: () -> Unit,
    onBack: () -> Unit,
) {
    // Collecting the state flow recomposes the page on each emission, which is how a toggled
    // switch shows its new value.
    val state by vm.state.collectAsState()
    // The page title comes from the KNOWLEDGE section's title resource, and onBack is passed
    // through unchanged.
    SettingsPage(title = stringResource(SettingsSection.KNOWLEDGE.titleRes), onBack = onBack) {
        // Rows are composable lambdas laid out by SettingsGroup; these two only invoke the
        // navigation callbacks.
        SettingsGroup(rows = listOf(
            { SettingNavRow(
                title = stringResource(R.string.settings_knowledge),
                desc = stringResource(R.string.settings_knowledge_desc),
                onClick = onOpenKnowledge,
            ) },
            { SettingNavRow(
                title = stringResource(R.string.settings_folder_sync),
                desc = stringResource(R.string.settings_folder_sync_desc),
                onClick = onOpenFolderSync,
            ) },
        ))
        // Each onToggle negates the value read at the last recomposition: if kbAutoRecall is true,
        // a tap calls setKbAutoRecall(false).
        SettingsGroup(title = stringResource(R.string.settings_group_kb_auto), rows = listOf(
            { SettingSwitchRow(
                title = stringResource(R.string.settings_kb_auto),
                desc = stringResource(R.string.settings_kb_auto_desc),
                checked = state.kbAutoRecall,
                onToggle = { vm.setKbAutoRecall(!state.kbAutoRecall) },
            ) },
            { SettingSwitchRow(
                title = stringResource(R.string.settings_kb_archive),
                desc = stringResource(R.string.settings_kb_archive_desc),
                checked = state.kbArchiveChatFiles,
                onToggle = { vm.setKbArchiveChatFiles(!state.kbArchiveChatFiles) },
            ) },
            { SettingSwitchRow(
                title = stringResource(R.string.settings_kb_image_caption),
                desc = stringResource(R.string.settings_kb_image_caption_desc),
                checked = state.kbImageCaption,
                onToggle = { vm.setKbImageCaption(!state.kbImageCaption) },
            ) },
            { SettingSwitchRow(
                title = stringResource(R.string.settings_auto_enrich),
                desc = stringResource(R.string.settings_auto_enrich_desc),
                checked = state.autoEnrich,
                onToggle = { vm.setAutoEnrich(!state.autoEnrich) },
            ) },
        ))
    }
}
