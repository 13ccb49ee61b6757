/*
 * Converts DocumentExtractor callback objects using the generic FfiConverterCallbackInterface
 * behavior.
 */
package com.talsania.core

public object FfiConverterTypeDocumentExtractor: FfiConverterCallbackInterface<DocumentExtractor>()
