/*
 * Closes a drawer, then runs a callback.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState

/**
 * 关闭抽屉，待关闭完成后调用 [onOpenTasks]。
 */
internal suspend fun closeDrawerAndOpenTasks(drawerState: DrawerState, onOpenTasks: () -> Unit) {
    drawerState.close()
    // Skipped if cancellation interrupts the close.
    onOpenTasks()
}
