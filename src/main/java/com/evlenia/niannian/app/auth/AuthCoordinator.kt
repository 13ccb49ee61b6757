/*
 * Runs the app's sign-in session as a state machine confined to the main thread, on top of an OIDC
 * repository. Each public entry point moves onto the main looper and checks the current
 * AuthUiState and in-flight flags. It then increments an operation id and starts an asynchronous
 * repository call, whose callback does nothing unless that id is still current. Launch commands
 * for the system browser, the WeChat SDK and an in-app web page reach the UI through buffered
 * channels exposed as flows, and the UI reports back through the failure, result and cancel
 * methods. A restore runs once at construction; results that arrive before it settles are queued
 * and replayed afterwards, and a signed-in foreground session is revalidated on a timer.
 */
package com.evlenia.niannian.app.auth

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.evlenia.niannian.app.auth.otp.OtpDest
import com.evlenia.niannian.platform.AccountPartition
import com.evlenia.niannian.platform.AppRestart
import com.evlenia.niannian.platform.PartitionSwitch
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import net.openid.appauth.AuthorizationRequest
import org.json.JSONException

/** Authenticated-session facade. State changes run on the main thread. */
internal class AuthCoordinator private constructor(application: Application) {
    private val app = application
    /**
     * Every repository callback below is re-posted through onMain before it reads or writes any of
     * the mutable fields here.
     */
    private val repository = OidcAuthRepository(application)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Begins as Restoring, and only the init restore callback or an early abort of the restore
     * moves it elsewhere.
     */
    private val _state = MutableStateFlow<AuthUiState>(AuthUiState.Restoring)
    val state: StateFlow<AuthUiState> = _state.asStateFlow()
    /**
     * trySend on these buffered channels fails only when the buffer is full or the channel is
     * closed. receiveAsFlow hands each command to exactly one collector.
     */
    private val authorizationIntentChannel =
        Channel<AuthLaunchCommand<AuthorizationLaunch>>(Channel.BUFFERED)
    val authorizationIntents = authorizationIntentChannel.receiveAsFlow()
    private val wechatSdkRequestChannel =
        Channel<AuthLaunchCommand<WechatSdkRequest>>(Channel.BUFFERED)
    val wechatSdkRequests = wechatSdkRequestChannel.receiveAsFlow()
    private val webAuthorizationRequestChannel =
        Channel<AuthLaunchCommand<WebAuthorizationLaunch>>(Channel.BUFFERED)
    val webAuthorizationRequests = webAuthorizationRequestChannel.receiveAsFlow()
    /**
     * The app counts as foreground while this set is non-empty; since it is a set, adding the same
     * owner twice still needs only one removal.
     */
    private val foregroundOwners = mutableSetOf<Any>()
    /**
     * The same Runnable instance is used every time, so removeCallbacks can cancel whichever
     * validation is pending.
     */
    private val validationRunnable = Runnable { revalidateSignedInSession() }

    /**
     * Each new flow increments this value, and each async callback compares it with the id it
     * captured. For example, a password sign-in starts at 8; if the user cancels (9) before the
     * reply arrives, the reply sees 8 != 9 and is dropped.
     */
    private var operationId: Long = operationIdSeed()
    /**
     * Stays true until the init callback runs. cancelActiveAuthorization, a storage failure in
     * consumeAuthorizationResult, or failWechatPendingStorage can clear it earlier.
     */
    private var restoring = true
    /**
     * Passed to AuthorizationResultBinding.decide. Starting any new flow or accepting a result
     * clears it, so a recovered result cannot be accepted later.
     */
    private var recoveredAuthorizationResultAllowed = true
    /**
     * Each of these holds at most one result or failure received during restore; the init callback
     * replays them.
     */
    private var queuedAuthorizationResult: QueuedAuthorizationResult? = null
    private var queuedWechatResult: QueuedWechatResult? = null
    private var queuedWechatFailure: AuthFailure? = null
    private var validationInFlight = false
    private var logoutInFlight = false
    private var partitionSwitchInFlight = false
    /**
     * Set by dispatchWebAuthorization and read through currentWebLaunch. Any new flow, cancel or
     * browser fallback clears it.
     */
    private var pendingWebLaunch: PendingWebLaunch? = null
    // 验证码发送倒数；仅存于内存，冷启动后不恢复，登录成功后清空。
    private val _otpCode = MutableStateFlow<OtpCodeUi?>(null)
    val otpCode: StateFlow<OtpCodeUi?> = _otpCode.asStateFlow()
    /**
     * Holds the tx of the last successful code request, tied to the channel and canonical target
     * it was sent to.
     */
    private var pendingOtp: PendingOtp? = null

