/*
 * Outcome of otpSend: Sent carries a flowId and cooldownSecs, while the other three cases carry no
 * data.
 */
package com.talsania.core

sealed class AuthOtpSendResult {
    data class Sent(
        val flowId: String,
        val cooldownSecs: Long,
    ) : AuthOtpSendResult() {
        companion object
    }

    object InvalidTarget : AuthOtpSendResult()

    object RateLimited : AuthOtpSendResult()

    object Unavailable : AuthOtpSendResult()

    companion object
}
