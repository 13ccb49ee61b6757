package com.evlenia.niannian.app.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordSignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = AuthTestHost.freshProcess()

    @Test fun wrongPasswordShowsTheErrorThenTheRightOneSignsIn() {
        val (_, vm) = AuthTestHost.launchSheet()
        AuthTestHost.signInWithPassword(compose, vm, password = "not-the-password")
        assertEquals(AuthFailure.PASSWORD_REJECTED, (vm.state.value as AuthUiState.SignedOut).failure)
        compose.onNodeWithText("账号或密码错误").assertExists()

        AuthTestHost.signInWithPassword(compose, vm)
        val signedIn = vm.state.value as AuthUiState.SignedIn
        assertEquals("测试用户", signedIn.displayName)
        assertTrue(signedIn.email!!.startsWith("t***"))
    }
}
