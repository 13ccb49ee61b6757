/*
 * Defines the closed set of immutable event values that the core layer hands to the shell, one
 * data class per kind of event. Most events carry a sessionId, a taskId, a fileId or a modelId so
 * the receiver can route them to the right conversation, task, file or download. The Agent events
 * carry raw JSON strings that the receiver has to parse. Because AppEvent is sealed, a `when` over
 * it can be exhaustive, so adding a subclass makes every such `when` that has no else branch stop
 * compiling until it handles the new case.
 */
package com.talsania.core

/** 核心层发往外壳的事件。 */
sealed class AppEvent {
    /**
     * The empty companion object here, and on almost every subclass, lets other code declare
     * extension functions that are called on the type name, such as AppEvent.TokenBatch.foo().
     */
    data class TokenBatch(val sessionId: String, val text: String) : AppEvent() { companion object }
    data class Reasoning(val sessionId: String, val text: String) : AppEvent() { companion object }
    data class SearchStarted(val sessionId: String) : AppEvent() { companion object }
    /**
     * Carries a text payload of its own, so a receiver can take the finished text from this event
     * rather than only from the earlier TokenBatch events.
     */
    data class GenerationDone(val sessionId: String, val text: String) : AppEvent() { companion object }
    /**
     * sessionId is nullable, so an error can be reported without belonging to any session, and
     * retryable is carried as a separate flag next to the message.
     */
    data class ErrorEvent(val message: String, val sessionId: String?, val retryable: Boolean) : AppEvent() { companion object }
    data class LoginRequired(val message: String) : AppEvent() { companion object }
    data class SessionTitleUpdated(val sessionId: String, val title: String) : AppEvent() { companion object }
    data class SyncApplied(val collections: List<String>) : AppEvent() { companion object }
    /**
     * pending is a UInt, so it can never be negative, and detail may be null when there is nothing
     * more to say.
     */
    data class SyncStatus(
        val state: String, val pending: UInt, val detail: String?,
    ) : AppEvent() { companion object }

    /**
     * dueAt is nullable, so a suggested task may have no due time at all.
     */
    data class TaskSuggested(
        val sessionId: String, val desc: String, val title: String, val dueAt: Long?,
    ) : AppEvent() { companion object }
    /**
     * deduped is set apart from the ids and lets the shell tell a freshly archived file from one
     * that matched an existing file.
     */
    data class KbFileArchived(
        val sessionId: String, val fileId: Long, val kbId: Long,
        val kbName: String, val displayName: String, val deduped: Boolean,
    ) : AppEvent() { companion object }
    data class PrivateKbHint(
        val sessionId: String, val question: String, val displayName: String,
    ) : AppEvent() { companion object }
    /**
     * durationMs gives the length in milliseconds, while fireAt is a separate Long, so the
     * receiver does not have to add the duration to a start time itself.
     */
    data class TimerStarted(
        val sessionId: String, val reminderId: Long, val durationMs: Long, val fireAt: Long,
    ) : AppEvent() { companion object }
    data class TimerFired(val sessionId: String, val reminderId: Long) : AppEvent() { companion object }
    data class TimerCancelled(val sessionId: String, val reminderId: Long) : AppEvent() { companion object }
    /**
     * reason is a plain string, unlike TimerPermissionRequired, which carries only the session and
     * the duration.
     */
    data class TimerScheduleFailed(
        val sessionId: String, val durationMs: Long, val reason: String,
    ) : AppEvent() { companion object }
    data class TimerPermissionRequired(
        val sessionId: String, val durationMs: Long,
    ) : AppEvent() { companion object }

    // ASR
    data class AsrPartial(val text: String) : AppEvent() { companion object }
    data class AsrFinal(val text: String) : AppEvent() { companion object }

    // TTS
    data class TtsAudio(val pcm: List<Short>) : AppEvent() { companion object }
    /**
     * This is a singleton object with no payload and no companion object, so it is matched with
     * `is TtsDone` or `== TtsDone` rather than by reading its fields.
     */
    object TtsDone : AppEvent()

    // 任务
    data class TaskParseAmbiguous(val text: String) : AppEvent() { companion object }
    data class TaskCreated(val taskId: String) : AppEvent() { companion object }
    data class TaskUpdated(val taskId: String) : AppEvent() { companion object }
    /**
     * reason is nullable, so on success (ok true) it may be absent.
     */
    data class TaskSmsResult(
        val taskId: String, val ok: Boolean, val reason: String?,
    ) : AppEvent() { companion object }

    data class TaskReminderFired(val taskId: String, val reminderId: Long) : AppEvent() { companion object }

    // 本地工具总闸
    data class LocalToolsState(val enabled: Boolean, val notice: String?) : AppEvent() { companion object }

    /**
     * As in TaskSuggested, a null dueAt means the task has no due time.
     */
    data class TaskAutoCreated(
        val taskId: String, val title: String, val dueAt: Long?,
    ) : AppEvent() { companion object }
    data class HandoffProposed(
        val sessionId: String, val question: String, val reason: String,
    ) : AppEvent() { companion object }
    data class MemoryExtracted(val id: Long, val content: String) : AppEvent() { companion object }

