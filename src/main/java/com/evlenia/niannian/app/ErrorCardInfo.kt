package com.evlenia.niannian.app

/**
 * retrying defaults to false; as a data class, equality compares all three fields.
 */
data class ErrorCardInfo(val text: String, val retryable: Boolean, val retrying: Boolean = false)
