/*
 * Accepts an end-session URI only if it uses HTTPS on the expected endpoint's host
 * (case-insensitive), port and raw path. It must have no user info or fragment, contain
 * id_token_hint in its query, and be at most 8,192 characters; otherwise null.
 */
package com.evlenia.niannian.app.auth

import java.net.URI

object EndSessionUri {
    fun validated(uri: String, expectedEndpoint: String): String? {
        if (uri.isEmpty() || uri.length > MAX_LENGTH) return null
        // A syntax error in either URI yields null. Ports compare as URI.port, so an explicit :443
        // and an omitted port (-1) differ.
        return runCatching {
            val candidate = URI(uri)
            val expected = URI(expectedEndpoint)
            val sameOrigin =
                candidate.scheme == "https" &&
                    candidate.host != null &&
                    candidate.host.equals(expected.host, ignoreCase = true) &&
                    candidate.port == expected.port
            val validPath = candidate.rawPath == expected.rawPath
            val credentialFree =
                candidate.rawUserInfo == null && candidate.rawFragment == null
            val requiredIdentityHint = candidate.rawQuery?.contains("id_token_hint=") == true
            if (!sameOrigin || !validPath || !credentialFree || !requiredIdentityHint) return null
            uri
        }.getOrNull()
    }

    private const val MAX_LENGTH = 8_192
}
