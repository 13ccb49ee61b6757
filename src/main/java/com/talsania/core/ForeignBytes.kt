/*
 * JNA structure laid out as an Int length followed by a data pointer, with a ByValue subclass for
 * passing it by value.
 */
package com.talsania.core

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField
    var len: Int = 0
    @JvmField
    var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
