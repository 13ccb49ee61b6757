/*
 * Checks and consumes the stored OIDC pending authorization through injected load and clear
 * functions. Any storage failure becomes an AuthFlowException with SECURE_STORAGE, unless it
 * already is an AuthFlowException.
 */
package com.evlenia.niannian.app.auth

class OidcPendingAccess(
    private val lock: Any,
    private val load: () -> OidcPendingAuthorization?,
    private val clear: () -> Unit,
) {
    fun matches(
        operationId: Long,
        expectedState: String,
    ): Result<Boolean> = secureStorageResult {
        load()?.matches(operationId, expectedState) == true
    }

    fun consume(
        operationId: Long,
        expectedState: String,
    ): Result<Boolean> = secureStorageResult {
        // Holding the lock across load, match and clear keeps another caller on the same lock from
        // loading between this check and the clear.
        synchronized(lock) {
            val pending = load() ?: return@synchronized false
            if (pending.matches(operationId, expectedState)) {
                clear()
                true
            } else {
                false
            }
        }
    }

    private inline fun <T> secureStorageResult(block: () -> T): Result<T> =
        runCatching(block).recoverCatching { error ->
            throw (error as? AuthFlowException)
                ?: AuthFlowException(AuthFailure.SECURE_STORAGE, error)
        }
}
