/*
 * Hosts the shared authorization web activity with interactive set to true.
 */
package com.evlenia.niannian.app.auth.web

internal class HostedAuthorizationWebActivity : AuthorizationWebActivityBase() {
    override val interactive: Boolean = true
}
