/*
 * Pushes sign-in status to the main view model and, once signed in, runs any deferred action and
 * closes the auth screen.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evlenia.niannian.app.auth.AuthUiState

internal fun syncSignedInState(
    activity: MainActivity,
    authState: State<AuthUiState>,
    pendingAfterLogin: MutableState<(() -> Unit)?>,
    showAuth: MutableState<Boolean>,
    authLegalAccepted: MutableState<Boolean>
) {
    val signedIn = authState.value is AuthUiState.SignedIn
    activity.viewModel.setSignedIn(signedIn)
    if (!signedIn) return
    pendingAfterLogin.value?.invoke()
    // Clearing the action after it runs stops a later sync from running it again.
    pendingAfterLogin.value = null
    showAuth.value = false
    authLegalAccepted.value = false
}
