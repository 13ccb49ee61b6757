package com.evlenia.niannian.app.auth

import android.util.Log
import com.talsania.core.TokenProvider

internal class AuthTokenProvider(
    private val coordinator: AuthCoordinator,
) : TokenProvider {
    /**
     * Returns null instead of throwing, so any failure reaches the caller as no token.
     */
    override fun freshAccessToken(): String? = try {
        coordinator.freshAccessTokenBlocking()
    } catch (error: Throwable) {
        // Callback boundary: even a catastrophic coordinator/JNI panic must not
        // drop the FFI thread and abort Rust.
        Log.e("AuthTokenProvider", "FFI 回调 freshAccessToken 异常已拦截（防 Rust panic 闪退）", error)
        null
    }
}
