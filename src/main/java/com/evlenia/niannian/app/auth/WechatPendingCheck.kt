/*
 * Result of a pending WeChat check: match, no match, or storage failure.
 */
package com.evlenia.niannian.app.auth

internal enum class WechatPendingCheck {
    MATCH,
    NO_MATCH,
    STORAGE_FAILURE,
}
