package com.evlenia.niannian.app

/**
 * Sealed, so a when covering Ok and Err needs no else branch.
 */
sealed class TextAttachmentResult {
    /** Text read successfully. */
    data class Ok(val attachment: UiAttachment) : TextAttachmentResult()
    /** Rejected: too large / not text / failed to read. */
    data class Err(val reason: TextAttachmentRejectReason) : TextAttachmentResult()
}
