/*
 * Converts ExtractedBlock values to and from a ByteBuffer as text, an optional page and an
 * optional section, in that order. The buffer carries no field names, so read, allocationSize and
 * write must list the fields identically.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeExtractedBlock : FfiConverterRustBuffer<ExtractedBlock> {
    /**
     * Arguments are positional, so this read order must also match ExtractedBlock's constructor
     * parameters.
     */
    override fun read(buf: ByteBuffer): ExtractedBlock = ExtractedBlock(
        FfiConverterString.read(buf),
        FfiConverterOptionalLong.read(buf),
        FfiConverterOptionalString.read(buf),
    )

    override fun allocationSize(value: ExtractedBlock) = (
            FfiConverterString.allocationSize(value.`text`) +
            FfiConverterOptionalLong.allocationSize(value.`page`) +
            FfiConverterOptionalString.allocationSize(value.`section`)
    )

    override fun write(value: ExtractedBlock, buf: ByteBuffer) {
        FfiConverterString.write(value.`text`, buf)
        FfiConverterOptionalLong.write(value.`page`, buf)
        FfiConverterOptionalString.write(value.`section`, buf)
    }
}
