/*
 * Immutable snapshot pairing a stage label with Long done and total counts.
 */
package com.evlenia.niannian.app

data class UiKbProgress(val stage: String, val done: Long, val total: Long)
