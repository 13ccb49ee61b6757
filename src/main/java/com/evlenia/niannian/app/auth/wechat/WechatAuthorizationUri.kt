/*
 * Checks that an authorization request URI targets one fixed HTTPS authorize endpoint and carries
 * exactly the expected OIDC and PKCE parameters. It also provides the strict query parser and byte
 * comparison that the web navigation decider uses. validate fails by throwing, from require or the
 * URI constructor, rather than by returning a flag.
 */
package com.evlenia.niannian.app.auth.wechat

import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

internal object WechatAuthorizationUri {
    fun validate(uriString: String, expected: ExpectedWechatOidcRequest): ValidatedWechatAuthorization {
        require(uriString.length in 64..8192)
        val uri = URI(uriString)
        require(uri.scheme == "https")
        require(uri.host == "iam.auth.example" && uri.port == -1)
        require(uri.rawUserInfo == null && uri.rawFragment == null)
        require(uri.rawPath == "/login/oauth/authorize")
        val query = parseUniqueQuery(uri.rawQuery)
        require(query.keys.containsAll(REQUIRED_FIELDS))
        require(query.keys == REQUIRED_FIELDS)
        require(query.getValue("client_id") == expected.clientId)
        require(query.getValue("response_type") == "code")
        require(query.getValue("redirect_uri") == expected.redirectUri)
        require(query.getValue("scope") == expected.scope)
        // State, nonce and code challenge go through the constant-time comparison; the other
        // fields use plain equality.
        require(constantTimeEquals(query.getValue("state"), expected.state))
        require(constantTimeEquals(query.getValue("nonce"), expected.nonce))
        require(query.getValue("prompt") == "login")
        require(constantTimeEquals(query.getValue("code_challenge"), expected.codeChallenge))
        require(query.getValue("code_challenge_method") == "S256")
        val providerHint = query.getValue("provider_hint")
        require(providerHint == EXPECTED_PROVIDER)
        return ValidatedWechatAuthorization(providerHint)
    }

    /**
     * MessageDigest.isEqual compares the UTF-8 bytes without stopping at the first difference;
     * unequal lengths give false.
     */
    internal fun constantTimeEquals(left: String, right: String): Boolean = MessageDigest.isEqual(
        left.toByteArray(StandardCharsets.UTF_8),
        right.toByteArray(StandardCharsets.UTF_8),
    )

    // Rejects empty pairs, missing keys and duplicate keys.
    internal fun parseUniqueQuery(rawQuery: String?): Map<String, String> {
        require(!rawQuery.isNullOrEmpty() && rawQuery.length <= 8192)
        return buildMap {
            // Splitting on '&' turns a doubled or trailing ampersand into an empty part, which is
            // rejected.
            rawQuery.split('&').forEach { part ->
                require(part.isNotEmpty())
                val delimiter = part.indexOf('=')
                require(delimiter > 0)
                val key = decode(part.substring(0, delimiter))
                // Only the first '=' splits, so a=b=c gives key a and value b=c; an empty value is
                // allowed.
                val value = decode(part.substring(delimiter + 1))
                // The duplicate check runs on decoded keys, so state and st%61te collide.
                require(key.isNotEmpty() && !containsKey(key))
                put(key, value)
            }
        }
    }

    // Decoded values must not carry NUL or line breaks.
    private fun decode(value: String): String {
        // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
        // percent escape.
        val decoded = URLDecoder.decode(value, StandardCharsets.UTF_8.name())
        require(decoded.none { it == '\u0000' || it == '\r' || it == '\n' })
        return decoded
    }

    private val REQUIRED_FIELDS = setOf(
        "client_id",
        "response_type",
        "redirect_uri",
        "scope",
        "state",
        "nonce",
        "prompt",
        "code_challenge",
        "code_challenge_method",
        "provider_hint",
    )
    private const val EXPECTED_PROVIDER = "provider_wechat_native"
}
