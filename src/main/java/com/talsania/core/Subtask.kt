/*
 * Mutable item record with a Long id, a title and a done flag.
 */
package com.talsania.core

public data class Subtask(
    public var id: Long,
    public var title: String,
    public var done: Boolean
) {
    public companion object
}
