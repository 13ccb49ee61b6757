/*
 * JNA callback taking an object handle and an apkPath buffer, writing its result into a
 * RustBuffer.
 */
package com.talsania.core

internal
interface UniffiCallbackInterfaceAppInstallerMethod0 : com.sun.jna.Callback {
    fun callback(`uniffiHandle`: Long,
        `apkPath`: RustBuffer.ByValue,
        `uniffiOutReturn`: RustBuffer,
        uniffiCallStatus: UniffiRustCallStatus,
    )
}
