/*
 * Declares the two swipe stops of a session row, module-internal.
 */
package com.evlenia.niannian.app

/** 会话行左滑的两个停点：收起、露出删除键。 */
internal enum class SessionDragValue {
    Closed,
    Open
}
