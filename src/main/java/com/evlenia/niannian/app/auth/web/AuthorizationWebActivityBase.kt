/*
 * Runs one web authorization leg for the operation id carried by the launching intent. onCreate
 * looks up the launch in AuthCoordinator, builds a restricted WebView, clears cookies and web
 * storage, and then loads the authorization URI. LegClient passes each main-frame navigation
 * through decide, which returns Complete, Abort or Continue. Page errors, SSL failures, renderer
 * loss and two watchdogs posted on a Handler all lead to settle, whose settled latch lets only the
 * first outcome through. The subclass-supplied interactive flag chooses between a visible Compose
 * page with back navigation and an invisible full-screen view bounded per navigation.
 */
package com.evlenia.niannian.app.auth.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.auth.AuthConfig
import com.evlenia.niannian.app.auth.AuthCoordinator
import com.evlenia.niannian.app.ui.AiCircleIconButton
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * OAuth authorization web leg hosted in a WebView. Every exit path
 * settles the operation with the [AuthCoordinator] and tears down the
 * WebView together with its cookies and web storage.
 */
internal abstract class AuthorizationWebActivityBase : ComponentActivity() {

    /**
     * settle maps each value to one coordinator call: COMPLETED to completeWebAuthorization,
     * CANCELLED to cancelWebAuthorization and FALLBACK to fallbackWebAuthorization.
     */
    private enum class Outcome { COMPLETED, CANCELLED, FALLBACK }

    /**
     * Runs on the main looper, so watchdog runnables fire on the same thread as WebView callbacks;
     * removeCallbacks needs these exact Runnable instances, which is why they are fields.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-armed on every page start and finish, but only ever posted for non-interactive legs.
     */
    private val navigationWatchdog = Runnable { settle(Outcome.FALLBACK) }
    /**
     * Posted once in onCreate and never re-armed, so it bounds the whole leg no matter how many
     * navigations happen.
     */
    private val totalWatchdog = Runnable { settle(Outcome.FALLBACK) }

    private var operationId = INVALID_OPERATION_ID
    private var expectedState: String = ""
    private var webView: WebView? = null
    /**
     * One-way latch: once true, settle, armNavigationWatchdog and loadIfAlive all return without
     * acting.
     */
    private var settled = false
    /**
     * Compose state, so HostedPage recomposes to show or hide the spinner when LegClient flips it.
     */
    private var loading by mutableStateOf(true)

    /**
     * Must equal launch.interactive, or onCreate finishes the activity without reporting anything.
     */
    protected abstract val interactive: Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent and a missing extra both yield the sentinel, which skips the
        // coordinator lookup.
        operationId = intent?.getLongExtra(
            EXTRA_OPERATION_ID,
            INVALID_OPERATION_ID,
        ) ?: INVALID_OPERATION_ID
        val launch = if (operationId != INVALID_OPERATION_ID) {
            AuthCoordinator.get(application).webAuthorizationLaunch(operationId)
        } else {
            null
        }
        // settled is set directly rather than through settle, so the later onDestroy call to
        // settle does nothing and the coordinator is never told about this operation.
        if (launch == null || launch.interactive != interactive) {
            settled = true
            finish()
            return
        }
        expectedState = launch.expectedState
        // Any throwable from building the WebView becomes a FALLBACK outcome instead of a crash.
        val view = try {
            createWebView()
        } catch (throwable: Throwable) {
            null
        }
        if (view == null) {
            settle(Outcome.FALLBACK)
            return
        }
        webView = view
        // The non-interactive view is attached bare; createWebView has already made it fully
        // transparent.
        if (interactive) {
            setContent { AiChatTheme { HostedPage(view) } }
        } else {
            setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Both watchdogs are armed before startLeg, so a cookie-clearing callback that never
        // arrives still ends in FALLBACK.
        handler.postDelayed(totalWatchdog, totalTimeoutMillis())
        armNavigationWatchdog()
        startLeg(launch.authorizationUri)
    }

