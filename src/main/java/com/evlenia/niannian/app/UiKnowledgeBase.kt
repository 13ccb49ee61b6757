/*
 * Immutable value holding a knowledge base's id, name, scene, creation time and privacy flag.
 */
package com.evlenia.niannian.app

data class UiKnowledgeBase(val id: Long, val name: String, val scene: String, val createdAt: Long,
                           val isPrivate: Boolean)
