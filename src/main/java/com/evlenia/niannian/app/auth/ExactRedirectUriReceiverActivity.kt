/*
 * Receives the authorization redirect and passes it to AppAuth's response handling only when the
 * URI matches the expected redirect and the repository accepts it, then finishes itself.
 */
package com.evlenia.niannian.app.auth

import android.app.Activity
import android.os.Bundle
import net.openid.appauth.AuthorizationManagementActivity

class ExactRedirectUriReceiverActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        // Any exception thrown during these checks counts as a rejection.
        val accepted = runCatching {
            uri != null &&
                AuthorizationResultBinding.matchesAuthorizationRedirect(uri) &&
                OidcAuthRepository.acceptsRedirect(applicationContext, uri)
        }.getOrDefault(false)
        if (accepted) {
            startActivity(
                AuthorizationManagementActivity.createResponseHandlingIntent(this, uri),
            )
        }
        finish()
    }
}
