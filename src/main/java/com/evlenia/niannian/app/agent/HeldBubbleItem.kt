/*
 * Shows the held text as a bubble in a lazy list item, with the stream actions' onReleaseHeld
 * callback attached.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class HeldBubbleItem(
    private val held: String,
    private val actions: WorkbenchStreamActions,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        HeldBubble(held, actions.onReleaseHeld)
    }
}