    init {
        // The restore is tagged with an operation id, so any flow started or cancelled meanwhile
        // makes this callback a no-op.
        val operation = beginOperation()
        repository.restore { result ->
            onMain {
                if (restoring && operation == operationId) {
                    restoring = false
                    val restoredState = result.fold(
                        onSuccess = { session ->
                            session?.let {
                                AuthUiState.SignedIn(
                                    it.sessionKey, it.claimPending, it.displayName, it.email,
                                )
                            } ?: AuthUiState.SignedOut()
                        },
                        onFailure = { throwable ->
                            AuthUiState.SignedOut(throwable.toAuthFailure())
                        },
                    )
                    _state.value = restoredState
                    // The queued browser result is taken and cleared before the branches, so it is
                    // replayed at most once or dropped.
                    val authorizationResult = queuedAuthorizationResult.also {
                        queuedAuthorizationResult = null
                    }
                    // A restored session takes precedence. Queued WeChat items and recovered
                    // results are discarded, and leftover browser and WeChat pending records are
                    // cleared before validation is armed.
                    if (restoredState is AuthUiState.SignedIn) {
                        recoveredAuthorizationResultAllowed = false
                        queuedWechatResult = null
                        queuedWechatFailure = null
                        val clearResult = repository.cancelPendingAuthorization()
                        if (clearResult.isFailure) {
                            // The failed clear result is passed in, so a successful session cancel
                            // still ends in a plain SignedOut.
                            _state.value = repository.cancelAuthorizationSession(clearResult).fold(
                                onSuccess = { AuthUiState.SignedOut() },
                                onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                            )
                        } else if (repository.clearWechatPending().isFailure) {
                            // Here clearResult succeeded but the WeChat clear failed, so even a
                            // successful session cancel reports SECURE_STORAGE.
                            _state.value = repository.cancelAuthorizationSession(clearResult).fold(
                                onSuccess = { AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE) },
                                onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                            )
                        } else {
                            scheduleValidation()
                        }
                    } else if (authorizationResult != null) {
                        // The restore found no session but a browser result was queued. After the
                        // WeChat pending record is cleared, the result is replayed with its
                        // original operation id and state.
                        recoveredAuthorizationResultAllowed = false
                        queuedWechatResult = null
                        queuedWechatFailure = null
                        if (repository.clearWechatPending().isFailure) {
                            _state.value = repository.cancelAuthorizationSession().fold(
                                onSuccess = { AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE) },
                                onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                            )
                        } else {
                            consumeAuthorizationResultLocked(
                                authorizationResult.operationId,
                                authorizationResult.data,
                                authorizationResult.expectedState,
                                authorizationResult.source,
                            )
                        }
                    } else {
                        val wechatResult = queuedWechatResult
                        if (wechatResult != null) {
                            // A STORAGE_FAILURE needs no handling here, because
                            // resolveWechatPending has already reset everything to SignedOut
                            // through failWechatPendingStorage.
                            when (resolveWechatPending(repository.hasUsableWechatPending())) {
                                WechatPendingCheck.MATCH -> {
                                    queuedWechatResult = null
                                    queuedWechatFailure = null
                                    completeWechatAuthorizationLocked(wechatResult.code, wechatResult.state)
                                }
                                WechatPendingCheck.NO_MATCH -> {
                                    queuedWechatResult = null
                                    queuedWechatFailure = null
                                    scheduleValidation()
                                }
                                WechatPendingCheck.STORAGE_FAILURE -> Unit
                            }
                        } else {
                            // The queued failure comes from wechatLaunchFailed or
                            // cancelWechatAuthorization during restore. It is shown as is, unless
                            // clearing the pending record fails now.
                            val queuedFailure = queuedWechatFailure
                            if (queuedFailure != null) {
                                queuedWechatResult = null
                                queuedWechatFailure = null
                                val clearResult = repository.clearWechatPending()
                                _state.value = AuthUiState.SignedOut(
                                    if (clearResult.isSuccess) queuedFailure else AuthFailure.SECURE_STORAGE,
                                )
                            } else {
                                queuedWechatResult = null
                                queuedWechatFailure = null
                                // restoredState is SignedOut on this path, so scheduleValidation
                                // only removes any pending timer.
                                scheduleValidation()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when the set changes between empty and non-empty. For example, adding B to {A}
     * returns early. Entering the foreground while signed in revalidates at once; leaving cancels
     * the timer.
     */
    fun setForeground(owner: Any, active: Boolean) = onMain {
        val wasForeground = foregroundOwners.isNotEmpty()
        if (active) foregroundOwners.add(owner) else foregroundOwners.remove(owner)
        val isForeground = foregroundOwners.isNotEmpty()
        if (wasForeground == isForeground) return@onMain
        mainHandler.removeCallbacks(validationRunnable)
        if (isForeground && _state.value is AuthUiState.SignedIn) revalidateSignedInSession()
    }

    /**
     * Same as marking the owner inactive.
     */
    fun detach(owner: Any) = setForeground(owner, false)

    /**
     * 同步取 token，有界阻塞；主线程调用会死锁，直接返回 null。
     * 超时/失败同样返回 null。
     */
    fun freshAccessTokenBlocking(timeoutMs: Long = TOKEN_FETCH_TIMEOUT_MS): String? {
        // The repository call is posted to the main handler, so waiting on the main thread would
        // block forever. That is why the method returns null there.
        if (Looper.myLooper() == Looper.getMainLooper()) return null
        val latch = CountDownLatch(1)
        val token = AtomicReference<String?>()
        // The latch is released only from the repository callback. A callback that arrives after
        // the timeout still sets the reference, but nothing reads it.
        mainHandler.post {
            repository.freshAccessToken { result ->
                token.set(result.getOrNull())
                latch.countDown()
            }
        }
        // The default timeout is TOKEN_FETCH_TIMEOUT_MS (15,000 ms). A timeout, an
        // interruption-free await that expires, or a failed result all give null.
        return if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) token.get() else null
    }

    fun beginWechatAuthorization(legalAccepted: Boolean) = onMain {
        // Starts only from a settled SignedOut state with legal acceptance and no logout running;
        // otherwise the call is silently ignored.
        if (!legalAccepted || restoring || logoutInFlight || _state.value !is AuthUiState.SignedOut) return@onMain
        // Any browser authorization left over is cleared first. If that fails, the call reports
        // SECURE_STORAGE and does not start an operation.
        if (repository.cancelPendingAuthorization().isFailure) {
            _state.value = AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
            return@onMain
        }
        // From here on, any validation, recovered result or web launch belonging to an earlier
        // flow is abandoned.
        val operation = beginOperation()
        validationInFlight = false
        recoveredAuthorizationResultAllowed = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.PreparingWechat
        // On success the state becomes WaitingForWechat before the send, so isWechatLaunchCurrent
        // already sees the right state when the collector checks the command. If the send fails,
        // the pending record is cleared and WECHAT_UNAVAILABLE is shown.
        repository.createWechatAuthorization { result ->
            onMain {
                if (operation != operationId) return@onMain
                result.fold(
                    onSuccess = { request ->
                        _state.value = AuthUiState.WaitingForWechat
                        if (wechatSdkRequestChannel.trySend(
                                AuthLaunchCommand(operation, request),
                            ).isFailure
                        ) {
                            val clearResult = repository.clearWechatPending()
                            _state.value = AuthUiState.SignedOut(
                                if (clearResult.isSuccess) AuthFailure.WECHAT_UNAVAILABLE
                                else AuthFailure.SECURE_STORAGE,
                            )
                        }
                    },
                    onFailure = { throwable ->
                        val clearResult = repository.clearWechatPending()
                        _state.value = AuthUiState.SignedOut(
                            if (clearResult.isSuccess) throwable.toAuthFailure()
                            else AuthFailure.SECURE_STORAGE,
                        )
                    },
                )
            }
        }
    }

    fun wechatLaunchFailed(operation: Long, failure: AuthFailure) {
        // The check throws IllegalArgumentException on the caller's thread, before anything is
        // posted to main.
        require(
            failure == AuthFailure.WECHAT_NOT_INSTALLED ||
                failure == AuthFailure.WECHAT_UNAVAILABLE,
        )
        onMain {
            if (operation != operationId) return@onMain
            // During restore the failure replaces any queued WeChat result and waits for the init
            // callback. It becomes SECURE_STORAGE if the pending record cannot be cleared.
            if (restoring) {
                queuedWechatResult = null
                queuedWechatFailure = failure
                if (repository.clearWechatPending().isFailure) {
                    queuedWechatFailure = AuthFailure.SECURE_STORAGE
                }
                return@onMain
            }
            if (_state.value !is AuthUiState.WaitingForWechat) return@onMain
            // Bumping the id makes any late SDK callback for this operation stale.
            beginOperation()
            val clearResult = repository.clearWechatPending()
            _state.value = AuthUiState.SignedOut(
                if (clearResult.isSuccess) failure else AuthFailure.SECURE_STORAGE,
            )
        }
    }

    fun completeWechatAuthorization(code: String, state: String) = onMain {
        // During restore only the first callback is kept, and nothing is queued once a failure is
        // already waiting.
        if (restoring) {
            if (queuedWechatResult == null && queuedWechatFailure == null) {
                queuedWechatResult = QueuedWechatResult(code, state)
            }
            return@onMain
        }
        // SignedOut is accepted too, but only when the stored pending state matches. A storage
        // failure during the match resets the session through resolveWechatPending.
        if (_state.value !is AuthUiState.WaitingForWechat && _state.value !is AuthUiState.SignedOut) return@onMain
        if (resolveWechatPending(repository.matchesUsableWechatPending(state)) != WechatPendingCheck.MATCH) return@onMain
        completeWechatAuthorizationLocked(code, state)
    }

    fun cancelWechatAuthorization(expectedState: String? = null) = onMain {
        // When an expected state is given, the cancel applies only to the WeChat attempt that
        // stored that state.
        if (expectedState != null &&
            resolveWechatPending(repository.matchesUsableWechatPending(expectedState)) !=
            WechatPendingCheck.MATCH
        ) return@onMain
        // A successful clear during restore leaves both queue slots empty, so the init callback
        // takes its ordinary path.
        if (restoring) {
            queuedWechatResult = null
            queuedWechatFailure = null
            if (repository.clearWechatPending().isFailure) {
                queuedWechatFailure = AuthFailure.SECURE_STORAGE
            }
            return@onMain
        }
        // Outside the three WeChat states, the cancel still applies when a usable pending record
        // exists, so stale storage gets cleared.
        if (_state.value !is AuthUiState.PreparingWechat &&
            _state.value !is AuthUiState.WaitingForWechat &&
            _state.value !is AuthUiState.CompletingWechat &&
            resolveWechatPending(repository.hasUsableWechatPending()) != WechatPendingCheck.MATCH
        ) return@onMain
        beginOperation()
        val clearResult = repository.clearWechatPending()
        _state.value = if (clearResult.isSuccess) AuthUiState.SignedOut()
        else AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
    }

    fun failWechatAuthorization(expectedState: String, failure: AuthFailure) {
        // Only WECHAT_UNAVAILABLE is allowed; any other value throws before the call is posted.
        require(failure == AuthFailure.WECHAT_UNAVAILABLE)
        onMain {
            if (_state.value !is AuthUiState.WaitingForWechat) return@onMain
            if (resolveWechatPending(repository.matchesUsableWechatPending(expectedState)) != WechatPendingCheck.MATCH) return@onMain
            beginOperation()
            val result = repository.clearWechatPending()
            _state.value = AuthUiState.SignedOut(
                if (result.isSuccess) failure else AuthFailure.SECURE_STORAGE,
            )
        }
    }

    fun cancelActiveAuthorization() = onMain {
        when (_state.value) {
            AuthUiState.Restoring -> {
                // This snapshot is taken before the cleanup below wipes the queue fields and
                // pending storage.
                val hadPrimaryPendingBeforeCleanup = queuedAuthorizationResult != null ||
                    queuedWechatResult != null || queuedWechatFailure != null ||
                    repository.hasPendingAuthorization()
                queuedAuthorizationResult = null
                queuedWechatResult = null
                queuedWechatFailure = null
                recoveredAuthorizationResultAllowed = false
                pendingWebLaunch = null
                val wechatResult = repository.clearWechatPending()
                val primaryResult = repository.cancelPendingAuthorization()
                // 恢复期间若有排队结果或待处理授权，或清除失败，则结束本次恢复并退到登出。
                if (hadPrimaryPendingBeforeCleanup || !wechatResult.isSuccess ||
                    !primaryResult.isSuccess
                ) {
                    // The new id makes the init restore callback stale, and restoring is cleared
                    // by hand because that callback will no longer do it.
                    beginOperation()
                    restoring = false
                    _state.value = repository.cancelAuthorizationSession(primaryResult).fold(
                        onSuccess = {
                            if (primaryResult.isSuccess && wechatResult.isSuccess) {
                                AuthUiState.SignedOut()
                            } else AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
                        },
                        onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                    )
                }
            }
            // These states have only pending storage to discard, so clearing both records decides
            // the outcome.
            AuthUiState.PreparingAuthorization,
            AuthUiState.PreparingWechat,
            AuthUiState.WaitingForBrowser,
            AuthUiState.WaitingForWebPage,
            AuthUiState.SigningInWithPassword,
            AuthUiState.SendingOtpCode,
            AuthUiState.SigningInWithOtpCode,
            AuthUiState.WaitingForWechat,
            AuthUiState.CompletingWechat,
            -> {
                beginOperation()
                recoveredAuthorizationResultAllowed = false
                pendingWebLaunch = null
                val primaryResult = repository.cancelPendingAuthorization()
                val wechatResult = repository.clearWechatPending()
                _state.value = if (primaryResult.isSuccess && wechatResult.isSuccess) {
                    AuthUiState.SignedOut()
                } else AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
            }
            // A code exchange may already be creating a session, so the authorization session
            // itself is cancelled as well. An error from that cancel takes priority over the
            // WeChat clear result.
            AuthUiState.ExchangingCode -> {
                beginOperation()
                recoveredAuthorizationResultAllowed = false
                pendingWebLaunch = null
                val wechatResult = repository.clearWechatPending()
                _state.value = repository.cancelAuthorizationSession().fold(
                    onSuccess = {
                        if (wechatResult.isSuccess) AuthUiState.SignedOut()
                        else AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
                    },
                    onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                )
            }
            is AuthUiState.SignedIn, is AuthUiState.SignedOut -> Unit
        }
    }

    /**
     * Main-thread only. On a storage failure this also resets all auth state as a side effect.
     */
    fun checkWechatCallbackState(state: String): WechatPendingCheck {
        check(Looper.myLooper() == Looper.getMainLooper())
        return resolveWechatPending(repository.matchesUsableWechatPending(state))
    }

    fun isAuthorizationLaunchCurrent(
        command: AuthLaunchCommand<AuthorizationLaunch>,
    ): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())
        // A command is launchable only if its id is current, the state is WaitingForBrowser, its
        // expected state is non-blank and equals the request's state, and AuthConfig accepts the
        // request.
        return command.operationId == operationId &&
            _state.value is AuthUiState.WaitingForBrowser &&
            command.payload.expectedState.isNotBlank() &&
            command.payload.request.state == command.payload.expectedState &&
            AuthConfig.isExpectedRequest(command.payload.request)
    }

    /**
     * Returns false without side effects for a stale command. A JSONException from the repository
     * launch propagates to the caller.
     */
    @Throws(JSONException::class)
    fun launchAuthorization(
        command: AuthLaunchCommand<AuthorizationLaunch>,
    ): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())
        if (!isAuthorizationLaunchCurrent(command)) return false
        repository.launchAuthorization(command.operationId, command.payload)
        return true
    }

