/*
 * Runs the shared authorization web activity with interactive set to false.
 */
package com.evlenia.niannian.app.auth.web

internal class WechatAuthorizationWebActivity : AuthorizationWebActivityBase() {
    override val interactive: Boolean = false
}
