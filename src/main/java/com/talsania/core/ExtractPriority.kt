/*
 * The two values an ExtractRequest's priority field can take.
 */
package com.talsania.core

enum class ExtractPriority {
    HIGH,
    LOW;

    companion object
}
