/*
 * Wraps platform callback bodies so that any Throwable is logged instead of propagating across the
 * FFI boundary.
 */
package com.evlenia.niannian.platform

import android.util.Log

/**
 * 平台回调的异常拦截：FFI 回调里抛出的异常在 Kotlin 侧捕获并记录，
 * 不让它穿过 FFI 边界引发 Rust panic 导致闪退。
 */
inline fun ffiGuard(tag: String, method: String, block: () -> Unit) {
    try {
        block()
    } catch (t: Throwable) {
        Log.e(tag, "FFI 回调 $method 异常已拦截（防 Rust panic 闪退）", t)
    }
}

/**
 * The same guard for callbacks that return a value, giving back fallback when the block throws.
 */
inline fun <T> ffiGuardOr(tag: String, method: String, fallback: T, block: () -> T): T {
    return try {
        block()
    } catch (t: Throwable) {
        Log.e(tag, "FFI 回调 $method 异常已拦截（防 Rust panic 闪退）", t)
        fallback
    }
}
