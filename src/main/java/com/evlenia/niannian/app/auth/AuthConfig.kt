/*
 * Builds the OAuth/OpenID Connect authorization-code request and checks requests, discovery
 * results and redirects against one set of endpoints that all derive from a single host.
 * newAuthorizationRequest accepts only a discovered configuration that matches those endpoints. It
 * then asks for four fixed scopes, forces a fresh login, and confirms that PKCE S256, state and
 * nonce are present. isExpectedRequest re-checks any request. withWechatProviderHint rebuilds an
 * already verified request with a provider_hint parameter, and isExpectedAuthorizationRedirect
 * screens incoming redirect URIs.
 */
package com.evlenia.niannian.app.auth

import android.net.Uri
import com.evlenia.niannian.app.auth.wechat.ValidatedWechatAuthorization
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

/**
 * 登录相关服务的主机（host 或 host:port）。系统属性 `niannian.auth.host` 把它们一并指向本机的
 * 替身服务（见 README）；未设置时用各处写定的主机。
 */
internal fun authHost(default: String): String =
    System.getProperty("niannian.auth.host")?.takeIf { it.isNotBlank() } ?: default

object AuthConfig {
    const val ORGANIZATION = "organization_main"
    const val APPLICATION = "application_android"
    /**
     * Read once, when AuthConfig is first touched, and every endpoint string below is built from
     * it. The system property therefore has to be set before that first access, and a blank value
     * falls back to the default.
     */
    val HOST = authHost("iam.service.example")
    val LOGIN_ENDPOINT = "https://$HOST/api/login"
    val AUTHORIZATION_ENDPOINT = "https://$HOST/login/oauth/authorize"
    val TOKEN_ENDPOINT = "https://$HOST/api/login/oauth/access_token"
    val USERINFO_ENDPOINT = "https://$HOST/api/userinfo"
    val ISSUER = "https://$HOST"
    val JWKS_URI = "https://$HOST/.well-known/jwks"
    val END_SESSION_ENDPOINT = "https://$HOST/api/logout"
    val TERMS_URI = "https://$HOST/legal/terms.html"
    val REDIRECT_URI: String = "https://$HOST/oauth/callback/android"
    val clientId: String
        get() = "YOUR_CLIENT_ID"
    val issuerUri: Uri = Uri.parse(ISSUER)
    val redirectUri: Uri = Uri.parse(REDIRECT_URI)
    val LOGOUT_REDIRECT_URI: String = "https://$HOST/oauth/logout/android"
    val logoutRedirectUri: Uri = Uri.parse(LOGOUT_REDIRECT_URI)

    /**
     * Throws IllegalStateException instead of returning a weaker request. The checks after build
     * confirm that the builder generated state, nonce and an S256 code verifier.
     */
    fun newAuthorizationRequest(
        configuration: AuthorizationServiceConfiguration,
    ): AuthorizationRequest {
        // A configuration without a discovery document fails here, so one assembled by hand from
        // endpoints is rejected.
        check(isExpectedConfiguration(configuration))
        val request = AuthorizationRequest.Builder(
            configuration,
            clientId,
            ResponseTypeValues.CODE,
            redirectUri,
        )
            .setScopes(
                AuthorizationRequest.Scope.OPENID,
                AuthorizationRequest.Scope.PROFILE,
                AuthorizationRequest.Scope.EMAIL,
                AuthorizationRequest.Scope.OFFLINE_ACCESS,
            )
            .setPrompt("login")
            .build()
        check(request.codeVerifierChallengeMethod == "S256")
        check(!request.state.isNullOrBlank())
        check(!request.nonce.isNullOrBlank())
        return request
    }

    /**
     * Compares exact string forms, so a trailing slash or an extra port makes it false. A missing
     * end-session or userinfo endpoint gives null, which never equals the expected string.
     */
    fun isExpectedConfiguration(configuration: AuthorizationServiceConfiguration): Boolean {
        val discovery = configuration.discoveryDoc ?: return false
        return discovery.issuer == ISSUER &&
            configuration.authorizationEndpoint.toString() == AUTHORIZATION_ENDPOINT &&
            configuration.tokenEndpoint.toString() == TOKEN_ENDPOINT &&
            configuration.endSessionEndpoint?.toString() == END_SESSION_ENDPOINT &&
            discovery.userinfoEndpoint?.toString() == USERINFO_ENDPOINT &&
            discovery.jwksUri.toString() == JWKS_URI
    }

    /**
     * Compares components rather than the whole string, so query parameters such as code and state
     * pass. Port matters too: redirectUri has no explicit port (-1), so a redirect to host:443
     * fails even though it is the same HTTPS port. Any user info or fragment also fails.
     */
    fun isExpectedAuthorizationRedirect(uri: Uri): Boolean =
        uri.scheme == redirectUri.scheme &&
            uri.host == redirectUri.host &&
            uri.port == redirectUri.port &&
            uri.encodedPath == redirectUri.encodedPath &&
            uri.userInfo == null &&
            uri.fragment == null

    /**
     * The scope set must equal exactly these four. Extra parameters must be empty or the single
     * accepted provider_hint, so both plain requests and WeChat-hinted ones pass.
     */
    fun isExpectedRequest(request: AuthorizationRequest): Boolean =
        isExpectedConfiguration(request.configuration) &&
            request.clientId == clientId &&
            request.responseType == ResponseTypeValues.CODE &&
            request.redirectUri == redirectUri &&
            request.prompt == "login" &&
            request.codeVerifierChallengeMethod == "S256" &&
            !request.codeVerifier.isNullOrBlank() &&
            !request.state.isNullOrBlank() &&
            !request.nonce.isNullOrBlank() &&
            isExpectedAdditionalParameters(request.additionalParameters) &&
            request.scopeSet.orEmpty() == setOf(
                AuthorizationRequest.Scope.OPENID,
                AuthorizationRequest.Scope.PROFILE,
                AuthorizationRequest.Scope.EMAIL,
                AuthorizationRequest.Scope.OFFLINE_ACCESS,
            )

    /**
     * Copies state, nonce and the PKCE verifier/challenge unchanged, so later state matching and
     * the token exchange still line up with the original request. The original must carry no
     * additional parameters. If authorization.providerHint is not the one value
     * isExpectedAdditionalParameters accepts, the final check throws.
     */
    internal fun withWechatProviderHint(
        original: AuthorizationRequest,
        authorization: ValidatedWechatAuthorization,
    ): AuthorizationRequest {
        check(isExpectedRequest(original) && original.additionalParameters.isEmpty())
        val request = AuthorizationRequest.Builder(
            original.configuration,
            original.clientId,
            original.responseType,
            original.redirectUri,
        )
            .setScope(original.scope)
            .setState(original.state)
            .setNonce(original.nonce)
            .setPrompt(requireNotNull(original.prompt))
            .setCodeVerifier(
                original.codeVerifier,
                original.codeVerifierChallenge,
                original.codeVerifierChallengeMethod,
            )
            .setAdditionalParameters(
                mapOf("provider_hint" to authorization.providerHint),
            )
            .build()
        check(isExpectedRequest(request))
        return request
    }

    /**
     * Empty passes; otherwise provider_hint must be the only key and hold that exact value.
     */
    private fun isExpectedAdditionalParameters(parameters: Map<String, String>): Boolean =
        parameters.isEmpty() ||
            (
                parameters.keys == setOf("provider_hint") &&
                    parameters["provider_hint"] ==
                    "provider_wechat_native"
                )
}
