/*
 * Names the failure kinds that FailView pairs with a retry flag.
 */
package com.evlenia.niannian.app.agent

enum class FailNote {
    INTERRUPTED,
    CONTENT_OUTPUT,
    CONTENT_INPUT,
    CONTENT,
    CREDITS,
    RATE_LIMITED,
    TIMEOUT,
    AUTH,
    UPSTREAM,
    MESSAGE,
}
