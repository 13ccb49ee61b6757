/*
 * Pairs a payload with the id of the auth operation it belongs to.
 */
package com.evlenia.niannian.app.auth

internal data class AuthLaunchCommand<T>(
    val operationId: Long,
    val payload: T,
)
