package com.evlenia.niannian.app

/** Stable action bundle for the knowledge screens. */
class KnowledgeActions(
    val openKb: (Long) -> Unit,
    val closeKb: () -> Unit,
    val deleteKb: (Long) -> Unit,
    val nameChange: (String) -> Unit,
    val privateToggle: () -> Unit,
    val createKb: () -> Unit,
    val pickFilter: (KbSourceFilter) -> Unit,
    val addFile: (Long, String, String, String, Long?) -> Unit,
    val unsupported: (String) -> Unit,
    val loadRelated: (Long) -> Unit,
    val clearRelated: () -> Unit,
    val enrich: (Long) -> Unit,
    val reindex: (Long) -> Unit,
    val cancelIndex: (Long) -> Unit,
    val deleteFile: (Long) -> Unit,
    val openResult: (Boolean) -> Unit,
    val shareResult: (Boolean) -> Unit,
)
