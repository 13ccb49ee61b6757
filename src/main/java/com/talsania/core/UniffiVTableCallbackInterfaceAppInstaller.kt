/*
 * Mirrors a native table of two callback slots, install then uniffiFree, laid out by JNA in
 * FieldOrder sequence; both default to null, and UniffiByValue passes the table by value.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("install", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceAppInstaller(
    @JvmField internal var install: UniffiCallbackInterfaceAppInstallerMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null
) : Structure() {
    /**
     * Copies callback references, so both tables then point at the same callback objects.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceAppInstaller) {
        install = other.install
        uniffiFree = other.uniffiFree
    }

    public class UniffiByValue(
        install: UniffiCallbackInterfaceAppInstallerMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null
    ) : UniffiVTableCallbackInterfaceAppInstaller(install, uniffiFree), Structure.ByValue
}
