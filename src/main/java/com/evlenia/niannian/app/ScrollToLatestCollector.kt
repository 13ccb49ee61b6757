/*
 * Flow collector that scrolls the list to its latest item on every emission, but only while
 * stickToBottom is true. It ignores the contents of the emitted list.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollToLatestCollector(
    private val listState: LazyListState,
    private val stickToBottom: MutableState<Boolean>
) : FlowCollector<List<Any>> {
    override suspend fun emit(value: List<Any>) {
        if (stickToBottom.value) listState.scrollToLatest()
    }
}
