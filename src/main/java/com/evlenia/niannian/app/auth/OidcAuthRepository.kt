/*
 * Keeps the app's OIDC sign-in session on top of AppAuth. It restores a persisted AuthState and
 * starts browser, WeChat, password and OTP sign-ins, and it exchanges authorization codes,
 * refreshes tokens and ends the session. Sign-ins that yield a code reach
 * exchangeAuthorizationCode through beginCodeExchange, and state is persisted and activated
 * through persistActiveState only after sessionFromState has checked the issuer, audience, subject
 * and account partition. The shared sessionGeneration counter is captured when an asynchronous
 * step starts and compared when its callback arrives, so a clear or a newer sign-in makes older
 * callbacks fail instead of writing state. Pending browser and WeChat authorizations live in
 * encrypted storage with an expiry, so they can be matched after process death.
 */
package com.evlenia.niannian.app.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.evlenia.niannian.app.auth.otp.NativeOtpClient
import com.evlenia.niannian.app.auth.otp.OtpCodeRequestOutcome
import com.evlenia.niannian.app.auth.otp.OtpDest
import com.evlenia.niannian.app.auth.otp.OtpSignInOutcome
import com.evlenia.niannian.app.auth.otp.OtpSignInRequest
import com.evlenia.niannian.app.auth.password.CasdoorPasswordClient
import com.evlenia.niannian.app.auth.password.PasswordSignInOutcome
import com.evlenia.niannian.app.auth.password.PasswordSignInRequest
import com.evlenia.niannian.app.auth.wechat.ExpectedWechatOidcRequest
import com.evlenia.niannian.app.auth.wechat.WechatAuthorizationUri
import com.evlenia.niannian.app.auth.wechat.WechatBridgeClient
import com.evlenia.niannian.app.auth.wechat.WechatCompleteResponse
import com.evlenia.niannian.app.auth.wechat.WechatPendingAccess
import com.evlenia.niannian.app.auth.wechat.WechatPendingTransaction
import com.evlenia.niannian.app.auth.wechat.WechatPendingWriteGuard
import com.evlenia.niannian.app.auth.wechat.WechatStartRequest
import com.evlenia.niannian.platform.AccountPartition
import com.evlenia.niannian.platform.AuthSessionGate
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.NoClientAuthentication
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicLong
import kotlin.LazyThreadSafetyMode
import kotlin.text.Charsets

/**
 * Owns a single-thread executor and, once used, an AuthorizationService, so close() must be called
 * to stop the auth-network thread and dispose the service.
 */
internal class OidcAuthRepository(context: Context) : AutoCloseable {

