/*
 * Converts Downloader callback objects using the generic FfiConverterCallbackInterface behavior.
 */
package com.talsania.core

public object FfiConverterTypeDownloader: FfiConverterCallbackInterface<Downloader>()
