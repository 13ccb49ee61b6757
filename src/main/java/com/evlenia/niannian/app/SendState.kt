package com.evlenia.niannian.app

/**
 * File-private, so only code in SendState.kt can reference these four states.
 */
private enum class SendState {
    Empty,
    Ready,
    Voice,
    Stop
}
