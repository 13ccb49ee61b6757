/*
 * Clears the pending WeChat transaction through EncryptedAuthStorage when it is invoked as a
 * function.
 */
package com.evlenia.niannian.app.auth

internal class InvalidateClearWechatPendingAction(
    private val receiver: EncryptedAuthStorage,
) : () -> Unit {
    override fun invoke() {
        receiver.clearWechatPending()
    }
}
