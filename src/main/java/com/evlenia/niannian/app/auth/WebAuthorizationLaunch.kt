/*
 * Holds an authorization URI, its expected state, and an interactive flag.
 */
package com.evlenia.niannian.app.auth

internal data class WebAuthorizationLaunch(
    val authorizationUri: String,
    val expectedState: String,
    val interactive: Boolean,
)