    private val appContext = context.applicationContext
    /**
     * Kept as a Lazy delegate rather than a plain `by lazy`, so close() can ask isInitialized()
     * and avoid constructing a service only to dispose it.
     */
    private val authServiceDelegate = lazy {
        AuthorizationService(appContext)
    }
    private val authService: AuthorizationService by authServiceDelegate
    /**
     * Created on first use; every load, save and clear of the session, the pending browser
     * authorization and the pending WeChat transaction in this class goes through this one
     * instance.
     */
    private val storage: EncryptedAuthStorage by lazy {
        EncryptedAuthStorage(appContext)
    }
    /**
     * Monitor for session writes: the gate, stored session, authState and pendingPartitionSwitch
     * are changed under it in the clear and persist paths. OidcPendingAccess is handed the same
     * lock.
     */
    private val sessionLock = Any()
    /**
     * Incremented by every clear and by each new code exchange. Asynchronous work captures the
     * value when it starts and abandons its result if the value changed. Example: restore captures
     * 3, the user signs out (now 4), and the refresh callback sees 4 != 3 and reports
     * AUTHORIZATION without touching storage.
     */
    private val sessionGeneration = AtomicLong(0)
    private val authorizationTasks = AuthorizationTaskManager(appContext)
    /**
     * A single daemon thread runs bridge, password and OTP network calls one at a time in
     * submission order, and it does not keep the process alive; shutdownNow in close() ends it.
     */
    private val authExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "auth-network").apply { isDaemon = true }
    }
    private val wechatBridge = WechatBridgeClient()
    private val passwordClient = CasdoorPasswordClient()
    private val otpClient = NativeOtpClient()
    private val endSessionClient = CasdoorEndSessionClient()
    /**
     * Wraps the persisted browser authorization. It receives the session lock, the loader that
     * discards expired or mismatched entries, and the storage clearer.
     */
    private val oidcPendingAccess: OidcPendingAccess by lazy(LazyThreadSafetyMode.NONE) {
        OidcPendingAccess(
            sessionLock,
            ::loadUsableOidcPending,
            storage::clearOidcPending,
        )
    }
    /**
     * Checks on the WeChat pending transaction go through loadUsableWechatPending, which erases an
     * unusable record while reading it.
     */
    private val wechatPendingAccess: WechatPendingAccess by lazy(LazyThreadSafetyMode.NONE) {
        WechatPendingAccess(::loadUsableWechatPending)
    }
    /**
     * Generation guard for the WeChat pending record. A write tagged with an older generation is
     * refused, so a slow bridge response cannot restore a transaction that a later clear erased.
     */
    private val wechatPendingWrites = WechatPendingWriteGuard()
    /**
     * Set by sessionFromState when the identity maps to another local account partition. It holds
     * the serialized state until confirmPartitionSwitch stores it or discardPartitionSwitch drops
     * it.
     */
    private var pendingPartitionSwitch: PendingPartitionSwitch? = null

    /**
     * Volatile so that reads taken outside sessionLock, as in freshAccessToken, revalidate and
     * nextValidationDelayMillis, see the latest assignment.
     */
    @Volatile
    private var authState: AuthState? = null

    /**
     * Cached discovery document; getConfiguration reuses it only while AuthConfig still accepts
     * it.
     */
    @Volatile
    private var configuration: AuthorizationServiceConfiguration? = null

    /**
     * Reports through the callback: null when nothing is stored or an inactive session was
     * discarded, a session after identity checks and any needed refresh, or a failure. A stored
     * state that holds an authorization response but no tokens resumes the code exchange instead.
     */
    fun restore(callback: (Result<AuthSession?>) -> Unit) {
        // Queued on the auth thread so restore does not wait for the legacy cleanup; runCatching
        // absorbs the rejected execution that an executor shut down by close() throws.
        runCatching { authExecutor.execute { storage.deleteLegacyLogoutPending() } }
        // Capture the generation before reading secure storage. A clear-all request that
        // begins during restore must make this older restore unable to reactivate the session.
        val restoreGeneration = sessionGeneration.get()
        // Any read or parse failure locks the platform gate and reports SECURE_STORAGE. The stored
        // data is left in place.
        val restoredState = runCatching {
            storage.loadSession()?.let(AuthState::jsonDeserialize)
        }.getOrElse { error ->
            lockPlatformSession()
            callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, error)))
            return
        }
        // Nothing is stored, so the gate is locked as well; an active flag without a session
        // cannot stay set.
        if (restoredState == null) {
            lockPlatformSession()
            callback(Result.success(null))
            return
        }

        val restoredConfiguration = restoredState.authorizationServiceConfiguration
        // A stored configuration that AuthConfig does not accept, or a missing one, deletes the
        // session rather than using its endpoints.
        if (restoredConfiguration?.let(AuthConfig::isExpectedConfiguration) != true) {
            clearInvalidSession(callback, AuthFailure.INVALID_CONFIGURATION)
            return
        }

        // A session marked inactive on disk is discarded instead of restored.
        if (restoredState.isAuthorized && AuthSessionGate.isPersistedInactive(appContext)) {
            clearInactiveSession(callback)
            return
        }
        // Published before any refresh, so freshAccessToken and revalidate see the restored state.
        // Later failure paths replace or clear it through generation-checked helpers.
        configuration = restoredConfiguration
        authState = restoredState

        val lastResponse = restoredState.lastAuthorizationResponse
        when {
            // The identity is validated first; a rejected identity clears the session only if
            // restoreGeneration is still current.
            restoredState.isAuthorized -> {
                sessionFromState(restoredState).fold(
                    onSuccess = { session ->
                        refreshRestoredSession(
                            state = restoredState,
                            session = session,
                            generation = restoreGeneration,
                            callback = callback,
                        )
                    },
                    onFailure = { error ->
                        clearSessionAfterRejectedIdentity(restoreGeneration)
                        callback(Result.failure(error))
                    },
                )
            }
            // This state holds a code but no tokens, meaning the process stopped after
            // beginCodeExchange saved the response and before tokens arrived. The exchange is
            // retried with the original request and its PKCE verifier.
            lastResponse?.authorizationCode != null &&
                AuthConfig.isExpectedRequest(lastResponse.request) -> {
                exchangeAuthorizationCode(
                    state = restoredState,
                    response = lastResponse,
                    generation = restoreGeneration,
                    callback = callback,
                )
            }
            else -> clearInvalidSession(callback, AuthFailure.AUTHORIZATION)
        }
    }

    /**
     * A builder exception becomes INVALID_CONFIGURATION. Fetch failures are passed on with the
     * reason getConfiguration gave them.
     */
    fun createAuthorizationRequest(callback: (Result<AuthorizationRequest>) -> Unit) {
        getConfiguration { configurationResult ->
            configurationResult.fold(
                onSuccess = { fetchedConfiguration ->
                    callback(
                        runCatching { AuthConfig.newAuthorizationRequest(fetchedConfiguration) }
                            .mapFailure(AuthFailure.INVALID_CONFIGURATION),
                    )
                },
                onFailure = { callback(Result.failure(it)) },
            )
        }
    }

    /**
     * Persists a pending authorization bound to operationId and the request state, then opens the
     * browser through AppAuth with one-shot completion and cancel intents. The check() calls and
     * storage errors throw IllegalStateException or the storage exception straight to the caller;
     * there is no callback.
     */
    fun launchAuthorization(operationId: Long, launch: AuthorizationLaunch) {
        val request = launch.request
        val expectedState = launch.expectedState
        check(AuthConfig.isExpectedRequest(request))
        check(request.state == expectedState)
        // Finish any stale authorization task before a new pending authorization is recorded.
        authorizationTasks.finishStaleTask().getOrThrow()
        // Example: created at 1,000,000 ms with a lifetime of 600,000 ms, the record expires at
        // 1,600,000 ms.
        val createdAtMillis = System.currentTimeMillis()
        // addExact throws instead of wrapping on overflow.
        val expiresAtMillis = Math.addExact(
            createdAtMillis,
            OidcPendingAuthorization.MAX_LIFETIME_MILLIS,
        )
        val pending = OidcPendingAuthorization(
            operationId = operationId,
            authorizationRequestJson = request.jsonSerializeString(),
            expectedState = expectedState,
            createdAtMillis = createdAtMillis,
            expiresAtMillis = expiresAtMillis,
        )
        // Fails before saving if isUsable would already reject the new record at its own creation
        // time.
        check(pending.isUsable(createdAtMillis))
        // Saved before the browser opens so the redirect can still be matched if this process
        // dies; acceptsRedirect and consumeAuthorizationResult read it back.
        storage.saveOidcPending(pending.toJsonString())
        // FLAG_CANCEL_CURRENT replaces intents left by an earlier attempt, so an old completion
        // intent with a stale state can no longer fire. FLAG_ONE_SHOT lets each intent fire once.
        val pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT or
            PendingIntent.FLAG_CANCEL_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Mutable so the relayed intent can carry the authorization result.
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
        // Fixed request codes and actions let cancelAuthorizationPendingIntents find these same
        // PendingIntents later.
        val completionIntent = PendingIntent.getActivity(
            appContext,
            AUTH_COMPLETE_REQUEST_CODE,
            AuthResultRelayActivity.intent(
                context = appContext,
                action = "com.evlenia.niannian.app.auth.action.COMPLETE",
                operationId = operationId,
                expectedState = expectedState,
            ),
            pendingIntentFlags,
        )
        val cancelIntent = PendingIntent.getActivity(
            appContext,
            AUTH_CANCEL_REQUEST_CODE,
            AuthResultRelayActivity.intent(
                context = appContext,
                action = "com.evlenia.niannian.app.auth.action.CANCEL",
                operationId = operationId,
                expectedState = expectedState,
            ),
            pendingIntentFlags,
        )
        authService.performAuthorizationRequest(request, completionIntent, cancelIntent)
    }

    /**
     * Cancels the relay intents, deletes the pending record, then ends any authorization task, in
     * that order. The first exception stops the remaining steps and is returned as the failure.
     */
    fun cancelPendingAuthorization(): Result<Unit> {
        return runCatching {
            cancelAuthorizationPendingIntents(appContext)
            storage.clearOidcPending()
            authorizationTasks.finishStaleTask().getOrThrow()
        }
    }

    fun matchesPendingAuthorization(operationId: Long, expectedState: String): Result<Boolean> =
        oidcPendingAccess.matches(operationId, expectedState)

    /**
     * Any storage or parse error counts as no pending authorization.
     */
    fun hasPendingAuthorization(): Boolean =
        runCatching { loadUsableOidcPending() != null }.getOrDefault(false)

    private fun consumePendingAuthorization(operationId: Long, expectedState: String): Result<Boolean> =
        oidcPendingAccess.consume(operationId, expectedState)

    /**
     * Deletes the record and returns null when it has expired, when its expected state differs
     * from the serialized request's state, or when AuthConfig rejects the request. An exception
     * from reading or parsing the record is not caught here.
     */
    internal fun loadUsableOidcPending(): OidcPendingAuthorization? {
        val serialized = storage.loadOidcPending() ?: return null
        val pending = OidcPendingAuthorization.fromJsonString(serialized)
        val request = AuthorizationRequest.jsonDeserialize(pending.authorizationRequestJson)
        if (!pending.isUsable(System.currentTimeMillis()) ||
            request.state != pending.expectedState ||
            !AuthConfig.isExpectedRequest(request)
        ) {
            storage.clearOidcPending()
            return null
        }
        return pending
    }

    /**
     * Starts a WeChat-backed sign-in. It clears any earlier WeChat record, builds a fresh OIDC
     * request, registers it with wechatBridge, and stores the request with the bridge's
     * transaction id and WeChat state for completeWechatAuthorization. The callback receives the
     * app id and WeChat state, or a failure.
     */
    fun createWechatAuthorization(callback: (Result<WechatSdkRequest>) -> Unit) {
        // A blank app id fails with INVALID_CONFIGURATION before storage is touched.
        if (WECHAT_APP_ID.isBlank()) {
            callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION)))
            return
        }
        // This authorization begins a new provider round trip, so erase any previous callback
        // before configuration or request construction can fail.
        val wechatCleanupGeneration = runCatching {
            // beginAndClear returns the guard generation that the save below must still match.
            wechatPendingWrites.beginAndClear(storage::clearWechatPending)
        }.getOrElse { error ->
            callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, error)))
            return
        }
        getConfiguration { configurationResult ->
            configurationResult.fold(
                onSuccess = { configuration ->
                    val request = runCatching {
                        AuthConfig.newAuthorizationRequest(configuration)
                    }.getOrElse { error ->
                        callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION, error)))
                        return@fold
                    }
                    authExecutor.execute {
                        val result = runCatching {
                            val response = wechatBridge.start(
                                WechatStartRequest(
                                    variant = "android-release",
                                    clientId = request.clientId,
                                    redirectUri = request.redirectUri.toString(),
                                    scope = requireNotNull(request.scope),
                                    codeChallenge = requireNotNull(request.codeVerifierChallenge),
                                    oidcState = requireNotNull(request.state),
                                    oidcNonce = requireNotNull(request.nonce),
                                ),
                            )
                            // A response naming another app id fails the check and is reported as
                            // WECHAT_BRIDGE through mapFailurePreservingAuthFlow.
                            check(response.wechatAppId == WECHAT_APP_ID)
                            val createdAtMillis = System.currentTimeMillis()
                            // Example: expiresInSeconds 300, created at 1,000,000 ms, expires at
                            // 1,300,000 ms. multiplyExact and addExact throw on overflow instead
                            // of wrapping to a past time.
                            val pending = WechatPendingTransaction(
                                authorizationRequestJson = request.jsonSerializeString(),
                                transactionId = response.transactionId,
                                wechatState = response.wechatState,
                                variant = "android-release",
                                appId = response.wechatAppId,
                                createdAtMillis = createdAtMillis,
                                expiresAtMillis = Math.addExact(
                                    createdAtMillis,
                                    Math.multiplyExact(response.expiresInSeconds, 1000L),
                                ),
                            )
                            // Fails the flow rather than saving a record that isUsable already
                            // rejects.
                            check(pending.isUsable(createdAtMillis))
                            // A false result from the guard fails the check, and the flow reports
                            // WECHAT_BRIDGE.
                            check(
                                wechatPendingWrites.writeIfCurrent(wechatCleanupGeneration) {
                                    try {
                                        storage.saveWechatPending(pending.toJsonString())
                                    } catch (error: Throwable) {
                                        // Tagged here so mapFailurePreservingAuthFlow keeps
                                        // SECURE_STORAGE instead of relabelling it WECHAT_BRIDGE.
                                        throw AuthFlowException(AuthFailure.SECURE_STORAGE, error)
                                    }
                                },
                            )
                            WechatSdkRequest(response.wechatAppId, response.wechatState)
                        }.mapFailurePreservingAuthFlow(AuthFailure.WECHAT_BRIDGE)
                        callback(result)
                    }
                },
                onFailure = { callback(Result.failure(it)) },
            )
        }
    }

    /**
     * Takes the code and state returned to the app and checks them against the stored transaction.
     * It then completes the transaction with the bridge and yields either an authorization code
     * ready for exchange or an authorization URI to continue in the browser. The stored record is
     * removed only after a valid continuation exists.
     */
    fun completeWechatAuthorization(
        code: String,
        state: String,
        callback: (Result<WechatContinuation>) -> Unit,
    ) {
        // Captured on the calling thread before the task is queued, so a clear that runs while the
        // task waits makes the final guarded clear return false.
        val wechatCleanupGeneration = wechatPendingWrites.currentGeneration()
        authExecutor.execute {
            val result = runCatching {
                val pending = loadUsableWechatPending()
                    ?: throw AuthFlowException(AuthFailure.AUTHORIZATION)
                // constantTimeEquals compares the state; a state from another attempt fails here
                // before the bridge is contacted.
                check(WechatAuthorizationUri.constantTimeEquals(state, pending.wechatState))
                val request = AuthorizationRequest.jsonDeserialize(pending.authorizationRequestJson)
                check(AuthConfig.isExpectedRequest(request))
                // Extra parameters on the stored request fail the check before any network call.
                check(request.additionalParameters.isEmpty())

                val completion = wechatBridge.complete(pending.transactionId, state, code)
                // A non-positive expiresInSeconds on the completion rejects the whole result.
                check(completion.expiresInSeconds > 0)
                val continuation: WechatContinuation = when (completion) {
                    is WechatCompleteResponse.Code -> {
                        // The returned state must equal the original OIDC request state rather
                        // than the WeChat state, which ties the code to the request that holds the
                        // PKCE verifier.
                        check(
                            WechatAuthorizationUri.constantTimeEquals(
                                completion.state,
                                requireNotNull(request.state),
                            ),
                        )
                        WechatContinuation.Code(
                            request = request,
                            authorizationCode = completion.authorizationCode,
                            state = completion.state,
                        )
                    }
                    is WechatCompleteResponse.Uri -> {
                        // Reject an authorization URI that does not match the expected client,
                        // redirect, scope, state, nonce and PKCE challenge.
                        val authorization = WechatAuthorizationUri.validate(
                            uriString = completion.authorizationUri,
                            expected = ExpectedWechatOidcRequest(
                                clientId = request.clientId,
                                redirectUri = request.redirectUri.toString(),
                                scope = requireNotNull(request.scope),
                                state = requireNotNull(request.state),
                                nonce = requireNotNull(request.nonce),
                                codeChallenge = requireNotNull(request.codeVerifierChallenge),
                            ),
                        )
                        WechatContinuation.Uri(
                            request = AuthConfig.withWechatProviderHint(request, authorization),
                            authorizationUri = completion.authorizationUri,
                        )
                    }
                }
                // Clears only if the guard is still at the captured generation. A storage error
                // becomes SECURE_STORAGE.
                val cleared = try {
                    wechatPendingWrites.invalidateAndClearIfCurrent(wechatCleanupGeneration) {
                        storage.clearWechatPending()
                    }
                } catch (error: Throwable) {
                    throw AuthFlowException(AuthFailure.SECURE_STORAGE, error)
                }
                // A false result means another clear already ran since the task was queued. The
                // continuation is dropped and the call fails as WECHAT_BRIDGE.
                check(cleared)
                continuation
            }.mapFailurePreservingAuthFlow(AuthFailure.WECHAT_BRIDGE)
            callback(result)
        }
    }

    /**
     * Sends the credentials with a fresh PKCE request. A returned code continues through
     * exchangeDirectAuthorizationCode, and each other outcome maps to its own failure.
     */
    fun signInWithPassword(
        username: String,
        password: String,
        callback: (Result<AuthSession>) -> Unit,
    ) {
        getConfiguration { configurationResult ->
            configurationResult.fold(
                onSuccess = { configuration ->
                    val request = runCatching {
                        AuthConfig.newAuthorizationRequest(configuration)
                    }.getOrElse { error ->
                        callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION, error)))
                        return@fold
                    }
                    authExecutor.execute {
                        // Any exception from the client is treated as Unavailable and reported as
                        // NETWORK.
                        val outcome = runCatching {
                            passwordClient.signIn(
                                PasswordSignInRequest(
                                    clientId = request.clientId,
                                    redirectUri = request.redirectUri.toString(),
                                    scope = requireNotNull(request.scope),
                                    state = requireNotNull(request.state),
                                    nonce = requireNotNull(request.nonce),
                                    codeChallenge = requireNotNull(request.codeVerifierChallenge),
                                    username = username,
                                    password = password,
                                ),
                            )
                        }.getOrDefault(PasswordSignInOutcome.Unavailable)
                        when (outcome) {
                            is PasswordSignInOutcome.Code -> exchangeDirectAuthorizationCode(
                                request = request,
                                code = outcome.authorizationCode,
                                state = requireNotNull(request.state),
                                callback = callback,
                            )
                            PasswordSignInOutcome.Rejected ->
                                callback(Result.failure(AuthFlowException(AuthFailure.PASSWORD_REJECTED)))
                            PasswordSignInOutcome.NeedsWebPage ->
                                callback(Result.failure(AuthFlowException(AuthFailure.PASSWORD_NEEDS_WEB)))
                            PasswordSignInOutcome.Unavailable ->
                                callback(Result.failure(AuthFlowException(AuthFailure.NETWORK)))
                        }
                    }
                },
                onFailure = { callback(Result.failure(it)) },
            )
        }
    }

    /**
     * Needs no OIDC request, so no configuration fetch happens. The tx and cooldown from a Sent
     * outcome are what signInWithOtp takes later. Any exception becomes Unavailable, reported as
     * OTP_SEND_FAILED.
     */
    fun requestOtpSignInCode(
        dest: OtpDest,
        callback: (Result<OtpCodeIssued>) -> Unit,
    ) {
        authExecutor.execute {
            val outcome = runCatching { otpClient.requestCode(dest) }
                .getOrDefault(OtpCodeRequestOutcome.Unavailable)
            when (outcome) {
                is OtpCodeRequestOutcome.Sent ->
                    callback(
                        Result.success(
                            OtpCodeIssued(
                                tx = outcome.tx,
                                cooldownSeconds = outcome.cooldownSeconds,
                            ),
                        ),
                    )
                OtpCodeRequestOutcome.RateLimited ->
                    callback(Result.failure(AuthFlowException(AuthFailure.OTP_RATE_LIMITED)))
                OtpCodeRequestOutcome.Unavailable ->
                    callback(Result.failure(AuthFlowException(AuthFailure.OTP_SEND_FAILED)))
            }
        }
    }

    /**
     * Like signInWithPassword, a fresh PKCE request is built per attempt and sent with the OTP
     * code and tx; only a Code outcome reaches the token exchange.
     */
    fun signInWithOtp(
        dest: OtpDest,
        code: String,
        tx: String,
        callback: (Result<AuthSession>) -> Unit,
    ) {
        getConfiguration { configurationResult ->
            configurationResult.fold(
                onSuccess = { configuration ->
                    val request = runCatching {
                        AuthConfig.newAuthorizationRequest(configuration)
                    }.getOrElse { error ->
                        callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION, error)))
                        return@fold
                    }
                    authExecutor.execute {
                        val outcome = runCatching {
                            otpClient.signIn(
                                OtpSignInRequest(
                                    dest = dest,
                                    clientId = request.clientId,
                                    redirectUri = request.redirectUri.toString(),
                                    scope = requireNotNull(request.scope),
                                    state = requireNotNull(request.state),
                                    nonce = requireNotNull(request.nonce),
                                    codeChallenge = requireNotNull(request.codeVerifierChallenge),
                                    code = code,
                                    tx = tx,
                                ),
                            )
                        }.getOrDefault(OtpSignInOutcome.Unavailable)
                        when (outcome) {
                            is OtpSignInOutcome.Code -> exchangeDirectAuthorizationCode(
                                request = request,
                                code = outcome.authorizationCode,
                                state = requireNotNull(request.state),
                                callback = callback,
                            )
                            OtpSignInOutcome.CodeRejected ->
                                callback(Result.failure(AuthFlowException(AuthFailure.OTP_CODE_REJECTED)))
                            // An expired tx is reported as OTP_RESEND_NEEDED, so a new code must
                            // be requested before retrying.
                            OtpSignInOutcome.TransactionExpired ->
                                callback(Result.failure(AuthFlowException(AuthFailure.OTP_RESEND_NEEDED)))
                            OtpSignInOutcome.RateLimited ->
                                callback(Result.failure(AuthFlowException(AuthFailure.OTP_RATE_LIMITED)))
                            OtpSignInOutcome.Unavailable ->
                                callback(Result.failure(AuthFlowException(AuthFailure.NETWORK)))
                        }
                    }
                },
                onFailure = { callback(Result.failure(it)) },
            )
        }
    }

    fun hasUsableWechatPending(): Result<Boolean> = wechatPendingAccess.hasUsable()

    fun matchesUsableWechatPending(state: String): Result<Boolean> = wechatPendingAccess.matches(state)

    /**
     * Errors from the guard or storage are returned as the failure instead of being thrown.
     */
    fun clearWechatPending(): Result<Unit> = runCatching { invalidateAndClearWechatPending() }

    /**
     * Callers run this both inside sessionLock, from endSessionAndClear, and outside it;
     * exceptions propagate to them.
     */
    private fun invalidateAndClearWechatPending() {
        // Suspending this guard and deleting the only copy of the request/verifier are one
        // critical section: a success or conflict cannot make a later write look current again.
        wechatPendingWrites.invalidateAndClear {
            storage.clearWechatPending()
        }
    }

    /**
     * Storage read errors become SECURE_STORAGE. A record that has expired, was made for another
     * variant or app id, or carries other terms or privacy versions is erased through the guard,
     * and null is returned. An exception from fromJsonString is not caught.
     */
    internal fun loadUsableWechatPending(): WechatPendingTransaction? {
        val serialized = try {
            storage.loadWechatPending()
        } catch (error: Throwable) {
            throw AuthFlowException(AuthFailure.SECURE_STORAGE, error)
        } ?: return null
        val pending = WechatPendingTransaction.fromJsonString(serialized)
        if (
            !pending.isUsable(System.currentTimeMillis()) ||
            pending.variant != "android-release" ||
            pending.appId != WECHAT_APP_ID ||
            pending.termsVersion != "1.2" ||
            pending.privacyVersion != "1.3"
        ) {
            try {
                // Erased through the guard rather than storage alone, so the erase also advances
                // the write generation.
                invalidateAndClearWechatPending()
            } catch (error: Throwable) {
                throw AuthFlowException(AuthFailure.SECURE_STORAGE, error)
            }
            return null
        }
        return pending
    }

    /**
     * Handles the intent relayed back from the browser. It binds the intent to the launch,
     * consumes the matching pending record, then turns user cancellation into success(null) and
     * any other AppAuth error into AUTHORIZATION. Only a response that still matches the expected
     * state reaches the token exchange.
     */
    fun consumeAuthorizationResult(
        operationId: Long,
        data: Intent,
        expectedState: String,
        source: AuthorizationResultSource,
        callback: (Result<AuthSession?>) -> Unit,
    ) {
        if (!AuthorizationResultBinding.matchesIntent(source, expectedState, data)) {
            callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION)))
            return
        }
        // A completed or replayed result must not enter token exchange unless a local setup
        // still owns the exact operation id and the temporary authorization request state.
        val pendingMatched = consumePendingAuthorization(operationId, expectedState).getOrElse { error ->
            callback(Result.failure(error))
            return
        }
        if (!pendingMatched) {
            callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION)))
            return
        }
        // Inspected only after the pending record was consumed, so a cancel or an error also ends
        // that pending authorization.
        val exception = AuthorizationException.fromIntent(data)
        if (exception != null) {
            // Only the general user-cancel error counts as a non-failure; the caller gets null for
            // no session.
            if (
                exception.type == AuthorizationException.TYPE_GENERAL_ERROR &&
                exception.code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code
            ) {
                callback(Result.success(null))
            } else {
                callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION, exception)))
            }
            return
        }

        val response = AuthorizationResponse.fromIntent(data)
        // The response state and its embedded request's state must both match the expected state,
        // and the embedded request must still satisfy AuthConfig.
        if (
            response == null ||
            !AuthorizationResultBinding.matchesResponseState(
                expectedState = expectedState,
                responseState = response.state,
                requestState = response.request.state,
            ) ||
            !AuthConfig.isExpectedRequest(response.request)
        ) {
            callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION)))
            return
        }
        beginCodeExchange(response, callback)
    }

    /**
     * Turns a code obtained outside the browser, as from the password or OTP flows, into an
     * AuthorizationResponse for the given request and exchanges it. The state must match the
     * request's own non-blank state, and the code must be non-blank and at most 1024 characters. A
     * violation reports INVALID_CONFIGURATION before anything is stored.
     */
    fun exchangeDirectAuthorizationCode(
        request: AuthorizationRequest,
        code: String,
        state: String,
        callback: (Result<AuthSession>) -> Unit,
    ) {
        val requestState = request.state
        if (
            requestState.isNullOrBlank() ||
            !AuthConfig.isExpectedRequest(request) ||
            !AuthorizationResultBinding.matchesResponseState(
                expectedState = requestState,
                responseState = state,
                requestState = request.state,
            ) ||
            code.isBlank() ||
            code.length > MAX_AUTHORIZATION_CODE_LENGTH
        ) {
            callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION)))
            return
        }
        runCatching {
            // A builder exception is reported as AUTHORIZATION.
            AuthorizationResponse.Builder(request)
                .setAuthorizationCode(code)
                .setState(state)
                .build()
        }.fold(
            onSuccess = { response -> beginCodeExchange(response, callback) },
            onFailure = { error ->
                callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION, error)))
            },
        )
    }

    /**
     * Under sessionLock it locks the gate, saves an AuthState that holds only the authorization
     * response, and publishes it in memory. restore can therefore resume the exchange if the
     * process dies before tokens arrive. The token request follows with the new generation.
     */
    private fun beginCodeExchange(
        response: AuthorizationResponse,
        callback: (Result<AuthSession>) -> Unit,
    ) {
        val initialState = AuthState(response, null)
        // Incremented before the write, so an earlier refresh or exchange still in flight fails
        // its generation check and cannot overwrite this sign-in.
        val generation = sessionGeneration.incrementAndGet()
        runCatching {
            synchronized(sessionLock) {
                // The gate stays inactive until persistActiveState stores tokens for a validated
                // identity.
                AuthSessionGate.setActive(appContext, active = false)
                storage.saveSession(initialState.jsonSerializeString())
                authState = initialState
                configuration = response.request.configuration
            }
        }.onFailure { error ->
            callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, error)))
            return
        }
        exchangeAuthorizationCode(
            state = initialState,
            response = response,
            generation = generation,
            callback = callback,
        )
    }

    /**
     * Reuses a cancellation result the caller already has, or cancels now. Every later step runs
     * even after an error, and the first error is returned as SECURE_STORAGE. Unlike
     * endSessionAndClear, the WeChat record and the cached configuration are left alone.
     */
    fun cancelAuthorizationSession(pendingCancellation: Result<Unit>? = null): Result<Unit> {
        val cancellation = pendingCancellation ?: cancelPendingAuthorization()
        var firstError = cancellation.exceptionOrNull()
        // Bumped first, so any refresh or exchange callback that arrives during or after the clear
        // fails its generation check.
        sessionGeneration.incrementAndGet()
        synchronized(sessionLock) {
            try {
                AuthSessionGate.setActive(appContext, active = false)
            } catch (error: Throwable) {
                if (firstError == null) firstError = error
            }
            try {
                storage.clearSession()
            } catch (error: Throwable) {
                if (firstError == null) firstError = error
            }
            authState = null
        }
        firstError?.let { error ->
            return Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, error))
        }
        return Result.success(Unit)
    }

    /**
     * Lets AppAuth refresh the token when needed and persists any rotated tokens before returning
     * one. A generation change yields AUTHORIZATION, and invalid_grant clears the session. Other
     * failures restore the pre-refresh state and report TOKEN_EXCHANGE.
     */
    fun freshAccessToken(callback: (Result<String>) -> Unit) {
        val state = authState
        val generation = sessionGeneration.get()
        if (state == null || !state.isAuthorized) {
            callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION)))
            return
        }
        // Taken before the refresh because AppAuth updates this AuthState object in place; the
        // copy is the rollback point.
        val previousSerialized = state.jsonSerializeString()
        // AppAuth does not persist rotated tokens. Keep the serialised refresh boundary,
        // reject callbacks after the generation changes, and persist before a token is returned.
        state.performActionWithFreshTokens(
            authService,
            NoClientAuthentication.INSTANCE,
        ) { accessToken, _, exception ->
            if (sessionGeneration.get() != generation) {
                callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION)))
                return@performActionWithFreshTokens
            }
            if (exception != null || accessToken.isNullOrBlank()) {
                // Only invalid_grant is terminal. A blank token with no exception, or a network
                // error, rolls back instead.
                if (isTerminalRefreshFailure(exception)) {
                    clearSessionAfterRejectedIdentity(generation)
                } else {
                    runCatching { AuthState.jsonDeserialize(previousSerialized) }
                        .onSuccess { recoverableState ->
                            synchronized(sessionLock) {
                                // The rollback applies only if no clear or new sign-in replaced
                                // the session in the meantime.
                                if (sessionGeneration.get() == generation) {
                                    authState = recoverableState
                                }
                            }
                        }
                }
                callback(Result.failure(AuthFlowException(AuthFailure.TOKEN_EXCHANGE, exception)))
                return@performActionWithFreshTokens
            }
            try {
                // If saving fails, the token is not handed out and the session is cleared, so the
                // caller never uses tokens that were not stored.
                persistActiveState(state, generation)
                callback(Result.success(accessToken))
            } catch (error: Throwable) {
                clearSessionAfterRejectedIdentity(generation)
                callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, error)))
            }
        }
    }

    /**
     * Re-runs the restore checks on the in-memory session. It discards the session if the gate is
     * persisted inactive, re-validates the identity, and refreshes when the access token has a
     * minute or less left.
     */
    fun revalidate(callback: (Result<AuthSession>) -> Unit) {
        // A session marked inactive on disk is discarded rather than revalidated.
        if (AuthSessionGate.isPersistedInactive(appContext)) {
            discardInactiveSession().fold(
                onSuccess = { callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION))) },
                onFailure = { error ->
                    callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, error)))
                },
            )
            return
        }
        val state = authState
        val generation = sessionGeneration.get()
        if (state == null || !state.isAuthorized) {
            callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION)))
            return
        }
        sessionFromState(state).fold(
            onSuccess = { session ->
                refreshRestoredSession(
                    state = state,
                    session = session,
                    generation = generation,
                    callback = callback,
                )
            },
            onFailure = { error ->
                clearSessionAfterRejectedIdentity(generation)
                callback(Result.failure(error))
            },
        )
    }

    /**
     * Returns the wait before the next validation, between 0 and 60,000 ms; with no state it
     * returns 0. Example: token expiry at now+10 min and gate deadline at now+30 min give a
     * refresh target of now+9 min, which the cap reduces to 60,000.
     */
    fun nextValidationDelayMillis(): Long {
        val now = System.currentTimeMillis()
        val state = authState ?: return 0
        // A missing expiry counts as now, which pushes the refresh target to the retry interval.
        val tokenExpiry = state.accessTokenExpirationTime ?: now
        // Aim one minute before token expiry, fall back to the retry interval once that has
        // passed, and wake no later than the local validation deadline.
        val correctionExpiry = now + REFRESH_RETRY_INTERVAL_MS
        // Example: expiry 30 s away puts expiry minus 60 s in the past, so the target becomes now
        // plus 300,000 ms.
        val refreshDeadline = (tokenExpiry - 60_000L).takeIf { it > now } ?: correctionExpiry
        // A missing gate deadline counts as now, which makes the result 0.
        val localValidationDeadline = AuthSessionGate.activeUntil(appContext) ?: now
        val nextDeadline = minOf(refreshDeadline, localValidationDeadline)
        return (nextDeadline - now).coerceIn(0, MAX_FOREGROUND_VALIDATION_INTERVAL_MS)
    }

    fun isPlatformSessionActive(): Boolean = AuthSessionGate.isActive(appContext)

    fun hasPendingPartitionSwitch(): Boolean = synchronized(sessionLock) {
        pendingPartitionSwitch != null
    }

    /**
     * Holds sessionLock for the whole switch. It fails with AUTHORIZATION when nothing is parked;
     * otherwise it moves local data to the new partition, stores the parked state and sets the
     * gate deadline. The parked switch is dropped first, so a failed attempt cannot be retried
     * until sessionFromState parks it again.
     */
    fun confirmPartitionSwitch(): Result<Unit> = synchronized(sessionLock) {
        val pending = pendingPartitionSwitch
            ?: return Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION))
        pendingPartitionSwitch = null

        runCatching { AuthState.jsonDeserialize(pending.serializedState) }
            .mapCatching { state ->
                // Only this explicit user action may move local data. The serialized state
                // captured before the prompt is the one that gets stored.
                if (!AccountPartition.switchTo(appContext, pending.sessionKey)) {
                    throw AuthFlowException(AuthFailure.SECURE_STORAGE)
                }
                storage.saveSession(pending.serializedState)
                // Same rule as persistActiveState: without a refresh token the gate lasts until
                // access-token expiry, or now if unknown; with one, it lasts now plus
                // OFFLINE_GRACE_PERIOD_MS.
                val activeDeadline = if (state.refreshToken.isNullOrBlank()) {
                    state.accessTokenExpirationTime ?: System.currentTimeMillis()
                } else {
                    System.currentTimeMillis() + OFFLINE_GRACE_PERIOD_MS
                }
                if (!AuthSessionGate.setActiveUntil(appContext, activeDeadline)) {
                    throw AuthFlowException(AuthFailure.TOKEN_EXCHANGE)
                }
                authState = state
            }.mapFailurePreservingAuthFlow(AuthFailure.SECURE_STORAGE)
    }

    fun discardPartitionSwitch() {
        synchronized(sessionLock) {
            pendingPartitionSwitch = null
        }
    }

    /**
     * Cancels any pending browser authorization and, if asked, builds the provider logout URI from
     * the current ID token. It then clears the gate, stored session, memory state and WeChat
     * record under sessionLock. Each clear step runs even after an error, and the first error is
     * reported as SECURE_STORAGE.
     */
    fun endSessionAndClear(notifyProvider: Boolean, callback: (Result<Unit>) -> Unit) {
        // Read this before clearing the OIDC state.
        val state = authState
        val pendingCancellation = cancelPendingAuthorization()
        // The provider is notified only when local cancellation succeeded.
        val endSessionUri = if (notifyProvider && pendingCancellation.isSuccess) {
            createEndSessionUri(state)
        } else {
            null
        }
        sessionGeneration.incrementAndGet()
        var firstError: Throwable? = pendingCancellation.exceptionOrNull()
        synchronized(sessionLock) {
            try {
                AuthSessionGate.setActive(appContext, active = false)
            } catch (error: Throwable) {
                if (firstError == null) firstError = error
            }
            try {
                storage.clearSession()
            } catch (error: Throwable) {
                if (firstError == null) firstError = error
            }
            authState = null
            try {
                invalidateAndClearWechatPending()
            } catch (error: Throwable) {
                if (firstError == null) firstError = error
            }
        }
        // Sent after local data is cleared, so a slow or failing provider call neither delays nor
        // changes the callback's result.
        endSessionUri?.let(::notifyProviderInBackground)
        callback(
            firstError?.let {
                Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it))
            } ?: Result.success(Unit),
        )
    }

    /**
     * shutdownNow interrupts the auth thread and drops queued tasks, so their callbacks never run.
     */
    override fun close() {
        authExecutor.shutdownNow()
        if (authServiceDelegate.isInitialized()) {
            authService.dispose()
        }
    }

    /**
     * Reuses the cached configuration while AuthConfig accepts it; otherwise it fetches discovery
     * from AuthConfig.issuerUri. A fetched document that fails the check is reported as
     * INVALID_CONFIGURATION and is not cached. No document at all is reported as NETWORK.
     */
    private fun getConfiguration(callback: (Result<AuthorizationServiceConfiguration>) -> Unit) {
        configuration?.takeIf(AuthConfig::isExpectedConfiguration)?.let {
            callback(Result.success(it))
            return
        }

        AuthorizationServiceConfiguration.fetchFromIssuer(AuthConfig.issuerUri) { fetched, error ->
            when {
                fetched != null && AuthConfig.isExpectedConfiguration(fetched) -> {
                    configuration = fetched
                    callback(Result.success(fetched))
                }
                fetched != null -> {
                    callback(Result.failure(AuthFlowException(AuthFailure.INVALID_CONFIGURATION, error)))
                }
                else -> callback(Result.failure(AuthFlowException(AuthFailure.NETWORK, error)))
            }
        }
    }

    /**
     * Sends the code with the request's PKCE verifier. If the generation is unchanged, it applies
     * the token response to state and validates the identity. An error clears the session with
     * TOKEN_EXCHANGE. A valid identity is persisted, and a save failure clears it with
     * SECURE_STORAGE. An invalid one is cleared and its failure returned; a partition switch stays
     * parked in pendingPartitionSwitch.
     */
    private fun exchangeAuthorizationCode(
        state: AuthState,
        response: AuthorizationResponse,
        generation: Long,
        callback: (Result<AuthSession>) -> Unit,
    ) {
        authService.performTokenRequest(
            response.createTokenExchangeRequest(),
            NoClientAuthentication.INSTANCE,
        ) { tokenResponse, exception ->
            if (sessionGeneration.get() != generation) {
                callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION)))
                return@performTokenRequest
            }
            if (tokenResponse == null || exception != null) {
                clearSessionAfterRejectedIdentity(generation)
                callback(Result.failure(AuthFlowException(AuthFailure.TOKEN_EXCHANGE, exception)))
                return@performTokenRequest
            }
            state.update(tokenResponse, null)
            val sessionResult = sessionFromState(state)
            // The condition both persists and, on failure, already invokes the callback; the early
            // return prevents a second callback.
            if (
                sessionResult.isSuccess &&
                runCatching {
                    persistActiveState(state, generation)
                }.onFailure {
                    clearSessionAfterRejectedIdentity(generation)
                    callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it)))
                }.isFailure
            ) {
                return@performTokenRequest
            }
            if (sessionResult.isFailure) {
                clearSessionAfterRejectedIdentity(generation)
            }
            callback(sessionResult)
        }
    }

    /**
     * With more than a minute of access token left, it only sets the gate to
     * restoredSessionDeadline. Otherwise it refreshes. Success re-validates and persists. A
     * non-terminal failure keeps the old tokens if a refresh token exists and the deadline has not
     * passed. Anything else clears the session.
     */
    private fun refreshRestoredSession(
        state: AuthState,
        session: AuthSession,
        generation: Long,
        callback: (Result<AuthSession>) -> Unit,
    ) {
        val accessTokenExpiresAt = state.accessTokenExpirationTime ?: 0L
        // Example: expiry at now+90 s passes the 60 s margin and skips the network, while now+45 s
        // triggers a refresh.
        if (!state.accessToken.isNullOrBlank() && accessTokenExpiresAt > System.currentTimeMillis() + 60_000) {
            runCatching {
                synchronized(sessionLock) {
                    checkGeneration(generation)
                    activateUntil(restoredSessionDeadline(state))
                }
            }.fold(
                onSuccess = { callback(Result.success(session)) },
                onFailure = {
                    clearSessionAfterRejectedIdentity(generation)
                    callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it)))
                },
            )
            return
        }

        // A cold refresh must not clear the old refresh token or replace a persisted access
        // token unless Casdoor accepts the refresh and this process re-verifies the identity.
        val previousSerialized = state.jsonSerializeString()
        // Computed before the refresh changes state, so an offline restore keeps the deadline that
        // belongs to the tokens it retains.
        val effectiveDeadline = restoredSessionDeadline(state)
        // The offline deadline is extended only after a successful refresh whose identity
        // still checks out.
        state.performActionWithFreshTokens(
            authService,
            NoClientAuthentication.INSTANCE,
        ) { accessToken, _, exception ->
            if (sessionGeneration.get() != generation) {
                callback(Result.failure(AuthFlowException(AuthFailure.AUTHORIZATION)))
                return@performActionWithFreshTokens
            }
            if (!accessToken.isNullOrBlank() && exception == null) {
                sessionFromState(state).fold(
                    onSuccess = { refreshedSession ->
                        runCatching {
                            persistActiveState(state, generation)
                        }.onSuccess {
                            callback(Result.success(refreshedSession))
                        }.onFailure {
                            clearSessionAfterRejectedIdentity(generation)
                            callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it)))
                        }
                    },
                    onFailure = { error ->
                        clearSessionAfterRejectedIdentity(generation)
                        callback(Result.failure(error))
                    },
                )
                return@performActionWithFreshTokens
            }
            // Only a terminal provider rejection may discard the session while the network
            // is offline. HTTP 5xx, timeout and connectivity failures may recover later.
            val canRestoreOfflineSession = !isTerminalRefreshFailure(exception) &&
                !state.refreshToken.isNullOrBlank() &&
                System.currentTimeMillis() <= effectiveDeadline
            if (canRestoreOfflineSession) {
                runCatching {
                    // The pre-refresh copy replaces the in-memory state, undoing any partial
                    // update AppAuth made to the shared object.
                    val recoverableState = AuthState.jsonDeserialize(previousSerialized)
                    synchronized(sessionLock) {
                        checkGeneration(generation)
                        activateUntil(effectiveDeadline)
                        authState = recoverableState
                    }
                }.fold(
                    onSuccess = { callback(Result.success(session)) },
                    onFailure = {
                        clearSessionAfterRejectedIdentity(generation)
                        callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it)))
                    },
                )
            } else {
                clearSessionAfterRejectedIdentity(generation)
                callback(Result.failure(AuthFlowException(AuthFailure.TOKEN_EXCHANGE, exception)))
            }
        }
    }

    /**
     * Throws AUTHORIZATION if the generation moved. Otherwise it saves, sets the gate deadline and
     * publishes the state, all under sessionLock so a clear cannot interleave. A save failure
     * throws before the gate or memory changes; a gate failure throws after the save, and callers
     * then clear.
     */
    private fun persistActiveState(state: AuthState, generation: Long) {
        synchronized(sessionLock) {
            checkGeneration(generation)
            storage.saveSession(state.jsonSerializeString())
            // With a refresh token the gate runs OFFLINE_GRACE_PERIOD_MS (2,592,000,000 ms, 30
            // days) from now; without one it ends at access-token expiry, or immediately if that
            // is unknown.
            val deadlineMillis = if (state.refreshToken.isNullOrBlank()) {
                state.accessTokenExpirationTime ?: System.currentTimeMillis()
            } else {
                System.currentTimeMillis() + OFFLINE_GRACE_PERIOD_MS
            }
            activateUntil(deadlineMillis)
            authState = state
        }
    }

    /**
     * Prefers the deadline already stored in the gate. Otherwise, with a refresh token, it uses
     * the ID token's issued-at in seconds times 1000 plus the grace period, falling back to access
     * expiry plus grace. The larger of that and access expiry wins. Example: iat 1,000,000 s gives
     * 1,000,000,000 + 2,592,000,000 = 3,592,000,000 ms.
     */
    private fun restoredSessionDeadline(state: AuthState): Long {
        AuthSessionGate.activeUntil(appContext)?.let { return it }
        val accessTokenExpiresAt = state.accessTokenExpirationTime ?: 0L
        val refreshDeadline = state.refreshToken
            ?.takeIf(String::isNotBlank)
            ?.let {
                val authenticatedAt = state.parsedIdToken?.issuedAt?.times(1000L)
                    ?: accessTokenExpiresAt
                authenticatedAt + OFFLINE_GRACE_PERIOD_MS
            } ?: accessTokenExpiresAt
        return maxOf(accessTokenExpiresAt, refreshDeadline)
    }

    private fun activateUntil(deadlineMillis: Long) {
        // 无法写入会话有效期时抛出异常，调用方会通过既有异常路径清除不可信会话。
        if (!AuthSessionGate.setActiveUntil(appContext, deadlineMillis)) {
            throw AuthFlowException(AuthFailure.TOKEN_EXCHANGE)
        }
    }

    private fun checkGeneration(expected: Long) {
        if (sessionGeneration.get() != expected) throw AuthFlowException(AuthFailure.AUTHORIZATION)
    }

    /**
     * Only the OAuth error code invalid_grant is terminal; a null exception or any other code is
     * not.
     */
    private fun isTerminalRefreshFailure(exception: AuthorizationException?): Boolean =
        exception?.error == "invalid_grant"

    /**
     * Checks that the stored request is expected and that the ID token's issuer equals the https
     * origin built from authHost. The audience must contain the client id and the subject must be
     * non-blank. The state must hold a refresh token or an unexpired access token. It then derives
     * the storage session key and asks PartitionRouter where the session belongs.
     */
    private fun sessionFromState(state: AuthState): Result<AuthSession> = runCatching {
        val response = state.lastAuthorizationResponse
            ?: throw AuthFlowException(AuthFailure.INVALID_CONFIGURATION)
        val request = response.request
            ?: throw AuthFlowException(AuthFailure.INVALID_CONFIGURATION)
        if (!AuthConfig.isExpectedRequest(request)) {
            throw AuthFlowException(AuthFailure.INVALID_CONFIGURATION)
        }

        val idToken = state.parsedIdToken
            ?: throw AuthFlowException(AuthFailure.TOKEN_EXCHANGE)
        val issuerMatches = idToken.issuer == "https://${authHost("iam.auth.example")}"
        val audienceMatches = AuthConfig.clientId in idToken.audience
        if (!issuerMatches || !audienceMatches || idToken.subject.isBlank()) {
            throw AuthFlowException(AuthFailure.INVALID_CONFIGURATION)
        }

        // An access token counts only if its expiry is known and still in the future.
        val hasAccessToken = state.accessToken?.isNotBlank() == true &&
            (state.accessTokenExpirationTime ?: 0) > System.currentTimeMillis()
        val hasUsableState = !state.refreshToken.isNullOrBlank() || hasAccessToken
        if (!hasUsableState) throw AuthFlowException(AuthFailure.TOKEN_EXCHANGE)

        val sessionKey = runCatching {
            storage.sessionKeyFor(idToken.issuer, idToken.subject)
        }.getOrElse { error ->
            throw AuthFlowException(AuthFailure.SECURE_STORAGE, error)
        }
        val partitionDecision = PartitionRouter.decide(
            context = appContext,
            sessionKey = sessionKey,
            legacyBoundKey = storage.legacyBoundKey(),
        )
        // SWITCH_REQUIRED parks the state and fails with PARTITION_SWITCH_REQUIRED. Storage is not
        // written here; confirmPartitionSwitch stores exactly this serialization.
        if (partitionDecision == PartitionDecision.SWITCH_REQUIRED) {
            pendingPartitionSwitch = PendingPartitionSwitch(
                sessionKey = sessionKey,
                serializedState = state.jsonSerializeString(),
            )
            throw AuthFlowException(AuthFailure.PARTITION_SWITCH_REQUIRED)
        }

        val displayProfile = displayProfileFrom(state.idToken)
        // claimPending is true only for CLAIM_PENDING; other decisions build an ordinary session.
        AuthSession(
            sessionKey = sessionKey,
            claimPending = partitionDecision == PartitionDecision.CLAIM_PENDING,
            displayName = displayProfile.first,
            email = displayProfile.second,
        )
    }

    /**
     * Reads display claims from the second dot-separated segment of the raw ID token,
     * base64url-decoded and parsed as JSON. The first non-blank of displayName, name and
     * preferred_username becomes the name, and the email is masked. Any decode or parse error
     * yields (null, null).
     */
    private fun displayProfileFrom(rawIdToken: String?): Pair<String?, String?> {
        return runCatching {
            val payload = rawIdToken?.split('.')?.getOrNull(1) ?: return@runCatching null to null
            val decoded = Base64.getUrlDecoder().decode(payload).toString(Charsets.UTF_8)
            val claims = JSONObject(decoded)
            val name = listOf("displayName", "name", "preferred_username")
                .asSequence()
                .mapNotNull { claims.opt(it) as? String }
                .map(String::trim)
                .firstOrNull(String::isNotEmpty)
            val email = (claims.opt("email") as? String)?.trim()
                ?.takeIf(String::isNotEmpty)
                ?.let(::maskEmail)
            name to email
        }.getOrDefault(null to null)
    }

    /**
     * Keeps the domain from the first '@' on. A local part 'alice' becomes 'a***e', 'bo' becomes
     * 'b***', and an empty one becomes '***'. Without '@', the whole string is treated as the
     * local part.
     */
    private fun maskEmail(email: String): String {
        val atIndex = email.indexOf('@')
        val local = if (atIndex >= 0) email.substring(0, atIndex) else email
        val domain = if (atIndex >= 0) email.substring(atIndex) else ""
        val maskedLocal = when {
            local.length >= 3 -> "${local.first()}***${local.last()}"
            local.isNotEmpty() -> "${local.first()}***"
            else -> "***"
        }
        return maskedLocal + domain
    }

    /**
     * Bumps the generation, then clears the gate, storage and memory. On success it reports the
     * given failure; if clearing throws, it reports SECURE_STORAGE instead.
     */
    private fun clearInvalidSession(
        callback: (Result<AuthSession?>) -> Unit,
        failure: AuthFailure,
    ) {
        sessionGeneration.incrementAndGet()
        runCatching {
            synchronized(sessionLock) {
                AuthSessionGate.setActive(appContext, active = false)
                storage.clearSession()
                authState = null
            }
        }.fold(
            onSuccess = { callback(Result.failure(AuthFlowException(failure))) },
            onFailure = {
                callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it)))
            },
        )
    }

    /**
     * A discarded inactive session is reported as success(null), meaning signed out, not as an
     * error.
     */
    private fun clearInactiveSession(callback: (Result<AuthSession?>) -> Unit) {
        discardInactiveSession().fold(
            onSuccess = { callback(Result.success(null)) },
            onFailure = { callback(Result.failure(AuthFlowException(AuthFailure.SECURE_STORAGE, it))) },
        )
    }

    private fun discardInactiveSession(): Result<Unit> = runCatching {
        sessionGeneration.incrementAndGet()
        synchronized(sessionLock) {
            AuthSessionGate.setActive(appContext, active = false)
            storage.clearSession()
            authState = null
        }
    }

    /**
     * Also bumps the generation, so a second call with the same expected value does nothing. A
     * storage error is ignored; memory and the gate are still cleared.
     */
    private fun clearSessionAfterRejectedIdentity(expectedGeneration: Long) {
        // Do not let an old refresh/restore remove a generation that was intentionally
        // replaced by clear-all or a newer sign-in before its callback arrived.
        synchronized(sessionLock) {
            if (sessionGeneration.get() != expectedGeneration) return
            sessionGeneration.incrementAndGet()
            lockPlatformSession()
            runCatching { storage.clearSession() }
            authState = null
        }
    }

    /**
     * Failures are ignored, because callers use this on paths that already report another outcome.
     */
    private fun lockPlatformSession() {
        runCatching { AuthSessionGate.setActive(appContext, active = false) }
    }

    /**
     * Builds the logout URI only when the state has an accepted configuration with an end-session
     * endpoint and a non-blank ID token. EndSessionUri.validated then compares it with the
     * expected logout endpoint. Any exception gives null, which skips provider notification.
     */
    private fun createEndSessionUri(state: AuthState?): String? = runCatching {
        val configuration = state
            ?.authorizationServiceConfiguration
            ?.takeIf(AuthConfig::isExpectedConfiguration)
        val idToken = state?.idToken

        if (configuration == null || configuration.endSessionEndpoint == null || idToken.isNullOrBlank()) {
            null
        } else {
            EndSessionRequest.Builder(configuration)
                .setIdTokenHint(idToken)
                .setPostLogoutRedirectUri(AuthConfig.logoutRedirectUri)
                .build()
                .toUri()
                .toString()
                .let { uri ->
                    EndSessionUri.validated(uri, "https://${authHost("iam.auth.example")}/api/logout")
                }
        }
    }.getOrNull()

    /**
     * Runs on its own daemon thread, outside authExecutor, so close() does not cancel it. All
     * errors, including a failure to start the thread, are ignored.
     */
    private fun notifyProviderInBackground(endSessionUri: String) {
        val client = endSessionClient
        runCatching {
            Thread({
                runCatching { client.endSession(endSessionUri) }
            }, "oidc-end-session").apply {
                isDaemon = true
            }.start()
        }
    }

    /**
     * Wraps every failure, including an existing AuthFlowException, in a new AuthFlowException
     * with the given reason.
     */
    private fun <T> Result<T>.mapFailure(failure: AuthFailure): Result<T> =
        recoverCatching { error ->
            throw AuthFlowException(failure, error)
        }

    /**
     * Keeps an existing AuthFlowException unchanged and wraps any other error with the given
     * reason.
     */
    private fun <T> Result<T>.mapFailurePreservingAuthFlow(failure: AuthFailure): Result<T> =
        recoverCatching { error ->
            if (error is AuthFlowException) throw error
            throw AuthFlowException(failure, error)
        }

    private data class PendingPartitionSwitch(
        val sessionKey: String,
        val serializedState: String,
    )

    companion object {
        const val OFFLINE_GRACE_PERIOD_MS = 2_592_000_000L
        /**
         * 300,000 ms: the refresh target used once the one-minute-before-expiry point has passed.
         */
        const val REFRESH_RETRY_INTERVAL_MS = 5 * 60_000L
        /**
         * Upper bound on nextValidationDelayMillis.
         */
        const val MAX_FOREGROUND_VALIDATION_INTERVAL_MS = 60_000L
        /**
         * Distinct codes keep the completion and cancel PendingIntents apart;
         * cancelAuthorizationPendingIntents looks them up by the same codes.
         */
        const val AUTH_COMPLETE_REQUEST_CODE = 4721
        const val AUTH_CANCEL_REQUEST_CODE = 4722
        private const val MAX_AUTHORIZATION_CODE_LENGTH = 1024
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * Usable before any repository exists: it opens storage directly. It accepts only if the
         * persisted record is unexpired, matches the redirect's state, holds a request that is
         * still expected, and AuthorizationResultBinding accepts the URI. A missing state
         * parameter, a missing record or any exception gives false.
         */
        fun acceptsRedirect(context: Context, redirect: Uri): Boolean = runCatching {
            // A recreated auth manager may start after the OS has delivered the redirect. It
            // therefore cannot rely on this process's in-memory operation id; the redirect's
            // exact AppAuth state must match the persisted pending authorization instead.
            val stateValue = redirect.getQueryParameter("state") ?: return@runCatching false
            val appContext = context.applicationContext
            val storage = EncryptedAuthStorage(appContext)
            val pendingSerialized = storage.loadOidcPending() ?: return@runCatching false
            val pending = OidcPendingAuthorization.fromJsonString(pendingSerialized)
            val request = AuthorizationRequest.jsonDeserialize(pending.authorizationRequestJson)
            pending.isUsable(System.currentTimeMillis()) &&
                pending.matches(pending.operationId, stateValue) &&
                request.state == pending.expectedState &&
                AuthConfig.isExpectedRequest(request) &&
                AuthorizationResultBinding.matchesAuthorizationRedirect(redirect, stateValue)
        }.getOrDefault(false)

        /**
         * FLAG_NO_CREATE returns the existing PendingIntent or null without creating one. The
         * lookup Intent must match the launch Intent in component and action; extras are not part
         * of PendingIntent matching.
         */
        private fun cancelAuthorizationPendingIntents(context: Context) {
            listOf(
                AUTH_COMPLETE_REQUEST_CODE to "com.evlenia.niannian.app.auth.action.COMPLETE",
                AUTH_CANCEL_REQUEST_CODE to "com.evlenia.niannian.app.auth.action.CANCEL",
            ).forEach { (requestCode, action) ->
                val flags = PendingIntent.FLAG_NO_CREATE or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        0
                    }
                PendingIntent.getActivity(
                    context,
                    requestCode,
                    Intent(context, AuthResultRelayActivity::class.java).setAction(action),
                    flags,
                )?.cancel()
            }
        }
    }
}
