/*
 * Serializes a DownloadRequest as modelId, url, destPath, totalBytes and displayName, written and
 * read back in exactly that order with no field tags.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeDownloadRequest : FfiConverterRustBuffer<DownloadRequest> {
  override fun read(buf: ByteBuffer): DownloadRequest {
    // Constructor arguments follow the field order that write uses; reordering either side shifts
    // every later field.
    return DownloadRequest(
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterString.read(buf),
        FfiConverterULong.read(buf),
        FfiConverterString.read(buf),
    )
  }

  /**
   * Must sum the same five fields that write emits so the buffer is sized to fit them.
   */
  override fun allocationSize(value: DownloadRequest) =
      (FfiConverterString.allocationSize(value.`modelId`) +
          FfiConverterString.allocationSize(value.`url`) +
          FfiConverterString.allocationSize(value.`destPath`) +
          FfiConverterULong.allocationSize(value.`totalBytes`) +
          FfiConverterString.allocationSize(value.`displayName`))

  override fun write(value: DownloadRequest, buf: ByteBuffer) {
    FfiConverterString.write(value.`modelId`, buf)
    FfiConverterString.write(value.`url`, buf)
    FfiConverterString.write(value.`destPath`, buf)
    FfiConverterULong.write(value.`totalBytes`, buf)
    FfiConverterString.write(value.`displayName`, buf)
  }
}
