package com.evlenia.niannian.app.auth

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.evlenia.niannian.app.auth.web.AuthorizationWebActivityBase
import com.evlenia.niannian.app.auth.web.HostedAuthorizationWebActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.SignInServer

@RunWith(RobolectricTestRunner::class)
class HostedPageSignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = AuthTestHost.freshProcess()

    /** A browser installed on the device (the host's browser is not here). */
    private fun installBrowser() {
        val app = RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("0102"))
        })
        val filter = IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        }
        val info = ResolveInfo().apply {
            this.filter = filter
            activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "org.example.browser.Main" }
        }
        val browse = Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null))
        pm.addResolveInfoForIntent(browse, info)
    }

    private fun nextStarted(className: String): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = checkNotNull(app.nextStartedActivity) { "$className was not started" }
            if (intent.component?.className == className) return intent
        }
    }

    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    @Test fun hostedPageFallsBackToTheBrowserAndHandsBackThroughTheRedirectReceiver() {
        installBrowser()
        val (activity, vm) = AuthTestHost.launchSheet()
        AuthTestHost.waitFor { vm.state.value is AuthUiState.SignedOut }
        compose.onNodeWithText("密码登录").performScrollTo().performClick()
        compose.onNodeWithText("忘记密码").performScrollTo().performClick()
        AuthTestHost.waitFor(message = { "state ${vm.state.value}" }) { vm.state.value is AuthUiState.WaitingForWebPage }

        // The shell's collector opens the in-app page.
        val web = runBlocking { vm.webAuthorizationRequests.first() }
        check(vm.isWebAuthorizationLaunchCurrent(web))
        val pageController = Robolectric.buildActivity(
            HostedAuthorizationWebActivity::class.java,
            AuthorizationWebActivityBase.intent(activity, web.operationId, web.payload.interactive),
        ).setup()
        val page = pageController.get()
        // The web engine does not trust the stand-in's certificate: the page falls back to the browser.
        val view = checkNotNull(page.window.decorView.findWebView())
        shadowOf(view).webViewClient.onReceivedSslError(
            view,
            object : SslErrorHandler() { override fun cancel() {} },
            SslError(SslError.SSL_UNTRUSTED, null as android.net.http.SslCertificate?, web.payload.authorizationUri),
        )
        AuthTestHost.waitFor { vm.state.value is AuthUiState.WaitingForBrowser }
        check(page.isFinishing)
        pageController.pause().stop().destroy()

        // The shell's collector hands the request to AppAuth, which opens the browser.
        val launch = runBlocking { vm.authorizationIntents.first() }
        check(vm.isAuthorizationLaunchCurrent(launch) && vm.launchAuthorization(launch))
        val manager = Robolectric.buildActivity(
            AuthorizationManagementActivity::class.java,
            nextStarted(AuthorizationManagementActivity::class.java.name),
        ).setup()
        val browse = shadowOf(manager.get()).nextStartedActivity
        assertEquals("org.example.browser", browse.`package`)
        manager.pause().stop()

        // The user signs in on the hosted page; the system hands the App Link to the redirect receiver.
        val redirect = checkNotNull(
            AuthTestHost.server.signInOnHostedPage(browse.dataString!!, SignInServer.USERNAME, SignInServer.PASSWORD),
        )
        val receiver = Robolectric.buildActivity(
            ExactRedirectUriReceiverActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(redirect)),
        ).setup().get()
        manager.newIntent(shadowOf(receiver).nextStartedActivity).restart().resume()
        check(manager.get().isFinishing)
        manager.pause().stop().destroy()
        val relay = nextStarted(AuthResultRelayActivity::class.java.name)
        Robolectric.buildActivity(AuthResultRelayActivity::class.java, relay).setup()

        AuthTestHost.waitFor(message = { "state ${vm.state.value}" }) { vm.state.value is AuthUiState.SignedIn }
        assertEquals("测试用户", (vm.state.value as AuthUiState.SignedIn).displayName)
        // The relay brings the main screen back with the sign-in sheet.
        val main = nextStarted("com.evlenia.niannian.app.MainActivity")
        assertEquals(true, main.getBooleanExtra("com.evlenia.niannian.app.extra.OPEN_AUTH", false))
    }
}
