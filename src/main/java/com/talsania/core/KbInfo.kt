/*
 * Mutable knowledge base value carrying name, scene, embedModel and dim, a privacy flag and
 * creation and update times.
 */
package com.talsania.core

/**
 * 知识库值对象。
 */
data class KbInfo(
    var id: Long,
    var name: String,
    var scene: String,
    var embedModel: String,
    var dim: Long,
    var isPrivate: Boolean,
    var createdAt: Long,
    var updatedAt: Long,
) {
    companion object
}
