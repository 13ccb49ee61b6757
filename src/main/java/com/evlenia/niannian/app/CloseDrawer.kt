/*
 * Suspends the caller until the given navigation drawer finishes closing.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
