package com.evlenia.niannian.app.auth

/** One sent-code transaction and its client cooldown in seconds. */
data class OtpCodeIssued(val tx: String, val cooldownSeconds: Int)
