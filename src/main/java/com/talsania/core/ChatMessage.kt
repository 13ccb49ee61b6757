/*
 * Mutable record of one chat message: role, content, creation time, optional assistant kind,
 * knowledge-base sources and attachments.
 */
package com.talsania.core

data class ChatMessage (
    var role: String, 
    var content: String, 
    var createdAt: Long, 
    var assistant: AssistantKind?, 
    var kbSources: List<KbSource>, 
    var attachments: List<Attachment>
) {
    companion object
}
