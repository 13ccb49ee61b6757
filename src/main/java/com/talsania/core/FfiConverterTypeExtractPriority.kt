/*
 * Encodes ExtractPriority as a 4-byte Int equal to its ordinal plus one.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeExtractPriority : FfiConverterRustBuffer<ExtractPriority> {
  override fun read(buf: ByteBuffer) = try {
    ExtractPriority.values()[buf.getInt() - 1]
  } catch (e: IndexOutOfBoundsException) {
    throw RuntimeException("invalid enum value, something is very wrong!!", e)
  }

  override fun allocationSize(value: ExtractPriority) = 4UL

  override fun write(value: ExtractPriority, buf: ByteBuffer) {
    // Adding one keeps zero out of the valid range; read subtracts it back.
    buf.putInt(value.ordinal + 1)
  }
}
