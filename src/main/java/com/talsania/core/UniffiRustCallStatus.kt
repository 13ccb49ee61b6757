/*
 * Holds the outcome of a native call as a status byte plus an error buffer, laid out for JNA in
 * FieldOrder, with helpers that classify the code.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("code", "error_buf")
public open class UniffiRustCallStatus: Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    public class ByValue: UniffiRustCallStatus(), Structure.ByValue

    /**
     * Codes other than 0, 1 and 2, such as 3, make isSuccess, isError and isPanic all false.
     */
    public fun isSuccess(): Boolean {
        return code.toInt() == 0
    }

    public fun isError(): Boolean {
        return code.toInt() == 1
    }

    public fun isPanic(): Boolean {
        return code.toInt() == 2
    }

	companion object {
		public fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
		    val callStatus = UniffiRustCallStatus.ByValue()
		    callStatus.code = code
		    callStatus.error_buf = errorBuf
		    return callStatus
		}
	}
}
