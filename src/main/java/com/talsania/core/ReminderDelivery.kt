package com.talsania.core

/**
 * A reminder delivery event handed to the host (UniFFI Record
 * `ReminderDelivery`).
 */
data class ReminderDelivery(
    var reminderId: Long,
    var taskId: String?,
    /** The stored task title. */
    var title: String,
    var spokenText: String?,
    var purpose: String,
    var originSessionId: String?,
    var allowOnlineTts: Boolean,
    /** The SMS descriptor for this delivery, or `null` when none applies. */
    var sms: SmsDelivery?,
) {
    /**
     * Empty companion object lets extension functions be declared on ReminderDelivery.Companion.
     */
    companion object
}
