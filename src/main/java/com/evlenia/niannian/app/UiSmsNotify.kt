/*
 * Immutable SMS notice record in which sentAt and lastError are nullable and have no defaults.
 */
package com.evlenia.niannian.app

data class UiSmsNotify(
    val personId: String,
    val name: String,
    val phone: String,
    val body: String,
    val sentAt: Long?,
    val lastError: String?,
)
