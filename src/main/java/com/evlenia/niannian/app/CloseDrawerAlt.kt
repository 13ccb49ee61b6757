/*
 * Closes the given drawer, suspending until its close animation completes.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawerAlt(drawerState: DrawerState) {
    drawerState.close()
}
