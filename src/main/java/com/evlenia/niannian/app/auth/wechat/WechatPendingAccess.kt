/*
 * Answers questions about the stored pending WeChat transaction through the injected loader. Each
 * answer is a Result, and any storage error becomes an AuthFlowException.
 */
package com.evlenia.niannian.app.auth.wechat

import com.evlenia.niannian.app.auth.AuthFailure
import com.evlenia.niannian.app.auth.AuthFlowException

class WechatPendingAccess(private val load: () -> WechatPendingTransaction?) {
    fun hasUsable(): Result<Boolean> = secureStorageResult {
        load() != null
    }

    fun matches(state: String?): Result<Boolean> = secureStorageResult {
        // A null or blank state is never a match, and in that case the loader is not called.
        if (state.isNullOrBlank()) {
            false
        } else {
            val stored = load()
            stored != null && WechatAuthorizationUri.constantTimeEquals(state, stored.wechatState)
        }
    }

    /**
     * AuthFlowException passes through unchanged. Any other thrown error is wrapped as
     * SECURE_STORAGE, so callers see one failure kind for loader problems.
     */
    private fun <T> secureStorageResult(block: () -> T): Result<T> = runCatching(block).recoverCatching { error ->
        throw if (error is AuthFlowException) error else AuthFlowException(AuthFailure.SECURE_STORAGE, error)
    }
}
