/*
 * Draws the AgentThreadInfo at an index as a WorkThreadRow that opens that thread when clicked.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evlenia.niannian.app.agent.AgentThreadInfo

internal class WorkThreadItemContent(private val items: List<Any?>?, private val onOpenWorkThread: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val t = items!![index] as AgentThreadInfo
        // Keying remember on the callback and the thread reuses one action instance across
        // recompositions until either of them changes.
        WorkThreadRow(info = t, onClick = remember(onOpenWorkThread, t) { WorkThreadOpenAction(onOpenWorkThread, t) })
    }
}
