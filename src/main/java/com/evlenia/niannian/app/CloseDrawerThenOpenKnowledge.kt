/*
 * Closes the drawer first, then calls onOpenKnowledge, so the callback never runs if close throws.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

class CloseDrawerThenOpenKnowledge(
    private val drawerState: DrawerState,
    private val onOpenKnowledge: () -> Unit
) {
    suspend operator fun invoke() {
        drawerState.close()
        onOpenKnowledge()
    }
}