    // 知识库
    data class KbIndexProgress(
        val fileId: Long, val stage: String, val done: Long, val total: Long,
    ) : AppEvent() { companion object }
    data class KbIndexFailed(val fileId: Long, val reason: String) : AppEvent() { companion object }
    data class KbFileIndexed(val fileId: Long) : AppEvent() { companion object }
    data class KbFileDeduped(val fileId: Long, val displayName: String) : AppEvent() { companion object }
    /**
     * done and total are Long counts, so the progress fraction is done divided by total, for
     * example 3 of 12 is 0.25; the division has to guard against total being 0.
     */
    data class KbFolderScanProgress(
        val folderId: Long, val done: Long, val total: Long,
    ) : AppEvent() { companion object }
    data class KbAnswerSources(
        val sessionId: String, val sources: List<KbSource>,
    ) : AppEvent() { companion object }

    data class KbFileAdded(val fileId: Long) : AppEvent() { companion object }

    // ---- Agent 事件流 ----
    /** 统一流帧（带 seq）。paramsJson = 原封 params JSON。 */
    data class AgentStreamEvent(val seq: ULong, val method: String, val paramsJson: String) : AppEvent() { companion object }
    /** 单次 turn 快照。 */
    data class AgentSnapshot(val itemsJson: String, val restored: Boolean) : AppEvent() { companion object }
    /** 会话状态迁移。 */
    data class AgentSessionState(val state: String) : AppEvent() { companion object }
    /** 工具执行前征询。 */
    data class AgentToolRequest(
        val callId: String, val tool: String, val headline: String, val detail: List<String>,
        val isEscapeHatch: Boolean,
        val outbound: List<String>, val sensitive: List<String>,
        val canRemember: Boolean,
    ) : AppEvent() { companion object }
    /** 工具请求已撤销。 */
    data class AgentToolGone(val callId: String, val reason: String) : AppEvent() { companion object }
    /** 工具执行完成。 */
    data class AgentToolDone(val callId: String, val success: Boolean) : AppEvent() { companion object }
    /** 扫码登录状态。 */
    data class AgentAuth(val status: String) : AppEvent() { companion object }
    /** 建议转交：原问题及附件。 */
    data class AgentHandoffSuggested(val sessionId: String, val question: String, val attachments: List<Attachment>) : AppEvent() { companion object }
    /**
     * Both frame and json are plain strings, so, like the other Agent events, the payload is left
     * unparsed for the receiver.
     */
    data class AgentStudio(val frame: String, val json: String) : AppEvent() { companion object }
    /** 错误：code + message。 */
    data class AgentError(val code: String, val message: String) : AppEvent() { companion object }
    /** turn 起止。 */
    data class AgentTurn(val running: Boolean) : AppEvent() { companion object }
    /** 会话列表快照。 */
    data class AgentThreads(val threadsJson: String, val currentId: String?) : AppEvent() { companion object }
    /** 审批请求已被认领/消解。 */
    data class AgentApprovalGone(val idJson: String, val reason: String) : AppEvent() { companion object }
    /** 审批请求（原封 params JSON）。 */
    data class AgentApproval(val idJson: String, val method: String, val paramsJson: String) : AppEvent() { companion object }

    // ---- 图片生成 ----
    data class ImageGenerating(val sessionId: String) : AppEvent() { companion object }
    /**
     * The generated image travels as an Attachment next to its text, in contrast to
     * ImageGenerating, which carries only the session id.
     */
    data class ImageGenerated(val sessionId: String, val text: String, val attachment: Attachment) : AppEvent() { companion object }

    // ---- 模型下载 ----
    data class DownloadProgress(val modelId: String, val progress: Float, val downloadedBytes: ULong, val totalBytes: ULong, val speedBps: ULong) : AppEvent() { companion object }
    /**
     * attempt and total are UByte, so each lies between 0 and 255.
     */
    data class DownloadRetrying(val modelId: String, val attempt: UByte, val total: UByte) : AppEvent() { companion object }
    data class DownloadCompleted(val modelId: String, val localPath: String) : AppEvent() { companion object }
    data class DownloadFailed(val modelId: String, val reason: String) : AppEvent() { companion object }

    // ---- 应用更新 ----
    data class UpdateProgress(val progress: Float, val downloadedBytes: ULong, val totalBytes: ULong, val speedBps: ULong) : AppEvent() { companion object }
    /**
     * Uses the same UByte attempt and total counters as DownloadRetrying, without a model id,
     * because there is only one update.
     */
    data class UpdateRetrying(val attempt: UByte, val total: UByte) : AppEvent() { companion object }
    data class UpdateReady(val apkPath: String) : AppEvent() { companion object }
    data class UpdateFailed(val reason: String) : AppEvent() { companion object }

    data class WakeWord(val keyword: String) : AppEvent() { companion object }

    /**
     * The base class's empty companion object lets extensions be declared on AppEvent itself, for
     * example a factory called as AppEvent.from(...).
     */
    companion object
}
