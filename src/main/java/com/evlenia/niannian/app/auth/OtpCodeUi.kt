/*
 * Pairs an OTP channel with the elapsed-time instant when its cooldown ends.
 */
package com.evlenia.niannian.app.auth

data class OtpCodeUi(
    val channel: OtpChannel,
    val cooldownEndElapsedMs: Long,
)
