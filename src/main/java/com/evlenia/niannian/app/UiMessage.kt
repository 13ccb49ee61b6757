package com.evlenia.niannian.app

import com.talsania.core.AssistantKind

/** A message row for display: a plain bubble (optionally with an AI metrics line
 *  and the source memories the answer cited), or one of the UI-card messages. */
data class UiMessage(
    val role: String,
    val content: String,
    val createdAt: Long? = null,
    val taskCard: TaskCardInfo? = null,
    val taskSuggestCard: TaskSuggestCardInfo? = null,
    val workbenchSuggestCard: WorkbenchSuggestInfo? = null,
    val memoryNote: MemoryNoteInfo? = null,
    /** The memories an assistant answer cited. */
    val kbSources: List<KbSourceInfo>? = null,
    /** Which assistant produced this transcript bubble; null when unknown. */
    val assistant: AssistantKind? = null,
    /** Cross-mode hand-off marker. */
    val handoffCard: HandoffCardInfo? = null,
    /** Private-mode sensitivity hint. */
    val privateHintCard: PrivateHintCardInfo? = null,
    /** A natural-language 计时 card. */
    val timerCard: TimerCardInfo? = null,
    /** A recoverable AI error card. */
    val errorCard: ErrorCardInfo? = null,
    /** The attachments a user turn carried (图片/文件). */
    val attachments: List<UiAttachment>? = null,
    /** Per-call AI generation metrics for an assistant answer. */
    val perf: UiGenPerf? = null,
)
