package com.evlenia.niannian.app

/** Callbacks for the memories list. */
class MemoriesActions(
    val beginEdit: (UiMemory) -> Unit,
    val openSession: (String) -> Unit,
    val delete: (Long) -> Unit,
    val undoDelete: () -> Unit,
    val clearUndo: () -> Unit,
    val draftChange: (String) -> Unit,
    val kindChange: (String) -> Unit,
    val save: () -> Unit,
    val cancelEdit: () -> Unit,
    val refreshProfile: () -> Unit,
    val clearAll: () -> Unit,
)
