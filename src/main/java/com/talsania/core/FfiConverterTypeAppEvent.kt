/*
 * Encodes and decodes every AppEvent variant to and from a ByteBuffer, using a leading 4-byte Int
 * tag followed by that variant's fields in a fixed order. read switches on the tag and rebuilds
 * the variant by reading each field through its own converter. write emits the same tag and the
 * same fields in the same order, and allocationSize adds 4 bytes for the tag to the sizes of those
 * fields so a caller can size a buffer before writing. The three methods share no state but must
 * agree field by field on tag numbers 1 to 62, on field order and on field converters, because a
 * change in one without the other two shifts every later byte in the buffer.
 */
package com.talsania.core

import java.nio.ByteBuffer

/**
 * A Kotlin object with no fields, so one instance serves every call and each result depends only
 * on the event passed in and the buffer's position. It supplies the read, write and allocationSize
 * members declared by FfiConverterRustBuffer for AppEvent.
 */
public object FfiConverterTypeAppEvent : FfiConverterRustBuffer<AppEvent> {
    /**
     * Consumes exactly the bytes of one event from the buffer's current position and leaves the
     * position just past them, so the caller must have positioned the buffer on a tag written by
     * write. Fields are read in sequence and passed positionally to each variant's constructor, so
     * the constructor's parameter order must equal the order write uses. For example,
     * TaskSuggested is built from sessionId, desc, title and dueAt in the order read, not by name.
     */
    override fun read(buf: ByteBuffer): AppEvent {
        
            // getInt takes 4 bytes in the buffer's byte order, which is big-endian unless the
            // order was changed, and this must match the order putInt used in write. Tags outside
            // 1..62, including 0 or a negative value, fall to the else branch and throw
            // RuntimeException; the 4 tag bytes are already consumed by then, so the buffer is
            // left partway into the record. With fewer than 4 bytes remaining, getInt throws
            // BufferUnderflowException instead.
            return when(buf.getInt()) {
            // Tag 1 carries two strings, sessionId then text. Reasoning and GenerationDone use the
            // identical layout, so only the tag tells the three apart, and a mix-up in tag numbers
            // would decode without error into the wrong variant.
            1 -> AppEvent.TokenBatch(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            2 -> AppEvent.Reasoning(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 3 ends a generation with the same sessionId-then-text pair as tags 1 and 2.
            3 -> AppEvent.GenerationDone(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tags 4 and 5 hold only the recognised text, with no session id, so a partial result
            // and a final result differ solely by tag.
            4 -> AppEvent.AsrPartial(
                FfiConverterString.read(buf),
                )
            5 -> AppEvent.AsrFinal(
                FfiConverterString.read(buf),
                )
            // Tag 6 reads a single string, the keyword field in write.
            6 -> AppEvent.WakeWord(
                FfiConverterString.read(buf),
                )
            // Tag 7 decodes the pcm field as a sequence of Short values. The sequence converter
            // decides how many bytes to consume, so an empty pcm list is still read after the tag.
            7 -> AppEvent.TtsAudio(
                FfiConverterSequenceShort.read(buf),
                )
            // Tag 8 has no fields, so nothing is read after the tag and the same TtsDone value is
            // returned every time.
            8 -> AppEvent.TtsDone
            // Tag 9 reads five fields in this order: the modelId string, the progress Float, then
            // downloadedBytes, totalBytes and speedBps as ULong. The three ULongs share one
            // converter, so swapping two of them would not fail; it would mislabel the counts.
            9 -> AppEvent.DownloadProgress(
                FfiConverterString.read(buf),
                FfiConverterFloat.read(buf),
                FfiConverterULong.read(buf),
                FfiConverterULong.read(buf),
                FfiConverterULong.read(buf),
                )
            // Tag 10 reads modelId then localPath.
            10 -> AppEvent.DownloadCompleted(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 11 reads modelId plus attempt and total as UByte, so both counts are limited to
            // 0..255.
            11 -> AppEvent.DownloadRetrying(
                FfiConverterString.read(buf),
                FfiConverterUByte.read(buf),
                FfiConverterUByte.read(buf),
                )
            // Tag 12 pairs modelId with a reason string.
            12 -> AppEvent.DownloadFailed(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 13 is the DownloadProgress layout without the leading modelId: the progress
            // Float, then downloadedBytes, totalBytes and speedBps.
            13 -> AppEvent.UpdateProgress(
                FfiConverterFloat.read(buf),
                FfiConverterULong.read(buf),
                FfiConverterULong.read(buf),
                FfiConverterULong.read(buf),
                )
            // Tag 14 mirrors DownloadRetrying without modelId: attempt then total, each one
            // unsigned byte.
            14 -> AppEvent.UpdateRetrying(
                FfiConverterUByte.read(buf),
                FfiConverterUByte.read(buf),
                )
            // Tags 15 and 16 each carry a single string, apkPath for ready and reason for failure.
            15 -> AppEvent.UpdateReady(
                FfiConverterString.read(buf),
                )
            16 -> AppEvent.UpdateFailed(
                FfiConverterString.read(buf),
                )
            // Tags 17 and 18 both carry only taskId, so the tag is the only difference between
            // created and updated.
            17 -> AppEvent.TaskCreated(
                FfiConverterString.read(buf),
                )
            18 -> AppEvent.TaskUpdated(
                FfiConverterString.read(buf),
                )
            // Tag 19 reads the taskId string, then reminderId as a Long.
            19 -> AppEvent.TaskReminderFired(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                )
            20 -> AppEvent.TaskParseAmbiguous(
                FfiConverterString.read(buf),
                )
            // Tag 21 reads taskId and title, then dueAt through the optional Long converter, so a
            // null dueAt comes back as null rather than as a number.
            21 -> AppEvent.TaskAutoCreated(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterOptionalLong.read(buf),
                )
            // Tag 22 puts desc before title, unlike tag 21 where title follows the id directly.
            // Both are strings, so a mismatch in this order would not be detected when decoding.
            22 -> AppEvent.TaskSuggested(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterOptionalLong.read(buf),
                )
            // Tag 23 reads taskId, the ok Boolean, then an optional reason string that may be
            // null.
            23 -> AppEvent.TaskSmsResult(
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            // Tag 24 reads sessionId and then three Longs: reminderId, durationMs and fireAt. They
            // share a type, so their relative order is the only thing that keeps them apart.
            24 -> AppEvent.TimerStarted(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                )
            // Tag 25 has sessionId and durationMs but no reminderId, so its second field is a
            // duration. In tags 26 and 27 the same position holds reminderId.
            25 -> AppEvent.TimerPermissionRequired(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                )
            // Tags 26 and 27 share the layout sessionId then reminderId.
            26 -> AppEvent.TimerFired(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                )
            27 -> AppEvent.TimerCancelled(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                )
            // Tag 28 reads sessionId, durationMs, then reason, so this layout ends with a string
            // after the Long.
            28 -> AppEvent.TimerScheduleFailed(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 29 is one of the few layouts that starts with a Long: id first, then the content
            // string.
            29 -> AppEvent.MemoryExtracted(
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                )
            // Tags 30 and 31 each read three strings. Both start with sessionId and question; the
            // third field is reason for tag 30 and displayName for tag 31.
            30 -> AppEvent.HandoffProposed(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            31 -> AppEvent.PrivateKbHint(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 32 reads sessionId, then the new title.
            32 -> AppEvent.SessionTitleUpdated(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // The knowledge-base events from tag 33 to tag 38 begin with a Long id, fileId or
            // folderId for tag 38, rather than a string session id.
            33 -> AppEvent.KbFileAdded(
                FfiConverterLong.read(buf),
                )
            34 -> AppEvent.KbFileDeduped(
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 35 reads fileId, a stage string, then done and total as Long.
            35 -> AppEvent.KbIndexProgress(
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                )
            36 -> AppEvent.KbFileIndexed(
                FfiConverterLong.read(buf),
                )
            // Tag 37 reads fileId, then a failure reason.
            37 -> AppEvent.KbIndexFailed(
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 38 reads folderId, done and total, all as Long.
            38 -> AppEvent.KbFolderScanProgress(
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                )
            // Tag 39 carries only sessionId.
            39 -> AppEvent.SearchStarted(
                FfiConverterString.read(buf),
                )
            // Tag 40 reads sessionId and then a list of KbSource records decoded by the sequence
            // converter; the list may hold zero entries.
            40 -> AppEvent.KbAnswerSources(
                FfiConverterString.read(buf),
                FfiConverterSequenceTypeKbSource.read(buf),
                )
            // Tag 41 has six fields, in this order: sessionId, fileId, kbId, kbName, displayName
            // and the deduped Boolean.
            41 -> AppEvent.KbFileArchived(
                FfiConverterString.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterLong.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
                )
            42 -> AppEvent.ImageGenerating(
                FfiConverterString.read(buf),
                )
            // Tag 43 reads sessionId and text, then one Attachment through its own converter.
            43 -> AppEvent.ImageGenerated(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterTypeAttachment.read(buf),
                )
            // Tag 44 starts with seq as a ULong, then the method and paramsJson strings.
            44 -> AppEvent.AgentStreamEvent(
                FfiConverterULong.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 45 reads itemsJson, then the restored flag.
            45 -> AppEvent.AgentSnapshot(
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
                )
            // Tag 46 reads idJson, method and paramsJson. Tag 47 also has idJson as its first
            // field and ends with reason.
            46 -> AppEvent.AgentApproval(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            47 -> AppEvent.AgentApprovalGone(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tags 48, 49 and 50 each hold one field: the state string, the running Boolean and
            // the status string.
            48 -> AppEvent.AgentSessionState(
                FfiConverterString.read(buf),
                )
            49 -> AppEvent.AgentTurn(
                FfiConverterBoolean.read(buf),
                )
            50 -> AppEvent.AgentAuth(
                FfiConverterString.read(buf),
                )
            // Tag 51 reads threadsJson and an optional currentId that may be null.
            51 -> AppEvent.AgentThreads(
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            52 -> AppEvent.AgentStudio(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            53 -> AppEvent.AgentError(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 54 has the largest layout, with eight fields: callId, tool, headline, the detail
            // string list, isEscapeHatch, the outbound and sensitive string lists, and
            // canRemember. The three string lists sit at positions four, six and seven, separated
            // by Booleans, so each must be read in exactly this place.
            54 -> AppEvent.AgentToolRequest(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterSequenceString.read(buf),
                FfiConverterBoolean.read(buf),
                FfiConverterSequenceString.read(buf),
                FfiConverterSequenceString.read(buf),
                FfiConverterBoolean.read(buf),
                )
            // Tags 55 and 56 both start with callId; tag 55 follows it with a success Boolean and
            // tag 56 with a reason string.
            55 -> AppEvent.AgentToolDone(
                FfiConverterString.read(buf),
                FfiConverterBoolean.read(buf),
                )
            56 -> AppEvent.AgentToolGone(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Tag 57 reads the enabled flag and an optional notice.
            57 -> AppEvent.LocalToolsState(
                FfiConverterBoolean.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            // Tag 58 reads sessionId and question, then a list of Attachment values.
            58 -> AppEvent.AgentHandoffSuggested(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterSequenceTypeAttachment.read(buf),
                )
            // Tag 59 reads state, then pending as a UInt, then an optional detail.
            59 -> AppEvent.SyncStatus(
                FfiConverterString.read(buf),
                FfiConverterUInt.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            // Tag 60 holds only a list of collection names, which may be empty.
            60 -> AppEvent.SyncApplied(
                FfiConverterSequenceString.read(buf),
                )
            61 -> AppEvent.LoginRequired(
                FfiConverterString.read(buf),
                )
            // Tag 62 reads message, an optional sessionId and the retryable flag. It is the
            // highest tag, so any larger value reaches the throw below.
            62 -> AppEvent.ErrorEvent(
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
                FfiConverterBoolean.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * Returns, as a ULong, the exact byte count write will produce for the given event: 4 bytes
     * for the Int tag plus each field's own allocationSize. It must stay in step with write,
     * because a smaller figure lets write overflow the buffer and a larger one leaves unused
     * trailing bytes. For example, TtsDone needs just 4, while KbFileAdded needs 4 plus the size
     * of a Long, which is 12 when a Long takes 8 bytes. The Suppress annotation affects only
     * compiler warnings, not the sizes.
     */
    @Suppress("UNUSED_EXPRESSION")
    override fun allocationSize(value: AppEvent) = when(value) {
        is AppEvent.TokenBatch -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.text))
        }
        is AppEvent.Reasoning -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.text))
        }
        is AppEvent.GenerationDone -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.text))
        }
        is AppEvent.AsrPartial -> {
            // Variable-length fields such as strings are sized by their converter from the actual
            // value, so the total depends on the text length and is computed on each call.
            4UL + FfiConverterString.allocationSize(value.text)
        }
        is AppEvent.AsrFinal -> {
            4UL + FfiConverterString.allocationSize(value.text)
        }
        is AppEvent.WakeWord -> {
            // Only keyword is counted, matching the single string that write emits for tag 6.
            4UL + FfiConverterString.allocationSize(value.keyword)
        }
        is AppEvent.TtsAudio -> {
            // The size of pcm comes from the sequence converter and grows with the number of
            // samples.
            4UL + FfiConverterSequenceShort.allocationSize(value.pcm)
        }
        is AppEvent.TtsDone -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is AppEvent.DownloadProgress -> {
            (4UL + FfiConverterString.allocationSize(value.modelId)
            + FfiConverterFloat.allocationSize(value.progress)
            + FfiConverterULong.allocationSize(value.downloadedBytes)
            + FfiConverterULong.allocationSize(value.totalBytes)
            + FfiConverterULong.allocationSize(value.speedBps))
        }
        is AppEvent.DownloadCompleted -> {
            (4UL + FfiConverterString.allocationSize(value.modelId)
            + FfiConverterString.allocationSize(value.localPath))
        }
        is AppEvent.DownloadRetrying -> {
            (4UL + FfiConverterString.allocationSize(value.modelId)
            + FfiConverterUByte.allocationSize(value.attempt)
            + FfiConverterUByte.allocationSize(value.total))
        }
        is AppEvent.DownloadFailed -> {
            (4UL + FfiConverterString.allocationSize(value.modelId)
            + FfiConverterString.allocationSize(value.reason))
        }
        is AppEvent.UpdateProgress -> {
            (4UL + FfiConverterFloat.allocationSize(value.progress)
            + FfiConverterULong.allocationSize(value.downloadedBytes)
            + FfiConverterULong.allocationSize(value.totalBytes)
            + FfiConverterULong.allocationSize(value.speedBps))
        }
        is AppEvent.UpdateRetrying -> {
            (4UL + FfiConverterUByte.allocationSize(value.attempt)
            + FfiConverterUByte.allocationSize(value.total))
        }
        is AppEvent.UpdateReady -> {
            // For the single-field update variants, the size is 4 plus the size of the one string.
            4UL + FfiConverterString.allocationSize(value.apkPath)
        }
        is AppEvent.UpdateFailed -> {
            4UL + FfiConverterString.allocationSize(value.reason)
        }
        is AppEvent.TaskCreated -> {
            // TaskCreated and TaskUpdated have the same size because both hold only taskId.
            4UL + FfiConverterString.allocationSize(value.taskId)
        }
        is AppEvent.TaskUpdated -> {
            4UL + FfiConverterString.allocationSize(value.taskId)
        }
        is AppEvent.TaskReminderFired -> {
            (4UL + FfiConverterString.allocationSize(value.taskId)
            + FfiConverterLong.allocationSize(value.reminderId))
        }
        is AppEvent.TaskParseAmbiguous -> {
            // Only the text field is counted.
            4UL + FfiConverterString.allocationSize(value.text)
        }
        is AppEvent.TaskAutoCreated -> {
            (4UL + FfiConverterString.allocationSize(value.taskId)
            + FfiConverterString.allocationSize(value.title)
            + FfiConverterOptionalLong.allocationSize(value.dueAt))
        }
        is AppEvent.TaskSuggested -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.desc)
            + FfiConverterString.allocationSize(value.title)
            + FfiConverterOptionalLong.allocationSize(value.dueAt))
        }
        is AppEvent.TaskSmsResult -> {
            (4UL + FfiConverterString.allocationSize(value.taskId)
            + FfiConverterBoolean.allocationSize(value.ok)
            + FfiConverterOptionalString.allocationSize(value.reason))
        }
        is AppEvent.TimerStarted -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterLong.allocationSize(value.reminderId)
            + FfiConverterLong.allocationSize(value.durationMs)
            + FfiConverterLong.allocationSize(value.fireAt))
        }
        is AppEvent.TimerPermissionRequired -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterLong.allocationSize(value.durationMs))
        }
        is AppEvent.TimerFired -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterLong.allocationSize(value.reminderId))
        }
        is AppEvent.TimerCancelled -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterLong.allocationSize(value.reminderId))
        }
        is AppEvent.TimerScheduleFailed -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterLong.allocationSize(value.durationMs)
            + FfiConverterString.allocationSize(value.reason))
        }
        is AppEvent.MemoryExtracted -> {
            (4UL + FfiConverterLong.allocationSize(value.id)
            + FfiConverterString.allocationSize(value.content))
        }
        is AppEvent.HandoffProposed -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.question)
            + FfiConverterString.allocationSize(value.reason))
        }
        is AppEvent.PrivateKbHint -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.question)
            + FfiConverterString.allocationSize(value.displayName))
        }
        is AppEvent.SessionTitleUpdated -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.title))
        }
        is AppEvent.KbFileAdded -> {
            // This is a fixed size, the tag plus one Long, whatever the value.
            4UL + FfiConverterLong.allocationSize(value.fileId)
        }
        is AppEvent.KbFileDeduped -> {
            (4UL + FfiConverterLong.allocationSize(value.fileId)
            + FfiConverterString.allocationSize(value.displayName))
        }
        is AppEvent.KbIndexProgress -> {
            (4UL + FfiConverterLong.allocationSize(value.fileId)
            + FfiConverterString.allocationSize(value.stage)
            + FfiConverterLong.allocationSize(value.done)
            + FfiConverterLong.allocationSize(value.total))
        }
        is AppEvent.KbFileIndexed -> {
            // The size is the same as for KbFileAdded, because both carry only fileId.
            4UL + FfiConverterLong.allocationSize(value.fileId)
        }
        is AppEvent.KbIndexFailed -> {
            (4UL + FfiConverterLong.allocationSize(value.fileId)
            + FfiConverterString.allocationSize(value.reason))
        }
        is AppEvent.KbFolderScanProgress -> {
            (4UL + FfiConverterLong.allocationSize(value.folderId)
            + FfiConverterLong.allocationSize(value.done)
            + FfiConverterLong.allocationSize(value.total))
        }
        is AppEvent.SearchStarted -> {
            // The size is the tag plus the sessionId string.
            4UL + FfiConverterString.allocationSize(value.sessionId)
        }
        is AppEvent.KbAnswerSources -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterSequenceTypeKbSource.allocationSize(value.sources))
        }
        is AppEvent.KbFileArchived -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterLong.allocationSize(value.fileId)
            + FfiConverterLong.allocationSize(value.kbId)
            + FfiConverterString.allocationSize(value.kbName)
            + FfiConverterString.allocationSize(value.displayName)
            + FfiConverterBoolean.allocationSize(value.deduped))
        }
        is AppEvent.ImageGenerating -> {
            // It is counted the same way as SearchStarted, with one sessionId string.
            4UL + FfiConverterString.allocationSize(value.sessionId)
        }
        is AppEvent.ImageGenerated -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.text)
            + FfiConverterTypeAttachment.allocationSize(value.attachment))
        }
        is AppEvent.AgentStreamEvent -> {
            (4UL + FfiConverterULong.allocationSize(value.seq)
            + FfiConverterString.allocationSize(value.method)
            + FfiConverterString.allocationSize(value.paramsJson))
        }
        is AppEvent.AgentSnapshot -> {
            (4UL + FfiConverterString.allocationSize(value.itemsJson)
            + FfiConverterBoolean.allocationSize(value.restored))
        }
        is AppEvent.AgentApproval -> {
            (4UL + FfiConverterString.allocationSize(value.idJson)
            + FfiConverterString.allocationSize(value.method)
            + FfiConverterString.allocationSize(value.paramsJson))
        }
        is AppEvent.AgentApprovalGone -> {
            (4UL + FfiConverterString.allocationSize(value.idJson)
            + FfiConverterString.allocationSize(value.reason))
        }
        is AppEvent.AgentSessionState -> {
            // The state string is counted, as AgentSessionState has no other field.
            4UL + FfiConverterString.allocationSize(value.state)
        }
        is AppEvent.AgentTurn -> {
            // This is a fixed size: the tag plus one Boolean, as sized by its converter.
            4UL + FfiConverterBoolean.allocationSize(value.running)
        }
        is AppEvent.AgentAuth -> {
            // The size is the tag plus the status string.
            4UL + FfiConverterString.allocationSize(value.status)
        }
        is AppEvent.AgentThreads -> {
            (4UL + FfiConverterString.allocationSize(value.threadsJson)
            + FfiConverterOptionalString.allocationSize(value.currentId))
        }
        is AppEvent.AgentStudio -> {
            (4UL + FfiConverterString.allocationSize(value.frame)
            + FfiConverterString.allocationSize(value.json))
        }
        is AppEvent.AgentError -> {
            (4UL + FfiConverterString.allocationSize(value.code)
            + FfiConverterString.allocationSize(value.message))
        }
        is AppEvent.AgentToolRequest -> {
            (4UL + FfiConverterString.allocationSize(value.callId)
            + FfiConverterString.allocationSize(value.tool)
            + FfiConverterString.allocationSize(value.headline)
            + FfiConverterSequenceString.allocationSize(value.detail)
            + FfiConverterBoolean.allocationSize(value.isEscapeHatch)
            + FfiConverterSequenceString.allocationSize(value.outbound)
            + FfiConverterSequenceString.allocationSize(value.sensitive)
            + FfiConverterBoolean.allocationSize(value.canRemember))
        }
        is AppEvent.AgentToolDone -> {
            (4UL + FfiConverterString.allocationSize(value.callId)
            + FfiConverterBoolean.allocationSize(value.success))
        }
        is AppEvent.AgentToolGone -> {
            (4UL + FfiConverterString.allocationSize(value.callId)
            + FfiConverterString.allocationSize(value.reason))
        }
        is AppEvent.LocalToolsState -> {
            (4UL + FfiConverterBoolean.allocationSize(value.enabled)
            + FfiConverterOptionalString.allocationSize(value.notice))
        }
        is AppEvent.AgentHandoffSuggested -> {
            (4UL + FfiConverterString.allocationSize(value.sessionId)
            + FfiConverterString.allocationSize(value.question)
            + FfiConverterSequenceTypeAttachment.allocationSize(value.attachments))
        }
        is AppEvent.SyncStatus -> {
            (4UL + FfiConverterString.allocationSize(value.state)
            + FfiConverterUInt.allocationSize(value.pending)
            + FfiConverterOptionalString.allocationSize(value.detail))
        }
        is AppEvent.SyncApplied -> {
            // The size of the collections list comes from the sequence converter, so an empty list
            // still adds whatever that converter returns for zero elements.
            4UL + FfiConverterSequenceString.allocationSize(value.collections)
        }
        is AppEvent.LoginRequired -> {
            // The size is the tag plus the message string.
            4UL + FfiConverterString.allocationSize(value.message)
        }
        is AppEvent.ErrorEvent -> {
            (4UL + FfiConverterString.allocationSize(value.message)
            + FfiConverterOptionalString.allocationSize(value.sessionId)
            + FfiConverterBoolean.allocationSize(value.retryable))
        }
    }

    /**
     * Writes the tag with putInt and then each field through the same converter that read uses, in
     * the same order. The caller must supply a buffer with at least allocationSize(value) bytes
     * remaining; otherwise a put throws BufferOverflowException after earlier bytes have already
     * been written. The position ends just past the event, ready for the next record.
     */
    override fun write(value: AppEvent, buf: ByteBuffer) {
        // Each branch ends in Unit, so every case yields the same type. The trailing let makes the
        // when an expression, so the compiler rejects it if any AppEvent case lacks a branch.
        when(value) {
            is AppEvent.TokenBatch -> {
                // The tag numbers written here are the contract with read: 1 for TokenBatch
                // through 62 for ErrorEvent, each number used once.
                buf.putInt(1)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is AppEvent.Reasoning -> {
                buf.putInt(2)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is AppEvent.GenerationDone -> {
                buf.putInt(3)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is AppEvent.AsrPartial -> {
                buf.putInt(4)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is AppEvent.AsrFinal -> {
                buf.putInt(5)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is AppEvent.WakeWord -> {
                buf.putInt(6)
                FfiConverterString.write(value.keyword, buf)
                Unit
            }
            is AppEvent.TtsAudio -> {
                buf.putInt(7)
                FfiConverterSequenceShort.write(value.pcm, buf)
                Unit
            }
            is AppEvent.TtsDone -> {
                // Only the tag is written for TtsDone, matching its 4-byte size.
                buf.putInt(8)
                Unit
            }
            is AppEvent.DownloadProgress -> {
                // The field order here (modelId, progress, downloadedBytes, totalBytes, speedBps)
                // is the one read expects for tag 9.
                buf.putInt(9)
                FfiConverterString.write(value.modelId, buf)
                FfiConverterFloat.write(value.progress, buf)
                FfiConverterULong.write(value.downloadedBytes, buf)
                FfiConverterULong.write(value.totalBytes, buf)
                FfiConverterULong.write(value.speedBps, buf)
                Unit
            }
            is AppEvent.DownloadCompleted -> {
                buf.putInt(10)
                FfiConverterString.write(value.modelId, buf)
                FfiConverterString.write(value.localPath, buf)
                Unit
            }
            is AppEvent.DownloadRetrying -> {
                buf.putInt(11)
                FfiConverterString.write(value.modelId, buf)
                // attempt and total are each written as a single unsigned byte.
                FfiConverterUByte.write(value.attempt, buf)
                FfiConverterUByte.write(value.total, buf)
                Unit
            }
            is AppEvent.DownloadFailed -> {
                buf.putInt(12)
                FfiConverterString.write(value.modelId, buf)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.UpdateProgress -> {
                buf.putInt(13)
                FfiConverterFloat.write(value.progress, buf)
                FfiConverterULong.write(value.downloadedBytes, buf)
                FfiConverterULong.write(value.totalBytes, buf)
                FfiConverterULong.write(value.speedBps, buf)
                Unit
            }
            is AppEvent.UpdateRetrying -> {
                buf.putInt(14)
                FfiConverterUByte.write(value.attempt, buf)
                FfiConverterUByte.write(value.total, buf)
                Unit
            }
            is AppEvent.UpdateReady -> {
                buf.putInt(15)
                FfiConverterString.write(value.apkPath, buf)
                Unit
            }
            is AppEvent.UpdateFailed -> {
                buf.putInt(16)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.TaskCreated -> {
                buf.putInt(17)
                FfiConverterString.write(value.taskId, buf)
                Unit
            }
            is AppEvent.TaskUpdated -> {
                buf.putInt(18)
                FfiConverterString.write(value.taskId, buf)
                Unit
            }
            is AppEvent.TaskReminderFired -> {
                buf.putInt(19)
                FfiConverterString.write(value.taskId, buf)
                FfiConverterLong.write(value.reminderId, buf)
                Unit
            }
            is AppEvent.TaskParseAmbiguous -> {
                buf.putInt(20)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is AppEvent.TaskAutoCreated -> {
                buf.putInt(21)
                FfiConverterString.write(value.taskId, buf)
                FfiConverterString.write(value.title, buf)
                // dueAt may be null; the optional converter encodes that case, and read's optional
                // converter restores it.
                FfiConverterOptionalLong.write(value.dueAt, buf)
                Unit
            }
            is AppEvent.TaskSuggested -> {
                // desc is written before title, matching the order in which read passes them to
                // the constructor.
                buf.putInt(22)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.desc, buf)
                FfiConverterString.write(value.title, buf)
                FfiConverterOptionalLong.write(value.dueAt, buf)
                Unit
            }
            is AppEvent.TaskSmsResult -> {
                buf.putInt(23)
                FfiConverterString.write(value.taskId, buf)
                FfiConverterBoolean.write(value.ok, buf)
                FfiConverterOptionalString.write(value.reason, buf)
                Unit
            }
            is AppEvent.TimerStarted -> {
                buf.putInt(24)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterLong.write(value.reminderId, buf)
                // durationMs sits between reminderId and fireAt; moving it would not break
                // decoding but would swap the meanings of the values.
                FfiConverterLong.write(value.durationMs, buf)
                FfiConverterLong.write(value.fireAt, buf)
                Unit
            }
            is AppEvent.TimerPermissionRequired -> {
                buf.putInt(25)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterLong.write(value.durationMs, buf)
                Unit
            }
            is AppEvent.TimerFired -> {
                buf.putInt(26)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterLong.write(value.reminderId, buf)
                Unit
            }
            is AppEvent.TimerCancelled -> {
                buf.putInt(27)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterLong.write(value.reminderId, buf)
                Unit
            }
            is AppEvent.TimerScheduleFailed -> {
                buf.putInt(28)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterLong.write(value.durationMs, buf)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.MemoryExtracted -> {
                // id is written first, before content, unlike most variants, which begin with a
                // string.
                buf.putInt(29)
                FfiConverterLong.write(value.id, buf)
                FfiConverterString.write(value.content, buf)
                Unit
            }
            is AppEvent.HandoffProposed -> {
                buf.putInt(30)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.question, buf)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.PrivateKbHint -> {
                buf.putInt(31)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.question, buf)
                FfiConverterString.write(value.displayName, buf)
                Unit
            }
            is AppEvent.SessionTitleUpdated -> {
                buf.putInt(32)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.title, buf)
                Unit
            }
            is AppEvent.KbFileAdded -> {
                buf.putInt(33)
                FfiConverterLong.write(value.fileId, buf)
                Unit
            }
            is AppEvent.KbFileDeduped -> {
                buf.putInt(34)
                FfiConverterLong.write(value.fileId, buf)
                FfiConverterString.write(value.displayName, buf)
                Unit
            }
            is AppEvent.KbIndexProgress -> {
                buf.putInt(35)
                FfiConverterLong.write(value.fileId, buf)
                FfiConverterString.write(value.stage, buf)
                FfiConverterLong.write(value.done, buf)
                FfiConverterLong.write(value.total, buf)
                Unit
            }
            is AppEvent.KbFileIndexed -> {
                buf.putInt(36)
                FfiConverterLong.write(value.fileId, buf)
                Unit
            }
            is AppEvent.KbIndexFailed -> {
                buf.putInt(37)
                FfiConverterLong.write(value.fileId, buf)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.KbFolderScanProgress -> {
                buf.putInt(38)
                FfiConverterLong.write(value.folderId, buf)
                FfiConverterLong.write(value.done, buf)
                FfiConverterLong.write(value.total, buf)
                Unit
            }
            is AppEvent.SearchStarted -> {
                buf.putInt(39)
                FfiConverterString.write(value.sessionId, buf)
                Unit
            }
            is AppEvent.KbAnswerSources -> {
                buf.putInt(40)
                FfiConverterString.write(value.sessionId, buf)
                // The sequence converter writes the whole sources list after sessionId.
                FfiConverterSequenceTypeKbSource.write(value.sources, buf)
                Unit
            }
            is AppEvent.KbFileArchived -> {
                buf.putInt(41)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterLong.write(value.fileId, buf)
                FfiConverterLong.write(value.kbId, buf)
                FfiConverterString.write(value.kbName, buf)
                FfiConverterString.write(value.displayName, buf)
                FfiConverterBoolean.write(value.deduped, buf)
                Unit
            }
            is AppEvent.ImageGenerating -> {
                buf.putInt(42)
                FfiConverterString.write(value.sessionId, buf)
                Unit
            }
            is AppEvent.ImageGenerated -> {
                buf.putInt(43)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.text, buf)
                FfiConverterTypeAttachment.write(value.attachment, buf)
                Unit
            }
            is AppEvent.AgentStreamEvent -> {
                buf.putInt(44)
                // seq is written as a ULong before the two strings.
                FfiConverterULong.write(value.seq, buf)
                FfiConverterString.write(value.method, buf)
                FfiConverterString.write(value.paramsJson, buf)
                Unit
            }
            is AppEvent.AgentSnapshot -> {
                buf.putInt(45)
                FfiConverterString.write(value.itemsJson, buf)
                FfiConverterBoolean.write(value.restored, buf)
                Unit
            }
            is AppEvent.AgentApproval -> {
                buf.putInt(46)
                FfiConverterString.write(value.idJson, buf)
                FfiConverterString.write(value.method, buf)
                FfiConverterString.write(value.paramsJson, buf)
                Unit
            }
            is AppEvent.AgentApprovalGone -> {
                buf.putInt(47)
                FfiConverterString.write(value.idJson, buf)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.AgentSessionState -> {
                buf.putInt(48)
                FfiConverterString.write(value.state, buf)
                Unit
            }
            is AppEvent.AgentTurn -> {
                buf.putInt(49)
                FfiConverterBoolean.write(value.running, buf)
                Unit
            }
            is AppEvent.AgentAuth -> {
                buf.putInt(50)
                FfiConverterString.write(value.status, buf)
                Unit
            }
            is AppEvent.AgentThreads -> {
                buf.putInt(51)
                FfiConverterString.write(value.threadsJson, buf)
                FfiConverterOptionalString.write(value.currentId, buf)
                Unit
            }
            is AppEvent.AgentStudio -> {
                buf.putInt(52)
                FfiConverterString.write(value.frame, buf)
                FfiConverterString.write(value.json, buf)
                Unit
            }
            is AppEvent.AgentError -> {
                buf.putInt(53)
                FfiConverterString.write(value.code, buf)
                FfiConverterString.write(value.message, buf)
                Unit
            }
            is AppEvent.AgentToolRequest -> {
                // The eight fields follow in the exact order read consumes them; the three string
                // lists and two Booleans must not be reordered.
                buf.putInt(54)
                FfiConverterString.write(value.callId, buf)
                FfiConverterString.write(value.tool, buf)
                FfiConverterString.write(value.headline, buf)
                FfiConverterSequenceString.write(value.detail, buf)
                FfiConverterBoolean.write(value.isEscapeHatch, buf)
                FfiConverterSequenceString.write(value.outbound, buf)
                FfiConverterSequenceString.write(value.sensitive, buf)
                FfiConverterBoolean.write(value.canRemember, buf)
                Unit
            }
            is AppEvent.AgentToolDone -> {
                buf.putInt(55)
                FfiConverterString.write(value.callId, buf)
                FfiConverterBoolean.write(value.success, buf)
                Unit
            }
            is AppEvent.AgentToolGone -> {
                buf.putInt(56)
                FfiConverterString.write(value.callId, buf)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is AppEvent.LocalToolsState -> {
                buf.putInt(57)
                FfiConverterBoolean.write(value.enabled, buf)
                FfiConverterOptionalString.write(value.notice, buf)
                Unit
            }
            is AppEvent.AgentHandoffSuggested -> {
                buf.putInt(58)
                FfiConverterString.write(value.sessionId, buf)
                FfiConverterString.write(value.question, buf)
                FfiConverterSequenceTypeAttachment.write(value.attachments, buf)
                Unit
            }
            is AppEvent.SyncStatus -> {
                buf.putInt(59)
                FfiConverterString.write(value.state, buf)
                // pending is written as a UInt between the state string and the optional detail.
                FfiConverterUInt.write(value.pending, buf)
                FfiConverterOptionalString.write(value.detail, buf)
                Unit
            }
            is AppEvent.SyncApplied -> {
                buf.putInt(60)
                FfiConverterSequenceString.write(value.collections, buf)
                Unit
            }
            is AppEvent.LoginRequired -> {
                buf.putInt(61)
                FfiConverterString.write(value.message, buf)
                Unit
            }
            is AppEvent.ErrorEvent -> {
                // This is the highest tag in use. A new variant needs an unused tag here, a
                // matching case in read and a size branch in allocationSize.
                buf.putInt(62)
                FfiConverterString.write(value.message, buf)
                FfiConverterOptionalString.write(value.sessionId, buf)
                FfiConverterBoolean.write(value.retryable, buf)
                Unit
            }
        }.let { }
    }


}
