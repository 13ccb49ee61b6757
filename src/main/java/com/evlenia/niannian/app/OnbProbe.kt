/*
 * Holds device readings: RAM, arm64 and CPU feature flags, and free disk.
 */
package com.evlenia.niannian.app

data class OnbProbe(
    val ramMb: Long,
    val arm64: Boolean,
    val dotprod: Boolean,
    val fp16: Boolean,
    val i8mm: Boolean,
    val freeDiskMb: Long,
)
