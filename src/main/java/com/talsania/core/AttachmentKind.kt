package com.talsania.core

/** What an attachment is. */
enum class AttachmentKind { IMAGE, DOCUMENT;
    /**
     * Empty companion gives a target for AttachmentKind.Companion extensions.
     */
    companion object
}
