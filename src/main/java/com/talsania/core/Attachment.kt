package com.talsania.core

/** A file/image attached to a message. */
data class Attachment(var kind: AttachmentKind, var path: String, var mime: String, var name: String, var sizeBytes: Long) {
    /**
     * Var fields change equals and hashCode; don't mutate an attachment held in a set.
     */
    companion object
}
