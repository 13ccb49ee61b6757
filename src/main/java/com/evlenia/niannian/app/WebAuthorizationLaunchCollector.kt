/*
 * Starts the web authorization activity for each launch command that is still current, and asks
 * the auth view model to fall back if starting fails.
 */
package com.evlenia.niannian.app

import com.evlenia.niannian.app.auth.AuthLaunchCommand
import com.evlenia.niannian.app.auth.WebAuthorizationLaunch
import com.evlenia.niannian.app.auth.web.AuthorizationWebActivityBase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class WebAuthorizationLaunchCollector(
    private val activity: MainActivity,
    private val launchScope: CoroutineScope
) : FlowCollector<AuthLaunchCommand<WebAuthorizationLaunch>> {
    override suspend fun emit(value: AuthLaunchCommand<WebAuthorizationLaunch>) {
        // Commands that the view model no longer treats as current are dropped, so an outdated
        // request never opens a screen.
        if (!activity.authViewModel.isWebAuthorizationLaunchCurrent(value)) return
        try {
            activity.startActivity(
                AuthorizationWebActivityBase.intent(
                    activity,
                    value.operationId,
                    value.payload.interactive
                )
            )
        } catch (e: Throwable) {
            // Any throwable from starting the activity, such as no matching activity, sends the
            // operation to the fallback path by its id.
            activity.authViewModel.fallbackWebAuthorization(value.operationId)
        }
    }
}
