/*
 * Exposes OidcAuthRepository.loadUsableOidcPending as a no-argument function returning a nullable
 * authorization.
 */
package com.evlenia.niannian.app.auth

internal class LoadOidcPendingAction(
    private val receiver: OidcAuthRepository,
) : () -> OidcPendingAuthorization? {
    override fun invoke(): OidcPendingAuthorization? = receiver.loadUsableOidcPending()
}
