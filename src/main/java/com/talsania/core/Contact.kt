/*
 * Mutable record of a contact: id, name, phone and an optional note.
 */
package com.talsania.core

data class Contact (
    var id: kotlin.String, 
    var name: kotlin.String, 
    var phone: kotlin.String, 
    var note: kotlin.String?
) {
    companion object
}
