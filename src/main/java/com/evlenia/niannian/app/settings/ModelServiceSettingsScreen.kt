/*
 * Builds the settings page where a user turns on a custom chat-model endpoint and edits its base
 * URL, model name and API key. Every value is read from the view model's state, and every toggle,
 * chip tap, save and test request goes back through a view model method. This function holds no
 * state of its own besides scroll positions. Preset chips fill in the URL and model together, and
 * a second chip row offers models already listed in state. Notes appear when the setup is
 * incomplete, uses plain HTTP, or has a test result, and the key is only ever displayed masked.
 */
package com.evlenia.niannian.app.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.HairlineDivider
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun ModelServiceSettingsScreen(
    vm: ChatViewModel,
    onBack: () -> Unit,
) {
    // Each new state value from the view model triggers recomposition, so every row below reflects
    // the latest stored settings.
    val state by vm.state.collectAsState()

    SettingsPage(
        title = stringResource(R.string.settings_llm_service),
        onBack = onBack,
    ) {
        SettingSwitchRow(
            title = stringResource(R.string.settings_llm_custom),
            desc = stringResource(R.string.settings_llm_custom_desc),
            checked = state.customLlmEnabled,
            onToggle = { vm.setCustomLlmEnabled(!state.customLlmEnabled) },
        )
        // The incomplete note shows only when the custom service is on and either the base URL or
        // the model is blank; a disabled setup never warns.
        if (state.customLlmEnabled &&
            (state.customLlmBaseUrl.isBlank() || state.customLlmModel.isBlank())
        ) {
            SettingsNote(stringResource(R.string.settings_llm_incomplete))
        }
        HairlineDivider()
        SettingsGroupHeader(stringResource(R.string.settings_llm_preset))
        // A preset chip counts as selected when the base URL matches exactly, regardless of model,
        // so changing only the model keeps the preset highlighted.
        PresetRow(
            selectedBaseUrl = state.customLlmBaseUrl,
            onSelect = { preset ->
                vm.applyLlmPreset(preset.baseUrl, preset.model)
            },
        )
        SettingEditRow(
            title = stringResource(R.string.settings_llm_base_url),
            desc = stringResource(R.string.settings_llm_base_url_desc),
            value = state.customLlmBaseUrl,
            placeholder = stringResource(R.string.settings_llm_base_url_placeholder),
            onSave = vm::setCustomLlmBaseUrl,
        )
        if (state.customLlmBaseUrl.startsWith("http://")) {
            SettingsNote(stringResource(R.string.settings_llm_cleartext))
        }
        HairlineDivider()
        SettingEditRow(
            title = stringResource(R.string.settings_llm_model),
            desc = stringResource(R.string.settings_llm_model_desc),
            value = state.customLlmModel,
            placeholder = stringResource(R.string.settings_llm_model_placeholder),
            onSave = vm::setCustomLlmModel,
        )
        if (state.customLlmModels.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
                horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At most MODEL_CHIP_LIMIT chips are drawn, so with 30 listed models only the
                // first 12 appear. A chip is marked when its name equals the current model
                // exactly, and tapping it saves that name as the model.
                state.customLlmModels.take(MODEL_CHIP_LIMIT).forEach { model ->
                    SelectChip(
                        label = model,
                        selected = model == state.customLlmModel,
                        onClick = { vm.setCustomLlmModel(model) },
                    )
                }
            }
        }
        HairlineDivider()
        // The key row receives the full key as its value but the masked form as shownValue, so the
        // plain key is not displayed as the row's shown text.
        SettingEditRow(
            title = stringResource(R.string.settings_llm_api_key),
            desc = stringResource(R.string.settings_llm_api_key_desc),
            value = state.customLlmApiKey,
            placeholder = "sk-…",
            onSave = vm::setCustomLlmApiKey,
            emptyText = stringResource(R.string.settings_llm_api_key_empty),
            shownValue = maskKey(state.customLlmApiKey),
        )
        HairlineDivider()
        SettingActionRow(
            title = stringResource(R.string.settings_llm_test),
            desc = if (state.customLlmTesting) {
                stringResource(R.string.settings_llm_testing)
            } else {
                stringResource(R.string.settings_llm_test_desc)
            },
            actionLabel = if (state.customLlmTesting) null else {
                stringResource(R.string.settings_llm_test_action)
            },
            onAction = vm::testCustomLlm,
        )
        // A test result appears only when it exists and contains non-whitespace text.
        state.customLlmTestResult?.takeIf { it.isNotBlank() }?.let {
            SettingsNote(it)
        }
        SettingsNote(stringResource(R.string.settings_llm_scope))
    }
}

@Composable
private fun SettingsNote(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
        style = nnType.bodySm,
        color = NnTheme.colors.ink3,
    )
}

@Composable
private fun PresetRow(
    selectedBaseUrl: String,
    onSelect: (LlmPreset) -> Unit,
) {
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PRESETS.forEach { preset ->
            SelectChip(
                label = preset.label,
                selected = selectedBaseUrl == preset.baseUrl,
                onClick = { onSelect(preset) },
            )
        }
    }
}

/**
 * Each preset pairs a chip label with a base URL and a default model, which applyLlmPreset
 * receives together.
 */
private val PRESETS = listOf(
    LlmPreset("DeepSeek", "https://api.deepseek.com/v1", "deepseek-chat"),
    LlmPreset("硅基流动", "https://api.siliconflow.cn/v1", "Qwen/Qwen2.5-7B-Instruct"),
    LlmPreset("月之暗面", "https://api.moonshot.cn/v1", "moonshot-v1-8k"),
    LlmPreset("智谱", "https://open.bigmodel.cn/api/paas/v4", "glm-4-flash"),
    LlmPreset("OpenAI", "https://api.openai.com/v1", "gpt-4o-mini"),
)

private const val MODEL_CHIP_LIMIT = 12
private const val MASK_KEEP = 4

// Short keys are fully hidden; longer ones show only their first and last characters.
private fun maskKey(key: String): String =
    when {
        // A whitespace-only key masks to an empty string, the same as no key at all.
        key.isBlank() -> ""
        // Keys of up to 8 characters become the same number of bullets, so "abcdefgh" shows as
        // eight dots. From 9 characters on, MASK_KEEP characters stay visible at each end, so
        // "abcd1234wxyz" becomes "abcd…wxyz".
        key.length <= 8 -> "•".repeat(key.length)
        else -> "${key.take(MASK_KEEP)}…${key.takeLast(MASK_KEEP)}"
    }
