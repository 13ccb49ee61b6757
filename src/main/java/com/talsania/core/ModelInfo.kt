package com.talsania.core

/** Full metadata for a downloadable model. */
data class ModelInfo(
    var id: String,
    var kind: ModelKind,
    var name: String,
    var displayName: String,
    var blurb: String,
    var quant: String,
    var sizeBytes: ULong,
    var state: DownloadState,
) {
    /**
     * Every field is var and feeds equals/hashCode; don't mutate an instance inside a hashed
     * collection.
     */
    companion object
}
