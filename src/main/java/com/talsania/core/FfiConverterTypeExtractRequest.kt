/*
 * Serializes an ExtractRequest as fileId, uri, mime, wantOcr and priority in fixed order,
 * delegating priority to FfiConverterTypeExtractPriority so it travels as its 4-byte
 * ordinal-plus-one Int.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeExtractRequest : FfiConverterRustBuffer<ExtractRequest> {
  override fun read(buf: ByteBuffer): ExtractRequest {
    // Reads fields positionally; an out-of-range priority code fails here with the
    // RuntimeException from the priority converter.
    return ExtractRequest(
        FfiConverterLong.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterTypeExtractPriority.read(buf),
    )
  }

  /**
   * Sums the same fields that write emits.
   */
  override fun allocationSize(value: ExtractRequest) =
      (FfiConverterLong.allocationSize(value.`fileId`) +
          FfiConverterString.allocationSize(value.`uri`) +
          FfiConverterString.allocationSize(value.`mime`) +
          FfiConverterBoolean.allocationSize(value.`wantOcr`) +
          FfiConverterTypeExtractPriority.allocationSize(value.`priority`))

  override fun write(value: ExtractRequest, buf: ByteBuffer) {
    FfiConverterLong.write(value.`fileId`, buf)
    FfiConverterString.write(value.`uri`, buf)
    FfiConverterString.write(value.`mime`, buf)
    FfiConverterBoolean.write(value.`wantOcr`, buf)
    FfiConverterTypeExtractPriority.write(value.`priority`, buf)
  }
}
