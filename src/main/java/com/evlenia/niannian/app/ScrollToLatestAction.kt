/*
 * Builds a coroutine-scope suspend block that calls scrollToLatest on listState with animation
 * turned on.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal fun scrollToLatestAction(
    listState: LazyListState,
): suspend CoroutineScope.() -> Unit = {
    listState.scrollToLatest(animated = true)
}
