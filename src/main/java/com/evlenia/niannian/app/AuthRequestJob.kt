/*
 * Shows the sign-in dialog when the auth request counter is positive and the user is not signed
 * in; while signed in, the request stays pending.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evlenia.niannian.app.auth.AuthUiState

internal class AuthRequestJob(
    private val activity: MainActivity,
    private val authRequest: MutableIntState,
    private val authState: State<AuthUiState>,
    private val showAuth: MutableState<Boolean>,
) {
    fun run() {
        if (authRequest.intValue > 0) {
            // 已登录时不弹窗，也不消费请求。
            if (authState.value !is AuthUiState.SignedIn) {
                showAuth.value = true
                // The counter is zeroed only after the dialog is shown, so a signed-in state never
                // consumes it.
                activity.openAuthRequest.intValue = 0
            }
        }
    }
}
