/*
 * Closes the drawer first, then calls onOpenSettings, so the callback never runs if close throws.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

class CloseDrawerThenOpenSettings(
    private val drawerState: DrawerState,
    private val onOpenSettings: () -> Unit
) {
    suspend operator fun invoke() {
        drawerState.close()
        onOpenSettings()
    }
}