    fun isWechatLaunchCurrent(command: AuthLaunchCommand<WechatSdkRequest>): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())
        // Checks the id, the WaitingForWechat state and the stored pending state. A storage
        // failure here resets the session.
        return command.operationId == operationId &&
            _state.value is AuthUiState.WaitingForWechat &&
            resolveWechatPending(repository.matchesUsableWechatPending(command.payload.state)) ==
            WechatPendingCheck.MATCH
    }

    fun authorizationLaunchFailed(operation: Long) = onMain {
        // Ignored unless the failing launch is the current one and the browser was still awaited.
        if (operation != operationId || _state.value !is AuthUiState.WaitingForBrowser) return@onMain
        beginOperation()
        val clearResult = repository.cancelPendingAuthorization()
        _state.value = AuthUiState.SignedOut(
            if (clearResult.isSuccess) AuthFailure.BROWSER_UNAVAILABLE
            else AuthFailure.SECURE_STORAGE,
        )
    }

    /**
     * Returns true when the result was accepted, queued or ended by a storage failure, and false
     * when the caller should not treat it as handled.
     */
    fun consumeAuthorizationResult(
        operation: Long,
        expectedState: String,
        source: AuthorizationResultSource,
        data: Intent,
    ): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())
        // The intent must match the source and expected state before any storage is read.
        if (!AuthorizationResultBinding.matchesIntent(source, expectedState, data)) return false
        val pendingResult = repository.matchesPendingAuthorization(operation, expectedState)
        // If the pending record cannot be read, every flow, including a restore in progress, is
        // abandoned and the result counts as handled.
        val pendingMatch = pendingResult.getOrElse {
            beginOperation()
            restoring = false
            recoveredAuthorizationResultAllowed = false
            queuedAuthorizationResult = null
            validationInFlight = false
            mainHandler.removeCallbacks(validationRunnable)
            _state.value = repository.cancelAuthorizationSession(Result.failure(it)).fold(
                onSuccess = { AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE) },
                onFailure = { error -> AuthUiState.SignedOut(error.toAuthFailure()) },
            )
            return true
        }
        if (!pendingMatch) return false
        // decide weighs restore status, the operation ids, the state and the recovered-result flag
        // to choose accept, queue or reject.
        return when (
            AuthorizationResultBinding.decide(
                restoring = restoring,
                operationId = operation,
                currentOperationId = operationId,
                waitingForBrowser = _state.value is AuthUiState.WaitingForBrowser,
                signedOut = _state.value is AuthUiState.SignedOut,
                recoveredResultAllowed = recoveredAuthorizationResultAllowed,
                expectedState = expectedState,
            )
        ) {
            AuthorizationResultDecision.ACCEPT_CURRENT -> {
                recoveredAuthorizationResultAllowed = false
                consumeAuthorizationResultLocked(operation, data, expectedState, source)
                true
            }

            AuthorizationResultDecision.QUEUE_RECOVERED -> {
                // Only one recovered result can be queued; a second one is refused so that the
                // first is the one replayed.
                if (queuedAuthorizationResult != null) {
                    false
                } else {
                    queuedAuthorizationResult = QueuedAuthorizationResult(
                        operation,
                        expectedState,
                        source,
                        data,
                    )
                    true
                }
            }

            AuthorizationResultDecision.ACCEPT_RECOVERED -> {
                recoveredAuthorizationResultAllowed = false
                consumeAuthorizationResultLocked(operation, data, expectedState, source)
                true
            }

            AuthorizationResultDecision.REJECT -> false
        }
    }

    fun signOut(onLocalSignedOut: () -> Unit, notifyProvider: Boolean = true) = onMain {
        // Signing out needs a settled SignedIn state and no logout already running. logoutInFlight
        // also blocks every sign-in entry point until the callback runs.
        if (restoring || logoutInFlight || _state.value !is AuthUiState.SignedIn) return@onMain
        logoutInFlight = true
        val operation = beginOperation()
        validationInFlight = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        repository.endSessionAndClear(notifyProvider) { result ->
            onMain {
                if (operation != operationId) return@onMain
                logoutInFlight = false
                _state.value = AuthUiState.SignedOut(result.exceptionOrNull()?.toAuthFailure())
                // Exceptions from the caller's hook are swallowed after the state is already
                // SignedOut, so they cannot undo the sign-out.
                runCatching(onLocalSignedOut)
            }
        }
    }

    /**
     * Runs the code exchange under a new operation id, while the repository still receives the
     * authorization operation id it was launched with. A null session results in a plain
     * SignedOut.
     */
    private fun consumeAuthorizationResultLocked(
        operation: Long,
        data: Intent,
        expectedState: String,
        source: AuthorizationResultSource,
    ) {
        val exchangeOperation = beginOperation()
        validationInFlight = false
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.ExchangingCode
        repository.consumeAuthorizationResult(operation, data, expectedState, source) { result ->
            onMain {
                if (exchangeOperation != operationId) return@onMain
                _state.value = result.fold(
                    onSuccess = { session ->
                        session?.let {
                            AuthUiState.SignedIn(
                                it.sessionKey, it.claimPending, it.displayName, it.email,
                            )
                        } ?: AuthUiState.SignedOut()
                    },
                    onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                )
                // Arms the validation timer, or only clears it when the result is not SignedIn.
                scheduleValidation()
            }
        }
    }

    /**
     * The repository either returns a direct authorization code to exchange, or a URI to open as a
     * non-interactive web launch under this same id. In the URI case the state stays
     * CompletingWechat, which is what currentWebLaunch requires for non-interactive launches.
     */
    private fun completeWechatAuthorizationLocked(code: String, state: String) {
        val exchangeOperation = beginOperation()
        validationInFlight = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.CompletingWechat
        repository.completeWechatAuthorization(code, state) { result ->
            onMain {
                if (exchangeOperation != operationId) return@onMain
                result.fold(
                    onSuccess = { continuation ->
                        when (continuation) {
                            is WechatContinuation.Code -> exchangeWechatCode(
                                continuation.request,
                                continuation.authorizationCode,
                                continuation.state,
                            )
                            is WechatContinuation.Uri -> dispatchWebAuthorization(
                                exchangeOperation,
                                continuation.request,
                                continuation.authorizationUri,
                                interactive = false,
                            )
                        }
                    },
                    onFailure = { throwable ->
                        val clearResult = repository.clearWechatPending()
                        _state.value = AuthUiState.SignedOut(
                            if (clearResult.isSuccess) throwable.toAuthFailure()
                            else AuthFailure.SECURE_STORAGE,
                        )
                    },
                )
            }
        }
    }

    /**
     * Returns null unless the launch is current. requireNotNull throws if the stored request has
     * no state.
     */
    fun webAuthorizationLaunch(operation: Long): WebAuthorizationLaunch? {
        check(Looper.myLooper() == Looper.getMainLooper())
        return currentWebLaunch(operation)?.let { launch ->
            WebAuthorizationLaunch(
                authorizationUri = launch.authorizationUri,
                expectedState = requireNotNull(launch.request.state),
                interactive = launch.interactive,
            )
        }
    }

    fun isWebAuthorizationLaunchCurrent(
        command: AuthLaunchCommand<WebAuthorizationLaunch>,
    ): Boolean {
        check(Looper.myLooper() == Looper.getMainLooper())
        return currentWebLaunch(command.operationId) != null
    }

    /**
     * Stale or mismatched operations are ignored; otherwise the page's code is exchanged with the
     * stored request.
     */
    fun completeWebAuthorization(operation: Long, code: String, state: String) = onMain {
        val launch = currentWebLaunch(operation) ?: return@onMain
        exchangeWechatCode(launch.request, code, state)
    }

    /**
     * Shared by the direct WeChat code path and the web page result. It drops the web launch and
     * moves to ExchangingCode under a fresh id.
     */
    private fun exchangeWechatCode(
        request: AuthorizationRequest,
        code: String,
        state: String,
    ) {
        check(Looper.myLooper() == Looper.getMainLooper())
        pendingWebLaunch = null
        val exchangeOperation = beginOperation()
        validationInFlight = false
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.ExchangingCode
        repository.exchangeDirectAuthorizationCode(request, code, state) { result ->
            onMain {
                if (exchangeOperation != operationId) return@onMain
                _state.value = result.fold(
                    onSuccess = { session ->
                        session?.let {
                            AuthUiState.SignedIn(
                                it.sessionKey, it.claimPending, it.displayName, it.email,
                            )
                        } ?: AuthUiState.SignedOut()
                    },
                    onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                )
                scheduleValidation()
            }
        }
    }

    /**
     * Only the current web launch can be cancelled, and the fresh id makes any later completion
     * for it stale.
     */
    fun cancelWebAuthorization(operation: Long) = onMain {
        if (currentWebLaunch(operation) == null) return@onMain
        pendingWebLaunch = null
        beginOperation()
        _state.value = AuthUiState.SignedOut()
    }

    /**
     * The launch switches to the external browser under the same id. That is why
     * isAuthorizationLaunchCurrent accepts the resulting command once the state is
     * WaitingForBrowser.
     */
    fun fallbackWebAuthorization(operation: Long) = onMain {
        val launch = currentWebLaunch(operation) ?: return@onMain
        launchBrowserAuthorization(operation, launch.request)
    }

    /**
     * For example, an interactive launch with id 12 is current only while operationId is 12 and
     * the state is WaitingForWebPage. A non-interactive launch needs CompletingWechat instead.
     */
    private fun currentWebLaunch(operation: Long): PendingWebLaunch? {
        val launch = pendingWebLaunch ?: return null
        val stateMatches = if (launch.interactive) {
            _state.value is AuthUiState.WaitingForWebPage
        } else {
            _state.value is AuthUiState.CompletingWechat
        }
        return launch.takeIf {
            it.operationId == operation && operation == operationId && stateMatches
        }
    }

    private fun dispatchWebAuthorization(
        operation: Long,
        request: AuthorizationRequest,
        authorizationUri: String,
        interactive: Boolean,
    ) {
        check(Looper.myLooper() == Looper.getMainLooper())
        // The pending launch is stored before sending, so a collector that checks
        // isWebAuthorizationLaunchCurrent right away finds it.
        pendingWebLaunch = PendingWebLaunch(operation, request, authorizationUri, interactive)
        val command = AuthLaunchCommand(
            operation,
            WebAuthorizationLaunch(
                authorizationUri = authorizationUri,
                expectedState = requireNotNull(request.state),
                interactive = interactive,
            ),
        )
        // If the UI channel refuses the command, the same request opens in the external browser
        // instead.
        if (!webAuthorizationRequestChannel.trySend(command).isSuccess) {
            launchBrowserAuthorization(operation, request)
        }
    }

    fun beginHostedAuthorization() = onMain {
        if (restoring || logoutInFlight || _state.value !is AuthUiState.SignedOut) return@onMain
        // Both pending records must clear before a hosted flow starts; otherwise SECURE_STORAGE is
        // shown and no operation begins.
        if (repository.cancelPendingAuthorization().isFailure ||
            repository.clearWechatPending().isFailure
        ) {
            _state.value = AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
            return@onMain
        }
        val operation = beginOperation()
        validationInFlight = false
        recoveredAuthorizationResultAllowed = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.PreparingAuthorization
        repository.createAuthorizationRequest { result ->
            onMain {
                if (operation != operationId) return@onMain
                // Success shows the web page interactively using the request's URI. Failure
                // reports the mapped reason, with no extra cleanup.
                result.fold(
                    onSuccess = { request ->
                        _state.value = AuthUiState.WaitingForWebPage
                        dispatchWebAuthorization(
                            operation,
                            request,
                            request.toUri().toString(),
                            interactive = true,
                        )
                    },
                    onFailure = { throwable ->
                        _state.value = AuthUiState.SignedOut(throwable.toAuthFailure())
                    },
                )
            }
        }
    }

    fun beginPasswordSignIn(username: String, password: String) = onMain {
        // A blank username or an empty password is silently ignored; the password is passed on
        // untrimmed.
        if (restoring || logoutInFlight || _state.value !is AuthUiState.SignedOut ||
            username.isBlank() || password.isEmpty()
        ) return@onMain
        if (repository.cancelPendingAuthorization().isFailure ||
            repository.clearWechatPending().isFailure
        ) {
            _state.value = AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
            return@onMain
        }
        val operation = beginOperation()
        validationInFlight = false
        recoveredAuthorizationResultAllowed = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.SigningInWithPassword
        repository.signInWithPassword(username, password) { result ->
            onMain {
                if (operation != operationId) return@onMain
                _state.value = result.fold(
                    onSuccess = { session ->
                        session?.let {
                            AuthUiState.SignedIn(
                                it.sessionKey, it.claimPending, it.displayName, it.email,
                            )
                        } ?: AuthUiState.SignedOut()
                    },
                    onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                )
                scheduleValidation()
            }
        }
    }

    /**
     * 请求验证码。成功时记下 tx，并按 elapsedRealtime 下发倒数截止时间 [otpCode]；
     * 失败只回到原因，不更新倒数。
     */
    fun requestOtpCode(channel: OtpChannel, target: String, legalAccepted: Boolean) = onMain {
        if (!legalAccepted || restoring || logoutInFlight ||
            _state.value !is AuthUiState.SignedOut
        ) return@onMain
        val canonicalTarget = canonicalOtpTarget(channel, target)
        val dest = otpDestOrNull(channel, canonicalTarget) ?: return@onMain
        if (repository.cancelPendingAuthorization().isFailure ||
            repository.clearWechatPending().isFailure
        ) {
            _state.value = AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
            return@onMain
        }
        val operation = beginOperation()
        validationInFlight = false
        recoveredAuthorizationResultAllowed = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.SendingOtpCode
        repository.requestOtpSignInCode(dest) { result ->
            onMain {
                if (operation != operationId) return@onMain
                result.fold(
                    onSuccess = { issued ->
                        pendingOtp = PendingOtp(channel, canonicalTarget, issued.tx)
                        _otpCode.value = OtpCodeUi(
                            channel,
                            SystemClock.elapsedRealtime() + issued.cooldownSeconds * 1_000L,
                        )
                        _state.value = AuthUiState.SignedOut()
                    },
                    onFailure = { _state.value = AuthUiState.SignedOut(it.toAuthFailure()) },
                )
            }
        }
    }

    /**
     * 提交手机号或邮箱与验证码换取会话。未持有对应 tx 时不发请求，要求先重新获取验证码；
     * 目标按 [canonicalOtpTarget] 规范化，与 [requestOtpCode] 一致。
     */
    fun beginOtpSignIn(
        channel: OtpChannel,
        target: String,
        code: String,
        legalAccepted: Boolean,
    ) = onMain {
        // The ticket is checked before storage is cleared. Trailing spaces, or letter case in an
        // email target, do not break the match because both sides are canonicalized.
        if (!legalAccepted || restoring || logoutInFlight ||
            _state.value !is AuthUiState.SignedOut ||
            code.isBlank()
        ) return@onMain
        val canonicalTarget = canonicalOtpTarget(channel, target)
        val dest = otpDestOrNull(channel, canonicalTarget) ?: return@onMain
        val ticket = pendingOtp
        if (ticket == null || ticket.channel != channel || ticket.target != canonicalTarget) {
            // 未先申请验证码或目标已变更：不发请求，提示重发
            _state.value = AuthUiState.SignedOut(AuthFailure.OTP_RESEND_NEEDED)
            return@onMain
        }
        if (repository.cancelPendingAuthorization().isFailure ||
            repository.clearWechatPending().isFailure
        ) {
            _state.value = AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE)
            return@onMain
        }
        val operation = beginOperation()
        validationInFlight = false
        recoveredAuthorizationResultAllowed = false
        pendingWebLaunch = null
        mainHandler.removeCallbacks(validationRunnable)
        _state.value = AuthUiState.SigningInWithOtpCode
        repository.signInWithOtp(dest, code, ticket.tx) { result ->
            onMain {
                if (operation != operationId) return@onMain
                // Success consumes the ticket and countdown. A failure keeps the ticket unless the
                // server says it must be resent, so the same code request can be retried.
                result.fold(
                    onSuccess = { session ->
                        pendingOtp = null
                        _otpCode.value = null
                        _state.value = session?.let {
                            AuthUiState.SignedIn(
                                it.sessionKey, it.claimPending, it.displayName, it.email,
                            )
                        } ?: AuthUiState.SignedOut()
                    },
                    onFailure = {
                        val failure = it.toAuthFailure()
                        // 票据已失效 → 清本地票据，下次提交时提示重新获取。
                        if (failure == AuthFailure.OTP_RESEND_NEEDED) pendingOtp = null
                        _state.value = AuthUiState.SignedOut(failure)
                    },
                )
                // Runs after both outcomes; when the result is not SignedIn it only clears the
                // timer.
                scheduleValidation()
            }
        }
    }

    /**
     * Email targets are lowercased with Locale.ROOT so the result does not depend on the device
     * language; phone targets are only trimmed.
     */
    private fun canonicalOtpTarget(channel: OtpChannel, target: String): String = when (channel) {
        OtpChannel.PHONE -> target.trim()
        OtpChannel.EMAIL -> target.trim().lowercase(Locale.ROOT)
    }

    /**
     * Any exception thrown while building the destination becomes null, and the callers then
     * return without changing state.
     */
    private fun otpDestOrNull(channel: OtpChannel, canonical: String): OtpDest? = runCatching {
        when (channel) {
            OtpChannel.PHONE -> OtpDest.Phone(canonical)
            OtpChannel.EMAIL -> OtpDest.Email(canonical)
        }
    }.getOrNull()

    /**
     * WaitingForBrowser is set before the send so that isAuthorizationLaunchCurrent accepts the
     * command when it is collected.
     */
    private fun launchBrowserAuthorization(operation: Long, request: AuthorizationRequest) {
        check(Looper.myLooper() == Looper.getMainLooper())
        pendingWebLaunch = null
        _state.value = AuthUiState.WaitingForBrowser
        val accepted = authorizationIntentChannel.trySend(
            AuthLaunchCommand(operation, AuthorizationLaunch(request)),
        ).isSuccess
        if (!accepted) {
            _state.value = AuthUiState.SignedOut(AuthFailure.BROWSER_UNAVAILABLE)
        }
    }

    fun confirmPartitionSwitch() = onMain {
        // Needs a pending switch in the repository and no logout or switch already running.
        if (logoutInFlight || partitionSwitchInFlight || !repository.hasPendingPartitionSwitch()) {
            return@onMain
        }
        partitionSwitchInFlight = true
        // Cleanup runs off the main thread. The confirm runs back on main, and success restarts
        // the app; failure reopens switching and shows the reason.
        cleanUpThenOnMain {
            repository.confirmPartitionSwitch().fold(
                onSuccess = { AppRestart.restart(app) },
                onFailure = {
                    partitionSwitchInFlight = false
                    _state.value = AuthUiState.SignedOut(it.toAuthFailure())
                },
            )
        }
    }

    fun cancelPartitionSwitch() = onMain {
        repository.discardPartitionSwitch()
        // Emitting a new SignedOut clears any failure reason being shown; other states are left
        // alone.
        if (_state.value is AuthUiState.SignedOut) _state.value = AuthUiState.SignedOut()
    }

    fun claimCurrentPartition() = onMain {
        val signedIn = _state.value as? AuthUiState.SignedIn ?: return@onMain
        // The claimPending flag is cleared only when PartitionRouter reports a successful claim.
        if (PartitionRouter.claim(app, signedIn.sessionKey)) {
            _state.value = signedIn.copy(claimPending = false)
        }
    }

    fun moveToOwnPartition() = onMain {
        if (partitionSwitchInFlight) return@onMain
        val signedIn = _state.value as? AuthUiState.SignedIn ?: return@onMain
        partitionSwitchInFlight = true
        // If switchTo reports failure, the flag is reset so the user can try again; success
        // restarts the app.
        cleanUpThenOnMain {
            if (AccountPartition.switchTo(app, signedIn.sessionKey)) {
                AppRestart.restart(app)
            } else {
                partitionSwitchInFlight = false
            }
        }
    }

    private fun cleanUpThenOnMain(commit: () -> Unit) {
        // A plain new thread runs the cleanup, and the commit is posted back to the main looper.
        Thread {
            PartitionSwitch.cleanUpCurrentPartition(app)
            onMain(commit)
        }.start()
    }

    /**
     * Turns a storage lookup into a three-way check. A failure first resets all auth state as a
     * side effect.
     */
    private fun resolveWechatPending(result: Result<Boolean>): WechatPendingCheck = result.fold(
        onSuccess = { matched ->
            if (matched) WechatPendingCheck.MATCH else WechatPendingCheck.NO_MATCH
        },
        onFailure = { error ->
            failWechatPendingStorage(error)
            WechatPendingCheck.STORAGE_FAILURE
        },
    )

    /**
     * Abandons every flow, including restore, queued items and validation. It then ends in
     * SignedOut with SECURE_STORAGE, or with the reason the session cancel reports.
     */
    private fun failWechatPendingStorage(error: Throwable) {
        check(Looper.myLooper() == Looper.getMainLooper())
        beginOperation()
        restoring = false
        recoveredAuthorizationResultAllowed = false
        pendingWebLaunch = null
        queuedAuthorizationResult = null
        queuedWechatResult = null
        queuedWechatFailure = null
        validationInFlight = false
        mainHandler.removeCallbacks(validationRunnable)
        repository.cancelPendingAuthorization()
        repository.clearWechatPending()
        _state.value = repository.cancelAuthorizationSession(Result.failure(error)).fold(
            onSuccess = { AuthUiState.SignedOut(AuthFailure.SECURE_STORAGE) },
            onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
        )
    }

    private fun revalidateSignedInSession() {
        // Runs only in the foreground, for a settled SignedIn state with no validation, logout or
        // restore running.
        if (foregroundOwners.isEmpty() || validationInFlight ||
            logoutInFlight || restoring
        ) return
        val signedIn = _state.value as? AuthUiState.SignedIn ?: return
        val operation = beginOperation()
        validationInFlight = true
        mainHandler.removeCallbacks(validationRunnable)
        // When the platform session is inactive, the UI shows Restoring during revalidation. That
        // state also blocks the entry points that require SignedOut.
        if (!repository.isPlatformSessionActive()) {
            _state.value = AuthUiState.Restoring
        }
        repository.revalidate { result ->
            onMain {
                if (operation != operationId) return@onMain
                validationInFlight = false
                _state.value = result.fold(
                    onSuccess = { session ->
                        if (session.sessionKey == signedIn.sessionKey) {
                            AuthUiState.SignedIn(
                                session.sessionKey,
                                session.claimPending,
                                session.displayName,
                                session.email,
                            )
                        } else {
                            AuthUiState.SignedOut(AuthFailure.AUTHORIZATION)
                        }
                    },
                    onFailure = { AuthUiState.SignedOut(it.toAuthFailure()) },
                )
                scheduleValidation()
            }
        }
    }

    private fun scheduleValidation() {
        // Removing first keeps at most one timer pending; the delay comes from the repository.
        mainHandler.removeCallbacks(validationRunnable)
        if (foregroundOwners.isEmpty() || _state.value !is AuthUiState.SignedIn ||
            validationInFlight || logoutInFlight || restoring
        ) return
        mainHandler.postDelayed(validationRunnable, repository.nextValidationDelayMillis())
    }

    /**
     * Pre-increment, so the caller gets the new current id.
     */
    private fun beginOperation(): Long = ++operationId

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs synchronously before returning; from other threads it
        // is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * Only AuthFlowException carries a specific reason; every other error maps to AUTHORIZATION.
     */
    private fun Throwable.toAuthFailure(): AuthFailure =
        (this as? AuthFlowException)?.failure ?: AuthFailure.AUTHORIZATION

    /**
     * Records which request and URI a web launch uses and whether it shows an interactive page, so
     * later callbacks can be checked against it.
     */
    private data class PendingWebLaunch(
        val operationId: Long,
        val request: AuthorizationRequest,
        val authorizationUri: String,
        val interactive: Boolean,
    )

    /**
     * Holds everything needed to replay a browser result after restore, including the id it was
     * launched under.
     */
    private data class QueuedAuthorizationResult(
        val operationId: Long,
        val expectedState: String,
        val source: AuthorizationResultSource,
        val data: Intent,
    )

    private data class QueuedWechatResult(val code: String, val state: String)

    /**
     * 验证码票据绑定在发码的渠道与目标上；目标不一致时不可用于登录。
     */
    private data class PendingOtp(
        val channel: OtpChannel,
        val target: String,
        val tx: String,
    )

    companion object {
        /**
         * Long.MAX_VALUE shr 1 is 2^62 − 1, so the seed lies in [1, 2^62 − 1] and leaves at least
         * about 2^62 increments before overflow.
         */
        private const val OPERATION_ID_SEED_MASK = Long.MAX_VALUE shr 1
        private const val TOKEN_FETCH_TIMEOUT_MS = 15_000L

        @Volatile
        private var instance: AuthCoordinator? = null

        /**
         * Double-checked locking creates the instance at most once, even when several threads call
         * get at the same time.
         */
        fun get(application: Application): AuthCoordinator =
            instance ?: synchronized(this) {
                instance ?: AuthCoordinator(application).also { instance = it }
            }

        /**
         * Returns the instance only if get has already created it; it never creates one.
         */
        val ifCreated: AuthCoordinator? get() = instance

        /**
         * The random start means ids from an earlier process are unlikely to match this process's
         * current id.
         */
        private fun operationIdSeed(): Long =
            (SecureRandom().nextLong() and OPERATION_ID_SEED_MASK).coerceAtLeast(1L)
    }
}
