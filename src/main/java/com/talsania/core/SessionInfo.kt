/*
 * Mutable data record of one session, compared and copied by all five fields; lastMessage is
 * nullable.
 */
package com.talsania.core

public data class SessionInfo(
    public var id: String,
    public var title: String,
    public var createdAt: Long,
    public var assistant: AssistantKind,
    public var lastMessage: String?
) {
    public companion object
}
