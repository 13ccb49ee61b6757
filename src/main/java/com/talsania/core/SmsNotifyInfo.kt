/*
 * Per-person SMS notification record; sentAt and lastError are nullable, so either can be left
 * unset.
 */
package com.talsania.core

public data class SmsNotifyInfo(
    public var personId: String,
    public var name: String,
    public var phone: String,
    public var body: String,
    public var sentAt: Long?,
    public var lastError: String?
) {
    public companion object
}
