package com.talsania.core

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import kotlin.text.Charsets

public object FfiConverterString: FfiConverter<String, RustBuffer.ByValue> {
    // Note: we don't inherit from FfiConverterRustBuffer, because we use a
    // special encoding when we're reading/writing the value.
    //
    // When serializing a string, we encode it as
    //   `[ signed32BitLength | utf8EncodedBytes ]`
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return String(byteArr, Charsets.UTF_8)
        } finally {
            // The buffer is freed even if reading or decoding throws, so lift consumes value and
            // it must not be used afterwards.
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val len = buf.getInt()
        val byteArr = ByteArray(len)
        buf.get(byteArr)
        return String(byteArr, Charsets.UTF_8)
    }

    // Helper method for canonical UTF-8 string encoding
    fun toUtf8(value: String): ByteBuffer {
        val encoder = Charsets.UTF_8.newEncoder()
        // malformed input makes the encode step throw instead of being replaced
        encoder.onMalformedInput(CodingErrorAction.REPORT);
        return encoder.encode(CharBuffer.wrap(value)!!);
    }

    override fun lower(value: String): RustBuffer.ByValue {
        // Unlike write, no length prefix is added; the buffer size is exactly the encoded byte
        // count.
        val byteBuf = toUtf8(value)!!
        val rbuf = RustBuffer.alloc((byteBuf.limit()).toULong())
        rbuf.asByteBuffer()!!.put(byteBuf)
        return rbuf
    }

    override fun allocationSize(value: String): ULong {
        // Worst case is 3 UTF-8 bytes per UTF-16 char plus the 4-byte prefix. For "héllo" (5
        // chars) this reserves 4 + 15 = 19 bytes.
        return 4UL + (3UL * value.length.toULong())
    }

    override fun write(value: String, buf: ByteBuffer) {
        val byteBuf = toUtf8(value)
        // The prefix is the encoded byte count, not value.length: "é" is one char but writes 2
        // here.
        buf.putInt(byteBuf.limit())
        buf.put(byteBuf)
    }

}
