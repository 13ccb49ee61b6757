/*
 * Mirrors a native table of three callback slots, extract, cancel and uniffiFree, which JNA lays
 * out in FieldOrder sequence; UniffiByValue is the form passed by value rather than by pointer.
 */
package com.talsania.core

import com.sun.jna.Structure

@Structure.FieldOrder("extract", "cancel", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceDocumentExtractor(
    @JvmField internal var extract: UniffiCallbackInterfaceDocumentExtractorMethod0? = null,
    @JvmField internal var cancel: UniffiCallbackInterfaceDocumentExtractorMethod1? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null
) : Structure() {
    /**
     * Takes the other table's three callback references as they are, including any that are null.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceDocumentExtractor) {
        extract = other.extract
        cancel = other.cancel
        uniffiFree = other.uniffiFree
    }

    public class UniffiByValue(
        extract: UniffiCallbackInterfaceDocumentExtractorMethod0? = null,
        cancel: UniffiCallbackInterfaceDocumentExtractorMethod1? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null
    ) : UniffiVTableCallbackInterfaceDocumentExtractor(extract, cancel, uniffiFree), Structure.ByValue
}
