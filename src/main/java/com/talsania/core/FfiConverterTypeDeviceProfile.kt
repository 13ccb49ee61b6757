/*
 * Serializes a DeviceProfile record to and from a ByteBuffer as six fields in a fixed sequence:
 * ramMb, four Boolean flags, then freeDiskMb. read, write and allocationSize must agree on that
 * sequence, because the buffer carries no field names.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeDeviceProfile : FfiConverterRustBuffer<DeviceProfile> {
  override fun read(buf: ByteBuffer): DeviceProfile {
    // Constructor arguments are positional, so each read consumes the next field in the same order
    // that write produced them.
    return DeviceProfile(
        FfiConverterULong.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterBoolean.read(buf),
        FfiConverterULong.read(buf),
    )
  }

  override fun allocationSize(value: DeviceProfile) =
      (FfiConverterULong.allocationSize(value.`ramMb`) +
          FfiConverterBoolean.allocationSize(value.`arm64`) +
          FfiConverterBoolean.allocationSize(value.`dotprod`) +
          FfiConverterBoolean.allocationSize(value.`fp16`) +
          FfiConverterBoolean.allocationSize(value.`i8mm`) +
          FfiConverterULong.allocationSize(value.`freeDiskMb`))

  override fun write(value: DeviceProfile, buf: ByteBuffer) {
    FfiConverterULong.write(value.`ramMb`, buf)
    FfiConverterBoolean.write(value.`arm64`, buf)
    FfiConverterBoolean.write(value.`dotprod`, buf)
    FfiConverterBoolean.write(value.`fp16`, buf)
    FfiConverterBoolean.write(value.`i8mm`, buf)
    FfiConverterULong.write(value.`freeDiskMb`, buf)
  }
}
