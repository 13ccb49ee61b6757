package com.talsania.core

/**
 * One block of extracted text; `page` counts from 1 where the source has pages, `section` names
 * the part of the source it came from.
 */
data class ExtractedBlock(
    var text: kotlin.String,
    var page: kotlin.Long?,
    var section: kotlin.String?,
) {
    companion object
}
