package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

/** 打开抽屉。 */
internal suspend fun reopenDrawerFirst(drawerState: DrawerState) {
    // Suspends the caller until open() on this drawer state returns.
    drawerState.open()
}
