package com.evlenia.niannian.app

/**
 * File-private, so only code in SessionDragValue.kt can use Closed or Open.
 */
private enum class SessionDragValue {
    Closed,
    Open
}
