/*
 * Turns a Contact into bytes and back by handing three String fields and a nullable note in turn
 * to their converters, with read, write and allocationSize keeping the same id, name, phone, note
 * order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeContact: FfiConverterRustBuffer<Contact> {
    override fun read(buf: ByteBuffer): Contact {
        return Contact(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: Contact) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.phone) +
            FfiConverterOptionalString.allocationSize(value.note)
    )

    /**
     * This write order defines the byte layout that read relies on, so any reordering must be
     * mirrored in read and allocationSize.
     */
    override fun write(value: Contact, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterString.write(value.phone, buf)
        FfiConverterOptionalString.write(value.note, buf)
    }
}
