/*
 * Serializes an SmsNotifyInfo into a ByteBuffer and back as four strings, then an optional Long
 * sentAt and an optional string lastError. Nothing in the bytes names a field, so read,
 * allocationSize and write must all walk the fields in one fixed order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeSmsNotifyInfo: FfiConverterRustBuffer<SmsNotifyInfo> {
    override fun read(buf: ByteBuffer): SmsNotifyInfo {
        // Each read advances the buffer position. Swapping two reads here would shift every later
        // field onto the wrong bytes.
        return SmsNotifyInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: SmsNotifyInfo) = (
            FfiConverterString.allocationSize(value.`personId`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`phone`) +
            FfiConverterString.allocationSize(value.`body`) +
            FfiConverterOptionalLong.allocationSize(value.`sentAt`) +
            FfiConverterOptionalString.allocationSize(value.`lastError`)
    )

    override fun write(value: SmsNotifyInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.`personId`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`phone`, buf)
        FfiConverterString.write(value.`body`, buf)
        // sentAt and lastError are nullable, so they go through the Optional converters rather
        // than the plain Long and String ones used above.
        FfiConverterOptionalLong.write(value.`sentAt`, buf)
        FfiConverterOptionalString.write(value.`lastError`, buf)
    }
}
