/*
 * Two-value tier enum; the empty companion lets extensions target DeviceTier.Companion.
 */
package com.talsania.core

enum class DeviceTier {
    HIGH,
    LOW;

    companion object
}
