/*
 * Adapts EncryptedAuthStorage.clearOidcPending into a no-argument function value for callers.
 */
package com.evlenia.niannian.app.auth

internal class ClearOidcPendingAction(
    private val receiver: EncryptedAuthStorage,
) : () -> Unit {
    override fun invoke() {
        receiver.clearOidcPending()
    }
}
