/*
 * Encodes DeviceTier as a 4-byte Int equal to its ordinal plus one.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeDeviceTier : FfiConverterRustBuffer<DeviceTier> {
  override fun read(buf: ByteBuffer) = try {
    // Wire value 1 gives the first constant; 0 or too large a value raises the exception caught
    // below.
    DeviceTier.values()[buf.getInt() - 1]
  } catch (e: IndexOutOfBoundsException) {
    throw RuntimeException("invalid enum value, something is very wrong!!", e)
  }

  override fun allocationSize(value: DeviceTier) = 4UL

  override fun write(value: DeviceTier, buf: ByteBuffer) {
    buf.putInt(value.ordinal + 1)
  }
}
