/*
 * Reasons a text attachment is rejected, carried by TextAttachmentResult.Err.
 */
package com.evlenia.niannian.app

enum class TextAttachmentRejectReason { TOO_LARGE, NOT_TEXT, READ_FAILED }
