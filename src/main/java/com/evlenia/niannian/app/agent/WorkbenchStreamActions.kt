package com.evlenia.niannian.app.agent

/**
 * Bundle of the 11 callbacks used by the workbench stream, so they can be
 * passed around as one value.
 */
class WorkbenchStreamActions(
    val onSuggestion: (String) -> Unit,
    val onPickSheet: (String) -> Unit,
    val onOpenStudio: () -> Unit,
    val onFileLink: (String) -> Unit,
    val onError: (String) -> Unit,
    val onSaveLocalToKb: (String, String) -> Unit,
    val onRetrieve: (String) -> Unit,
    val onOpenRetrieved: (String) -> Unit,
    val onShareRetrieved: (String) -> Unit,
    val onSaveRetrievedToKb: (String) -> Unit,
    val onReleaseHeld: () -> Unit,
)
