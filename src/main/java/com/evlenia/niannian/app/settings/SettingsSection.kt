package com.evlenia.niannian.app.settings

import com.evlenia.niannian.app.R

/**
 * The settings categories. [titleRes] is also used as the category page's title.
 */
enum class SettingsSection(val titleRes: Int) {
    /**
     * Each category's shown title comes from its string resource, not the constant's name.
     */
    ASSISTANT(R.string.settings_cat_assistant),
    KNOWLEDGE(R.string.settings_cat_kb),
    VOICE(R.string.settings_cat_voice),
    PRIVACY(R.string.settings_cat_privacy),
    SYNC(R.string.settings_cat_sync),
    LLM_SERVICE(R.string.settings_llm_service),
    ABOUT(R.string.settings_cat_about),
}
