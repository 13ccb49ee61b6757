package com.evlenia.niannian.app.auth

import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.evlenia.niannian.app.AccountScreen
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.platform.AccountPartition
import com.evlenia.niannian.platform.AuthSessionGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = AuthTestHost.freshProcess()

    @Test fun signOutFromAccountClearsTheSessionAndTellsTheProvider() {
        val (activity, vm) = AuthTestHost.launchSheet()
        AuthTestHost.signInWithPassword(compose, vm)
        val endSessions = AuthTestHost.server.endSessions
        // The account page as the shell hosts it.
        activity.setContent {
            AiChatTheme {
                val authUi by vm.state.collectAsState()
                AccountScreen(
                    signedIn = authUi is AuthUiState.SignedIn,
                    dataSpaceDefault = AccountPartition.active(activity) == "default",
                    accountName = (authUi as? AuthUiState.SignedIn)?.displayName,
                    accountEmail = (authUi as? AuthUiState.SignedIn)?.email,
                    onSignIn = {},
                    onSignOut = { vm.signOut({}) },
                    onBack = {},
                )
            }
        }
        compose.onNodeWithText("测试用户").assertExists()
        compose.onNodeWithText("退出登录").performClick()
        // The confirmation dialog's button signs out.
        compose.onAllNodesWithText("退出登录")[1].performClick()
        AuthTestHost.waitFor { vm.state.value is AuthUiState.SignedOut }
        assertNull((vm.state.value as AuthUiState.SignedOut).failure)
        assertFalse(AuthSessionGate.isActive(activity))
        compose.onNodeWithText("登录").assertExists()
        AuthTestHost.waitFor { AuthTestHost.server.endSessions == endSessions + 1 }
        assertEquals(endSessions + 1, AuthTestHost.server.endSessions)
    }
}
