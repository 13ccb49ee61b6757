/*
 * Immutable session record for the UI, where lastMessage defaults to null when it is not given.
 */
package com.evlenia.niannian.app

import com.talsania.core.AssistantKind

data class UiSession(
    val id: String,
    val title: String,
    val createdAt: Long,
    val assistant: AssistantKind,
    val lastMessage: String? = null,
)
