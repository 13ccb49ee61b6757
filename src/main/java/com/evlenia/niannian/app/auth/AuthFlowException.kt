/*
 * Exception carrying an AuthFailure, using the enum name as its message.
 */
package com.evlenia.niannian.app.auth

internal class AuthFlowException(
    val failure: AuthFailure,
    cause: Throwable? = null,
) : Exception(failure.name, cause)
