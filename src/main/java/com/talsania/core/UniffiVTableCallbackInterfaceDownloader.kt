/*
 * Mirrors a native table of three callback slots, download, cancel and uniffiFree, in the order
 * FieldOrder gives JNA; each defaults to null, so an empty table can be built and filled later.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("download", "cancel", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceDownloader(
    @JvmField internal var download: UniffiCallbackInterfaceDownloaderMethod0? = null,
    @JvmField internal var cancel: UniffiCallbackInterfaceDownloaderMethod1? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null
) : Structure() {
    /**
     * Overwrites every slot, so a null in the other table clears it here.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceDownloader) {
        download = other.download
        cancel = other.cancel
        uniffiFree = other.uniffiFree
    }

    public class UniffiByValue(
        download: UniffiCallbackInterfaceDownloaderMethod0? = null,
        cancel: UniffiCallbackInterfaceDownloaderMethod1? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null
    ) : UniffiVTableCallbackInterfaceDownloader(download, cancel, uniffiFree), Structure.ByValue
}
