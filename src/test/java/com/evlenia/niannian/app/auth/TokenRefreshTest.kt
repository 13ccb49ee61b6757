package com.evlenia.niannian.app.auth

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.evlenia.niannian.platform.CoreProvider
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = AuthTestHost.freshProcess()

    @After fun tearDown() {
        AuthTestHost.server.accessTokenSeconds = 3600
    }

    @Test fun aStaleAccessTokenIsRefreshedForTheCore() {
        val (activity, vm) = AuthTestHost.launchSheet()
        // Access tokens that are stale within AppAuth's one-minute margin, so each request refreshes.
        AuthTestHost.server.accessTokenSeconds = 30
        AuthTestHost.signInWithPassword(compose, vm)
        val provider = AuthTokenProvider(AuthCoordinator.get(activity.application))
        // Registered with the core as MainActivity does; the core asks for tokens from its own threads.
        CoreProvider.get(activity).setTokenProvider(provider)
        val refreshes = AuthTestHost.server.refreshGrants
        val coreThread = Executors.newSingleThreadExecutor()
        val token = coreThread.submit<String?> { provider.freshAccessToken() }
        AuthTestHost.waitFor { token.isDone }
        assertNotNull(token.get())
        assertEquals(refreshes + 1, AuthTestHost.server.refreshGrants)
        // On the main thread the provider answers at once with no token instead of blocking.
        assertNull(provider.freshAccessToken())
        coreThread.shutdown()
    }
}
