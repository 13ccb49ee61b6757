/*
 * Marks auth as in the foreground while three child collectors run, and clears the flag once the
 * scope is cancelled.
 */
package com.evlenia.niannian.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.runAuthConsentLoop(activity: MainActivity) {
    activity.authViewModel.setForeground(true)
    try {
        launch { watchAuthSession(activity) }
        launch { collectWechatLaunches(activity) }
        launch { collectWebAuthorizationLaunches(activity) }
        // Suspends until cancellation, so the finally block runs only when the caller's scope
        // ends.
        awaitCancellation()
    } finally {
        activity.authViewModel.setForeground(false)
    }
}
