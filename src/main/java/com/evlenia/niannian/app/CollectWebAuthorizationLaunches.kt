/*
 * Hands each web authorization request to a collector that starts it from the activity.
 */
package com.evlenia.niannian.app

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectWebAuthorizationLaunches(activity: MainActivity) {
    activity.authViewModel.webAuthorizationRequests.collect(
        WebAuthorizationLaunchCollector(activity, this)
    )
}
