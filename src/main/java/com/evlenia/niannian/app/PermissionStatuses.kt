/*
 * Keeps one granted-or-not flag for each permission the app checks.
 */
package com.evlenia.niannian.app

private data class PermissionStatuses(
    val mic: Boolean,
    val notifications: Boolean,
    val calendar: Boolean,
    val location: Boolean,
    val exactAlarm: Boolean,
    val sms: Boolean,
)
