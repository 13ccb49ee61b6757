package com.evlenia.niannian.app.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtpSignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = AuthTestHost.freshProcess()

    @Test fun phoneCodeSignInWithCooldownAndWrongCode() {
        val (_, vm) = AuthTestHost.launchSheet()
        AuthTestHost.waitFor(message = { "state ${vm.state.value}" }) { vm.state.value is AuthUiState.SignedOut }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("13800138000")
        compose.onNodeWithText("获取验证码").performClick()
        // Not yet agreed: the consent prompt comes first, agreeing sends the code.
        compose.onNodeWithText("同意并继续").performClick()
        AuthTestHost.waitFor(message = { "state ${vm.state.value}" }) { vm.otpCode.value != null }
        compose.waitForIdle()
        compose.onNodeWithText("秒后重发", substring = true).assertExists()

        val code = AuthTestHost.server.lastOtpCode()
        fields[1].performTextInput(if (code == "000000") "111111" else "000000")
        compose.onAllNodesWithText("登录")[0].performScrollTo().performClick()
        AuthTestHost.waitFor(message = { "state ${vm.state.value}" }) { (vm.state.value as? AuthUiState.SignedOut)?.failure != null }
        assertEquals(AuthFailure.OTP_CODE_REJECTED, (vm.state.value as AuthUiState.SignedOut).failure)
        compose.onNodeWithText("验证码错误或已过期").assertExists()

        fields[1].performTextReplacement(code)
        compose.onAllNodesWithText("登录")[0].performScrollTo().performClick()
        AuthTestHost.waitFor { vm.state.value is AuthUiState.SignedIn }
        assertTrue((vm.state.value as AuthUiState.SignedIn).sessionKey.isNotBlank())
    }
}
