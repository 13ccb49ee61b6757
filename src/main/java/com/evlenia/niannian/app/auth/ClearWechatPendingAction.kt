/*
 * Wraps EncryptedAuthStorage.clearWechatPending as a no-argument function value that callers can
 * invoke.
 */
package com.evlenia.niannian.app.auth

internal class ClearWechatPendingAction(
    private val receiver: EncryptedAuthStorage,
) : () -> Unit {
    override fun invoke() {
        receiver.clearWechatPending()
    }
}
