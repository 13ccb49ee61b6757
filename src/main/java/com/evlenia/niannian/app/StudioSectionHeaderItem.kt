/*
 * Lazy-list header item that draws StudioSectionHeader and passes onNewWork through as its
 * new-work callback.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class StudioSectionHeaderItem(private val onNewWork: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = StudioSectionHeader(onNewWork = onNewWork)
}
