package com.evlenia.niannian.app.settings

/**
 * A provider preset: display label, base URL and model id.
 */
internal data class LlmPreset(val label: String, val baseUrl: String, val model: String)
