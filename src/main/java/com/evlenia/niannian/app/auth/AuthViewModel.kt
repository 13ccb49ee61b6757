/*
 * Gives the UI a thin AndroidViewModel over the AuthCoordinator obtained for the application. Each
 * property re-exposes a coordinator stream: the auth state, the OTP code, and three flows of
 * launch commands. Each method forwards straight to the coordinator with its arguments unchanged.
 * The launch commands can be checked with the matching is...Current call, and failures are
 * reported back through the operation-numbered methods. The only state kept here is a private
 * owner token used when reporting foreground changes and when the view model is cleared.
 */
package com.evlenia.niannian.app.auth

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import org.json.JSONException

internal class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val coordinator = AuthCoordinator.get(application)
    /**
     * An identity token unique to this instance. Passing the same object to setForeground and
     * detach ties both calls to this view model.
     */
    private val foregroundOwner = Any()

    /**
     * Read straight from the coordinator, so any other holder of that coordinator sees the same
     * state.
     */
    val state: StateFlow<AuthUiState> = coordinator.state

    val otpCode: StateFlow<OtpCodeUi?> = coordinator.otpCode

    val authorizationIntents: Flow<AuthLaunchCommand<AuthorizationLaunch>> =
        coordinator.authorizationIntents

    val wechatSdkRequests: Flow<AuthLaunchCommand<WechatSdkRequest>> =
        coordinator.wechatSdkRequests

    val webAuthorizationRequests: Flow<AuthLaunchCommand<WebAuthorizationLaunch>> =
        coordinator.webAuthorizationRequests

    fun setForeground(active: Boolean) {
        coordinator.setForeground(foregroundOwner, active)
    }

    fun beginWechatAuthorization(legalAccepted: Boolean) {
        coordinator.beginWechatAuthorization(legalAccepted)
    }

    fun beginPasswordSignIn(username: String, password: String) {
        coordinator.beginPasswordSignIn(username, password)
    }

    fun requestOtpCode(channel: OtpChannel, target: String, legalAccepted: Boolean) {
        coordinator.requestOtpCode(channel, target, legalAccepted)
    }

    fun beginOtpSignIn(channel: OtpChannel, target: String, code: String, legalAccepted: Boolean) {
        coordinator.beginOtpSignIn(channel, target, code, legalAccepted)
    }

    fun beginHostedAuthorization() {
        coordinator.beginHostedAuthorization()
    }

    fun wechatLaunchFailed(operation: Long, failure: AuthFailure) {
        coordinator.wechatLaunchFailed(operation, failure)
    }

    fun confirmPartitionSwitch() {
        coordinator.confirmPartitionSwitch()
    }

    fun cancelPartitionSwitch() {
        coordinator.cancelPartitionSwitch()
    }

    fun claimCurrentPartition() {
        coordinator.claimCurrentPartition()
    }

    fun moveToOwnPartition() {
        coordinator.moveToOwnPartition()
    }

    fun cancelActiveAuthorization() {
        coordinator.cancelActiveAuthorization()
    }

    fun isAuthorizationLaunchCurrent(command: AuthLaunchCommand<AuthorizationLaunch>): Boolean =
        coordinator.isAuthorizationLaunchCurrent(command)

    /**
     * Kotlin does not check exceptions, so this declares for Java callers that the coordinator's
     * launch may throw JSONException.
     */
    @Throws(JSONException::class)
    fun launchAuthorization(command: AuthLaunchCommand<AuthorizationLaunch>): Boolean =
        coordinator.launchAuthorization(command)

    fun isWechatLaunchCurrent(command: AuthLaunchCommand<WechatSdkRequest>): Boolean =
        coordinator.isWechatLaunchCurrent(command)

    fun isWebAuthorizationLaunchCurrent(command: AuthLaunchCommand<WebAuthorizationLaunch>): Boolean =
        coordinator.isWebAuthorizationLaunchCurrent(command)

    fun fallbackWebAuthorization(operation: Long) {
        coordinator.fallbackWebAuthorization(operation)
    }

    fun authorizationLaunchFailed(operation: Long) {
        coordinator.authorizationLaunchFailed(operation)
    }

    /**
     * notifyProvider defaults to true, so callers that omit it keep the coordinator's full
     * sign-out behaviour.
     */
    fun signOut(onLocalSignedOut: () -> Unit, notifyProvider: Boolean = true) {
        coordinator.signOut(onLocalSignedOut, notifyProvider)
    }

    /**
     * Detaches this instance's owner token when the view model is cleared.
     */
    override fun onCleared() {
        coordinator.detach(foregroundOwner)
    }
}
