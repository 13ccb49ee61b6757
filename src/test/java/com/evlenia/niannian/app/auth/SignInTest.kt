package com.evlenia.niannian.app.auth

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.freshProcess
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.signInServer
import com.evlenia.niannian.app.AppTestSupport.startedActivity
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.app.MainActivity
import com.evlenia.niannian.app.auth.web.HostedAuthorizationWebActivity
import com.evlenia.niannian.app.wxapi.WXEntryActivity
import com.evlenia.niannian.platform.AccountPartition
import com.evlenia.niannian.platform.AuthSessionGate
import com.talsania.core.FfiConverterOptionalString
import com.talsania.core.FfiConverterTypeTokenProvider
import com.talsania.core.RustBuffer
import com.talsania.core.UniffiRustCallStatus
import com.talsania.core.uniffiCallbackInterfaceTokenProvider
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.security.Permission
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SignInServer

/** Sign-in from the app's start, against the sign-in stand-in: the login sheet, the session the core uses, sign-out. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val auth get() = AuthCoordinator.get(app)

    /** The process exit that ends a restart; the test JVM must not really exit. */
    private class ExitRequested(val status: Int) : SecurityException()

    @After fun tearDown() {
        signInServer.accessTokenSeconds = 3600
        @Suppress("DEPRECATION")
        System.setSecurityManager(null)
    }

    /** Drawer → settings → account. */
    private fun openAccount() {
        compose.openFromDrawer("设置")
        compose.onAllNodesWithText("账号").onLast().performClick()
    }

    private fun submit() = compose.onAllNodesWithText("登录")[0].performScrollTo().performClick()

    /** Password sign-in on the open login sheet. */
    private fun signInWithPassword(password: String = SignInServer.PASSWORD) {
        if (compose.onAllNodesWithText("密码登录").fetchSemanticsNodes().isNotEmpty()) {
            compose.onNodeWithText("密码登录").performScrollTo().performClick()
        }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement(SignInServer.USERNAME)
        fields[1].performTextReplacement(password)
        submit()
    }

    /** Runs [action] until the app restarts itself: the process exit it ends with, and the relaunch it started. */
    private fun restartAfter(action: () -> Unit): Intent {
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitRequested(status)
        })
        // The cleanup runs on its own thread, then the restart on the main thread.
        val exit = assertThrows(ExitRequested::class.java) {
            action()
            waitFor("重启") { false }
        }
        assertEquals(0, exit.status)
        val relaunch = startedActivity(MainActivity::class.java.name)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        return relaunch
    }

    /** A code requested on the sheet's phone/e-mail form, agreeing to the terms when asked. */
    private fun requestCode(account: String): String {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(account)
        compose.onNodeWithText("获取验证码").performClick()
        compose.onNodeWithText("同意并继续").performClick()
        compose.waitForText("秒后重发", substring = true)
        return signInServer.lastOtpCode()
    }

    @Test fun fromTheAccountPageAWrongPasswordShowsTheErrorAndTheRightOneSignsIn() {
        freshInstall()
        launch().use {
            openAccount()
            compose.onNodeWithText("未登录").assertExists()
            compose.onNodeWithText("登录").performClick()
            compose.onNodeWithText("登录念念").assertExists()
            signInWithPassword("not-the-password")
            compose.waitForText("账号或密码错误")
            signInWithPassword()
            // Signed in, the sheet closes onto the account page.
            compose.waitForText("测试用户")
            compose.onNodeWithText("退出登录").assertExists()
        }
    }

    @Test fun phoneCodeShowsTheCooldownAWrongCodeIsRefusedTheRightOneSignsIn() {
        freshInstall()
        launch(MainActivity.EXTRA_OPEN_AUTH).use {
            compose.waitForText("登录念念")
            val code = requestCode("13800138000")
            val codeField = compose.onAllNodes(hasSetTextAction())[1]
            codeField.performTextInput(if (code == "000000") "111111" else "000000")
            submit()
            compose.waitForText("验证码错误或已过期")
            codeField.performTextReplacement(code)
            submit()
            compose.waitForText("有什么可以帮你？")
            assertTrue(auth.state.value is AuthUiState.SignedIn)
        }
    }

    /** A browser installed on the device (the host's browser is not here). */
    private fun installBrowser() {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("0102"))
        })
        val info = ResolveInfo().apply {
            filter = IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("http")
                addDataScheme("https")
            }
            activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "org.example.browser.Main" }
        }
        pm.addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), info,
        )
    }

    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    @Test fun theHostedPageFallsBackToTheBrowserAndHandsBackThroughTheRedirectReceiver() {
        freshInstall()
        installBrowser()
        launch(MainActivity.EXTRA_OPEN_AUTH).use {
            compose.waitForText("登录念念")
            compose.onNodeWithText("密码登录").performScrollTo().performClick()
            compose.onNodeWithText("忘记密码").performScrollTo().performClick()
            // MainActivity's collector opens the in-app page; the web engine does not trust the stand-in's
            // certificate, so the page falls back to the browser.
            waitFor("网页登录") { auth.state.value is AuthUiState.WaitingForWebPage }
            val page = Robolectric.buildActivity(
                HostedAuthorizationWebActivity::class.java, startedActivity(HostedAuthorizationWebActivity::class.java.name),
            ).setup()
            val view = checkNotNull(page.get().window.decorView.findWebView())
            shadowOf(view).webViewClient.onReceivedSslError(
                view, object : SslErrorHandler() { override fun cancel() {} },
                SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, view.url.orEmpty()),
            )
            waitFor("浏览器登录") { page.get().isFinishing }
            page.pause().stop().destroy()

            // MainActivity's collector hands the request to AppAuth, which opens the browser.
            val manager = Robolectric.buildActivity(
                AuthorizationManagementActivity::class.java, startedActivity(AuthorizationManagementActivity::class.java.name),
            ).setup()
            val browse = shadowOf(manager.get()).nextStartedActivity
            assertEquals("org.example.browser", browse.`package`)
            manager.pause().stop()

            // The user signs in on the hosted page; the system hands the App Link to the redirect receiver.
            val redirect = signInServer.signInOnHostedPage(browse.dataString!!, SignInServer.USERNAME, SignInServer.PASSWORD)
            val receiver = Robolectric.buildActivity(
                ExactRedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(checkNotNull(redirect))),
            ).setup().get()
            manager.newIntent(shadowOf(receiver).nextStartedActivity).restart().resume()
            manager.pause().stop().destroy()
            Robolectric.buildActivity(
                AuthResultRelayActivity::class.java, startedActivity(AuthResultRelayActivity::class.java.name),
            ).setup()
            // Signed in, the sheet closes onto the chat; the relay brings MainActivity to the front.
            compose.waitForText("有什么可以帮你？")
            assertEquals("测试用户", (auth.state.value as AuthUiState.SignedIn).displayName)
            assertTrue(startedActivity(MainActivity::class.java.name).getBooleanExtra(MainActivity.EXTRA_OPEN_AUTH, false))
        }
    }

    @Test fun theCoreGetsAFreshTokenThroughTheProviderMainActivityInstalls() {
        // Access tokens stale within AppAuth's one-minute margin, so each request refreshes.
        signInServer.accessTokenSeconds = 30
        freshInstall(signedIn = true)
        launch().use {
            // The last provider handed to the core; the core calls it through the callback table from its own thread.
            val handles = FfiConverterTypeTokenProvider.handleMap.let { m ->
                m.javaClass.getDeclaredField("map").apply { isAccessible = true }.get(m) as Map<*, *>
            }
            val handle = handles.keys.maxOf { it as Long }
            assertTrue(handles[handle] is AuthTokenProvider)
            val token = RustBuffer.ByValue()
            val status = UniffiRustCallStatus()
            val coreThread = Executors.newSingleThreadExecutor()
            val call = coreThread.submit { uniffiCallbackInterfaceTokenProvider.freshAccessToken.callback(handle, token, status) }
            waitFor("令牌") { call.isDone }
            coreThread.shutdown()
            assertEquals(0, status.code.toInt())
            // The stale token was refreshed at the stand-in: the one handed over is one it issued on a refresh.
            assertTrue(FfiConverterOptionalString.lift(token) in signInServer.refreshedAccessTokens)
            // Asked on the main thread, the provider answers at once with no token rather than block.
            assertNull((handles[handle] as AuthTokenProvider).freshAccessToken())
        }
    }

    @Test fun signOutFromTheAccountPageEndsTheSessionWithTheProvider() {
        freshInstall(signedIn = true)
        val endSessions = signInServer.endSessions
        launch().use {
            openAccount()
            compose.waitForText("测试用户")
            compose.onNodeWithText("退出登录").performClick()
            // The confirmation dialog's button signs out.
            compose.onAllNodesWithText("退出登录")[1].performClick()
            compose.waitForText("未登录")
            assertFalse(AuthSessionGate.isActive(app))
            waitFor("通知登出") { signInServer.endSessions == endSessions + 1 }
        }
    }

    @Test fun anotherAccountSwitchesTheDataSpaceAndTheAppRestartsIntoIt() {
        // The first account signed in on this device took the default data space, then signed out.
        freshInstall(signedIn = true)
        val firstOwner = AccountPartition.defaultOwner(app)
        auth.signOut({})
        waitFor("登出") { auth.state.value is AuthUiState.SignedOut }
        lateinit var relaunch: Intent
        launch(MainActivity.EXTRA_OPEN_AUTH).use {
            compose.waitForText("登录念念")
            compose.onNodeWithText("邮箱登录").performScrollTo().performClick()
            val code = requestCode("other@example.com")
            compose.onAllNodes(hasSetTextAction())[1].performTextInput(code)
            submit()
            compose.waitForText("此账号的数据在另一个空间，切换后应用将重启。")
            relaunch = restartAfter { compose.onNodeWithText("切换").performClick() }
        }
        assertNotEquals("default", AccountPartition.active(app))
        assertEquals(firstOwner, AccountPartition.defaultOwner(app))
        // The new process opens the account's own data space, signed in.
        freshProcess(keepData = true)
        ActivityScenario.launch<MainActivity>(relaunch).use {
            // The new data space's core starts with the first-run guide.
            compose.onNodeWithText("跳过").performClick()
            openAccount()
            compose.waitForText("独立数据空间")
            compose.onNodeWithText("退出登录").assertExists()
        }
    }

    @Test fun dataFromBeforeSignInIsClaimedForTheAccountFromTheDialog() {
        freshInstall().addMemory("喜欢喝乌龙茶", "preference")
        launch(MainActivity.EXTRA_OPEN_AUTH).use {
            compose.waitForText("登录念念")
            signInWithPassword()
            compose.waitForText("使用默认数据空间")
            compose.onNodeWithText("使用默认数据空间").performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("使用独立空间").fetchSemanticsNodes().isEmpty() }
            assertEquals("default", AccountPartition.active(app))
            assertNotNull(AccountPartition.defaultOwner(app))
        }
    }

    @Test fun dataFromBeforeSignInStaysAndTheAccountMovesToItsOwnDataSpace() {
        freshInstall().addMemory("喜欢喝乌龙茶", "preference")
        lateinit var relaunch: Intent
        launch(MainActivity.EXTRA_OPEN_AUTH).use {
            compose.waitForText("登录念念")
            signInWithPassword()
            compose.waitForText("使用独立空间")
            relaunch = restartAfter { compose.onNodeWithText("使用独立空间").performClick() }
        }
        assertNotEquals("default", AccountPartition.active(app))
        assertNull(AccountPartition.defaultOwner(app))
        assertEquals(MainActivity::class.java.name, relaunch.component?.className)
    }

    @Test fun weChatsCallbackThroughWXEntryActivityCompletesTheSignIn() {
        freshInstall()
        waitFor("登录态恢复") { auth.state.value is AuthUiState.SignedOut }
        // The request the app hands the WeChat SDK; the WeChat app is not here, so the test answers as it would.
        val request = AtomicReference<WechatSdkRequest>()
        CoroutineScope(Dispatchers.Unconfined).launch { request.set(auth.wechatSdkRequests.first().payload) }
        auth.beginWechatAuthorization(true)
        waitFor("微信请求") { request.get() != null }
        val code = signInServer.wechatAuthorize(request.get().state)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).create().get()
        entry.onResp(SendAuth.Resp().apply { this.code = code; state = request.get().state; errCode = BaseResp.ErrCode.ERR_OK })
        waitFor("微信登录") { auth.state.value is AuthUiState.SignedIn }
        assertTrue(entry.isFinishing)
    }

    @Test fun weChatSignInGoesThroughTheBridgeToTheSdkWhichFindsNoWeChatApp() {
        freshInstall()
        launch(MainActivity.EXTRA_OPEN_AUTH).use {
            compose.waitForText("登录念念")
            compose.onNodeWithText("微信登录").performScrollTo().performClick()
            compose.onNodeWithText("同意并继续").performClick()
            // The stand-in bridge starts the login; the WeChat SDK then finds no WeChat app on the device.
            compose.waitForText("微信登录暂不可用")
            assertEquals(AuthFailure.WECHAT_UNAVAILABLE, (auth.state.value as AuthUiState.SignedOut).failure)
        }
    }
}
