/*
 * Closes the drawer first, then calls onOpenModels, so the callback never runs if close throws.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

class CloseDrawerThenOpenModels(
    private val drawerState: DrawerState,
    private val onOpenModels: () -> Unit
) {
    suspend operator fun invoke() {
        drawerState.close()
        onOpenModels()
    }
}
