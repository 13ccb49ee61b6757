/*
 * Pairs a failure kind with whether a retry may be offered.
 */
package com.evlenia.niannian.app.agent

data class FailView(val note: FailNote, val canRetry: Boolean)
