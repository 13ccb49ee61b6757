package com.evlenia.niannian.app.auth

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evlenia.niannian.platform.AccountPartition
import java.io.File
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartitionSwitchTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The process exit that ends a restart; the test JVM must not really exit. */
    private class ExitRequested(val status: Int) : SecurityException()

    @Before fun setUp() = AuthTestHost.freshProcess()

    @After fun tearDown() {
        @Suppress("DEPRECATION")
        System.setSecurityManager(null)
    }

    @Test fun anotherAccountSwitchesDataSpaceAndRestarts() {
        val (activity, vm) = AuthTestHost.launchSheet()
        // The first account signs in on this device and takes the default data space.
        AuthTestHost.signInWithPassword(compose, vm)
        val firstOwner = AccountPartition.defaultOwner(activity)
        vm.signOut({})
        AuthTestHost.waitFor { vm.state.value is AuthUiState.SignedOut }

        // Another account signs in with a phone code.
        compose.onNodeWithText("手机号登录").performScrollTo().performClick()
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("13900139000")
        compose.onNodeWithText("获取验证码").performClick()
        compose.onNodeWithText("同意并继续").performClick()
        AuthTestHost.waitFor { vm.otpCode.value != null }
        fields[1].performTextInput(AuthTestHost.server.lastOtpCode())
        compose.onAllNodesWithText("登录")[0].performScrollTo().performClick()
        AuthTestHost.waitFor { (vm.state.value as? AuthUiState.SignedOut)?.failure != null }
        assertEquals(AuthFailure.PARTITION_SWITCH_REQUIRED, (vm.state.value as AuthUiState.SignedOut).failure)

        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitRequested(status)
        })
        compose.onNodeWithText("切换").performClick()
        // The cleanup runs on its own thread, then the restart on the main thread.
        var exit: ExitRequested? = null
        val end = System.currentTimeMillis() + 15_000
        while (exit == null && System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle()
            } catch (e: ExitRequested) {
                exit = e
            }
            Thread.sleep(20)
        }
        assertEquals(0, exit?.status)
        val active = AccountPartition.active(activity)
        assertNotEquals("default", active)
        assertEquals(firstOwner, AccountPartition.defaultOwner(activity))
        assertEquals(File(File(activity.filesDir, "accounts"), active), AccountPartition.dataDir(activity))
        val relaunch = shadowOf(activity.application).nextStartedActivity
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("com.evlenia.niannian.app.MainActivity", relaunch.component?.className)
    }
}
