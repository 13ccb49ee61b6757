/*
 * Exposes OidcAuthRepository.loadUsableWechatPending as a no-argument function that yields the
 * pending WeChat transaction or null.
 */
package com.evlenia.niannian.app.auth

import com.evlenia.niannian.app.auth.wechat.WechatPendingTransaction

internal class LoadWechatPendingAction(
    private val receiver: OidcAuthRepository,
) : () -> WechatPendingTransaction? {
    override fun invoke(): WechatPendingTransaction? = receiver.loadUsableWechatPending()
}
