/*
 * Serializes a LocalSuspendReport as an optional string followed by two booleans, with read, write
 * and allocationSize all keeping that field order.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeLocalSuspendReport: FfiConverterRustBuffer<LocalSuspendReport> {
    override fun read(buf: ByteBuffer): LocalSuspendReport {
        // Reading is positional: the optional session string must be taken before the two
        // booleans, as write puts it first.
        return LocalSuspendReport(
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: LocalSuspendReport) = (
            FfiConverterOptionalString.allocationSize(value.turnSession) +
            FfiConverterBoolean.allocationSize(value.turnOnDevice) +
            FfiConverterBoolean.allocationSize(value.settled)
    )

    override fun write(value: LocalSuspendReport, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.turnSession, buf)
        FfiConverterBoolean.write(value.turnOnDevice, buf)
        FfiConverterBoolean.write(value.settled, buf)
    }
}
