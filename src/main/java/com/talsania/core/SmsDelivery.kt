/*
 * Mutable record pairing a person's name and phone with a message body.
 */
package com.talsania.core

public data class SmsDelivery(
    public var personName: String,
    public var phone: String,
    public var body: String
) {
    public companion object
}