    /**
     * The WebView is created once in onCreate; the AndroidView factory only hands back that
     * instance. The system back gesture and the close button both go through onBackRequested.
     */
    @Composable
    fun HostedPage(view: WebView) {
        val colors = NnTheme.colors
        BackHandler { onBackRequested() }
        Column(
            modifier = Modifier.fillMaxSize().background(colors.canvas)
                .statusBarsPadding().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.related),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AiCircleIconButton(
                    onClick = { onBackRequested() },
                    contentDescription = stringResource(R.string.auth_web_close),
                ) {
                    Icon(
                        painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = colors.ink1,
                    )
                }
                Text(
                    text = stringResource(R.string.auth_web_title),
                    style = nnType.body,
                    color = colors.ink1,
                    modifier = Modifier.padding(start = nnSpace.s8),
                )
            }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
                // The spinner sits over the top of the page while loading is true, between
                // onPageStarted and onPageFinished.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = nnSpace.s12).size(24.dp),
                        color = colors.ink1,
                        strokeWidth = 2.dp,
                    )
                }
            }
        }
    }

    /**
     * In interactive mode, back first walks the WebView history; the leg is cancelled only when
     * there is no history left, or always in non-interactive mode.
     */
    private fun onBackRequested() {
        val view = webView
        if (interactive && view != null && view.canGoBack()) {
            view.goBack()
        } else {
            settle(Outcome.CANCELLED)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackRequested()
    }

    /**
     * Reports CANCELLED if the activity is destroyed while the leg is still open; on an
     * already-settled leg the call is a no-op.
     */
    override fun onDestroy() {
        settle(Outcome.CANCELLED)
        super.onDestroy()
    }

    @Suppress("SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        val view = WebView(this)
        if (!interactive) {
            view.alpha = 0f
        }
        view.isVerticalScrollBarEnabled = interactive
        view.isHorizontalScrollBarEnabled = false
        // JavaScript and DOM storage stay on for the authorization page, while file and content
        // access, popups, extra windows, geolocation and mixed content are all refused.
        view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = false
            allowContentAccess = false
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            setGeolocationEnabled(false)
            mediaPlaybackRequiresUserGesture = true
            if (interactive) {
                builtInZoomControls = true
                displayZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
            }
        }
        view.webViewClient = LegClient()
        // CookieManager is process-wide, so setAcceptCookie applies beyond this view; third-party
        // cookies are refused for this view only.
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(view, false)
        }
        return view
    }

    /**
     * Compares the URL with AuthConfig.REDIRECT_URI and the state read from the launch;
     * expectedState is set in onCreate before any navigation can start.
     */
    private fun decide(url: String?): WebNavigationDecision =
        AuthorizationWebNavigation.decide(url, AuthConfig.REDIRECT_URI, expectedState)

    /**
     * The URL loads inside the removeAllCookies callback, so the page starts only after the cookie
     * jar is empty; if removal throws, the load happens at once instead.
     */
    private fun startLeg(authorizationUri: String) {
        try {
            WebStorage.getInstance().deleteAllData()
        } catch (throwable: Throwable) {
            // Best effort per leg.
        }
        try {
            CookieManager.getInstance().removeAllCookies {
                loadIfAlive(authorizationUri)
            }
        } catch (throwable: Throwable) {
            loadIfAlive(authorizationUri)
        }
    }

    /**
     * The cookie callback can arrive after settle has destroyed the view; the settled check and
     * the nulled webView keep it from loading.
     */
    private fun loadIfAlive(authorizationUri: String) {
        if (!settled) {
            webView?.loadUrl(authorizationUri)
        }
    }

    /**
     * Removing and re-posting restarts the 15 s window on each call. A page that starts at t=0 and
     * finishes at t=10 s moves the deadline to t=25 s, so FALLBACK fires only after 15 s with no
     * page event.
     */
    private fun armNavigationWatchdog() {
        if (settled) {
            return
        }
        handler.removeCallbacks(navigationWatchdog)
        // Only non-interactive legs are bounded per navigation.
        if (!interactive) {
            handler.postDelayed(navigationWatchdog, NAVIGATION_TIMEOUT_MILLIS)
        }
    }

    private fun totalTimeoutMillis(): Long =
        if (interactive) INTERACTIVE_TOTAL_TIMEOUT_MILLIS else TOTAL_TIMEOUT_MILLIS

    /**
     * The same redirect can reach both shouldOverrideUrlLoading and onPageStarted; the second call
     * finds settled true and returns, so the coordinator hears exactly one outcome.
     */
    private fun settle(outcome: Outcome, code: String? = null, state: String? = null) {
        if (settled) {
            return
        }
        settled = true
        handler.removeCallbacks(navigationWatchdog)
        handler.removeCallbacks(totalWatchdog)
        // Teardown happens before the coordinator is called, so the WebView is already destroyed
        // and cleared when the outcome is reported.
        teardownWebView()
        val coordinator = AuthCoordinator.get(application)
        when (outcome) {
            // decide only yields Complete together with a code and state, and only the Complete
            // branches pass COMPLETED, so these checks hold.
            Outcome.COMPLETED -> coordinator.completeWebAuthorization(operationId, requireNotNull(code), requireNotNull(state))
            Outcome.CANCELLED -> coordinator.cancelWebAuthorization(operationId)
            Outcome.FALLBACK -> coordinator.fallbackWebAuthorization(operationId)
        }
        // On the onDestroy path the activity is already finishing, so finish is not called twice.
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * webView is nulled first so nested calls find nothing. The plain WebViewClient keeps
     * callbacks from stopLoading and about:blank out of LegClient.
     */
    private fun teardownWebView() {
        val view = webView ?: return
        webView = null
        try {
            view.stopLoading()
            view.webViewClient = WebViewClient()
            view.loadUrl("about:blank")
            (view.parent as? ViewGroup)?.removeView(view)
            view.destroy()
        } catch (throwable: Throwable) {
            // Cleanup should not affect settlement.
        }
        clearBrowsingData()
    }

    /**
     * removeAllCookies(null) runs without a completion callback; flush then writes the cookie
     * store to disk.
     */
    private fun clearBrowsingData() {
        try {
            CookieManager.getInstance().apply {
                removeAllCookies(null)
                flush()
            }
        } catch (throwable: Throwable) {
            // Best effort.
        }
        try {
            WebStorage.getInstance().deleteAllData()
        } catch (throwable: Throwable) {
            // Best effort.
        }
    }

    private inner class LegClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Subframe navigations are never inspected and load normally.
            if (!request.isForMainFrame) {
                return false
            }
            // Returning true cancels the navigation, so the redirect URI itself is never
            // requested.
            return when (val decision = decide(request.url?.toString())) {
                is WebNavigationDecision.Complete -> {
                    settle(Outcome.COMPLETED, decision.code, decision.state)
                    true
                }
                WebNavigationDecision.Abort -> {
                    settle(Outcome.FALLBACK)
                    true
                }
                WebNavigationDecision.Continue -> false
            }
        }

        /**
         * Also checks the URL here, because a navigation started by loadUrl does not pass through
         * shouldOverrideUrlLoading.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            loading = true
            armNavigationWatchdog()
            when (val decision = decide(url)) {
                is WebNavigationDecision.Complete -> {
                    view.stopLoading()
                    settle(Outcome.COMPLETED, decision.code, decision.state)
                }
                WebNavigationDecision.Abort -> {
                    view.stopLoading()
                    settle(Outcome.FALLBACK)
                }
                WebNavigationDecision.Continue -> {}
            }
        }

        override fun onPageFinished(view: WebView, url: String?) {
            loading = false
            armNavigationWatchdog()
        }

        /**
         * Only main-frame failures end the leg; errors on subresources are ignored.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                settle(Outcome.FALLBACK)
            }
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                settle(Outcome.FALLBACK)
            }
        }

        /**
         * Rejects the certificate and falls back on any SSL error, whatever the frame.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            settle(Outcome.FALLBACK)
        }

        /**
         * Returning true reports the renderer loss as handled, so the app process is not killed;
         * settle then destroys the now-unusable view.
         */
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            settle(Outcome.FALLBACK)
            return true
        }
    }

    companion object {

        private const val EXTRA_OPERATION_ID = "com.evlenia.niannian.app.auth.extra.WEB_OPERATION_ID"
        /**
         * Long.MIN_VALUE marks an absent operation id in onCreate.
         */
        private const val INVALID_OPERATION_ID = Long.MIN_VALUE
        private const val NAVIGATION_TIMEOUT_MILLIS = 15_000L
        private const val TOTAL_TIMEOUT_MILLIS = 45_000L
        private const val INTERACTIVE_TOTAL_TIMEOUT_MILLIS = 10 * 60_000L

        /**
         * The interactive flag picks the subclass; onCreate checks that subclass's own flag
         * against the launch, so a mismatched pairing simply finishes.
         */
        fun intent(context: Context, operationId: Long, interactive: Boolean): Intent =
            Intent(context, if (interactive) HostedAuthorizationWebActivity::class.java else WechatAuthorizationWebActivity::class.java)
                .putExtra(EXTRA_OPERATION_ID, operationId)
    }
}
