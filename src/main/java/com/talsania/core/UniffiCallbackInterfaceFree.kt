/*
 * JNA callback that takes a single handle and is declared to throw InternalException.
 */
package com.talsania.core

import com.sun.jna.Callback

internal interface UniffiCallbackInterfaceFree : Callback {
    
    @Throws(InternalException::class)
    fun callback(`handle`: Long, 
    )
}
