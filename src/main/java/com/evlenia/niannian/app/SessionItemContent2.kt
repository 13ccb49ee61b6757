/*
 * Renders the session at an index as a SessionRow and passes the select and delete callbacks
 * straight through.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SessionItemContent2(private val items: List<Any?>?, private val currentId: String, private val onSelect: (String) -> Unit, private val onDelete: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if items is null or if the entry is not a UiSession.
        val s = items!![index] as UiSession
        SessionRow(session = s, active = s.id == currentId, onSelect = onSelect, onDelete = onDelete)
    }
}
