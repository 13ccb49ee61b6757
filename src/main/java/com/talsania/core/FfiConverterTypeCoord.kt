/*
 * Encodes a Coord as its lat value followed by its lon value, both through FfiConverterDouble;
 * read takes them back in that order, and allocationSize is the sum of their two sizes.
 */
package com.talsania.core

import java.nio.ByteBuffer

public object FfiConverterTypeCoord: FfiConverterRustBuffer<Coord> {
    override fun read(buf: ByteBuffer): Coord {
        return Coord(
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: Coord) = (
            FfiConverterDouble.allocationSize(value.lat) +
            FfiConverterDouble.allocationSize(value.lon)
    )

    override fun write(value: Coord, buf: ByteBuffer) {
        FfiConverterDouble.write(value.lat, buf)
        FfiConverterDouble.write(value.lon, buf)
    }
}
