/*
 * Pairs a question string with an ordered list of HandoffFile entries.
 */
package com.evlenia.niannian.app.agent

data class WorkbenchHandoff(val question: String, val files: List<HandoffFile>)
