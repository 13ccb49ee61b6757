/*
 * Closes the drawer first, then calls onOpenCredits, so the callback never runs if close throws.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

class CloseDrawerThenOpenCredits(
    private val drawerState: DrawerState,
    private val onOpenCredits: () -> Unit
) {
    suspend operator fun invoke() {
        drawerState.close()
        onOpenCredits()
    }
}
