/*
 * Reacts to a positive loginPrompt value in the UI state: a signed-in session is signed out, and
 * otherwise the auth dialog is shown.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evlenia.niannian.app.auth.AuthUiState

internal class ShowAuthIfLoginPromptJob(
    private val activity: MainActivity,
    private val state: State<UiState>,
    private val authState: State<AuthUiState>,
    private val showAuth: MutableState<Boolean>,
) {
    fun run() {
        // Nothing here resets loginPrompt, so each run while it stays positive repeats the chosen
        // action.
        if (state.value.loginPrompt > 0) {
            if (authState.value is AuthUiState.SignedIn) {
                // 已登录却收到登录提示：签出当前会话，否则弹出登录。
                activity.authViewModel.signOut({}, false)
            } else {
                showAuth.value = true
            }
        }
    }
}
