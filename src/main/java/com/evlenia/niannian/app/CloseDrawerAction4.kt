/*
 * A suspend callable that closes the given drawer and returns once close finishes.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

class CloseDrawerAction4(
    private val drawerState: DrawerState
) {
    suspend operator fun invoke() {
        drawerState.close()
    }
}
