/*
 * Whether an authorization result arrived as a completion or a cancellation.
 */
package com.evlenia.niannian.app.auth

enum class AuthorizationResultSource {
    COMPLETE,
    CANCEL,
}
