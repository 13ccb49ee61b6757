/*
 * Folds agent events from the shared event flow into one immutable workbench UI state and forwards
 * user actions (sending, approving, attaching, retrieving, switching threads) to the chat core.
 * Each event goes through reduce, which replaces _state with a copy; stream events and snapshots
 * go through AgentFold first, and the cards are copied out of it. Private fields carry state
 * between events: a drawer action queued while offline, the last sent prompt, a temporary drawer
 * connection, timers and a reconnect counter. Uploads, downloads, authorization, workspace reset
 * and knowledge-base import run on Dispatchers.IO, then hand their result to a small result class
 * on Main.
 */
package com.evlenia.niannian.app.agent

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talsania.core.AppEvent
import com.talsania.core.ChatCore
import com.evlenia.niannian.app.R
import com.evlenia.niannian.platform.CoreProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 工作台：收集 [AgentEvents] 折叠成 [WorkbenchUiState]，并把用户操作转给 core。
 */
class AgentViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Core handle obtained through CoreProvider; most actions below wrap their call in runCatching
     * so a thrown error becomes lastError instead of escaping.
     */
    internal val core: ChatCore = CoreProvider.get(app)
    /**
     * Holds folded stream and snapshot state; cards, restored and usageTokens in the UI state are
     * copies read out of it after a fold.
     */
    internal val fold = AgentFold()
    // 离线时抽屉操作先缓存，会话进入 LIVE 后再发
    private sealed interface Pending {
        object NewTask : Pending
        data class Thread(val id: String) : Pending
    }

    /**
     * Data class, so a copy whose fields equal the current value is not emitted again by the
     * StateFlow.
     */
    data class WorkbenchUiState(
        val connState: String = "disconnected",   // 会话连接状态（"LIVE" 为在线）
        val turnRunning: Boolean = false,
        val awaitingResponse: Boolean = false,    // 已发出，尚未收到 turn / 流式事件
        val auth: String? = null,                 // 授权状态（"ready" 为可用）
        val lastError: String? = null,            // 最近一条错误
        val cards: List<AgentCard> = emptyList(),
        val restored: Boolean = false,
        val usageTokens: Long? = null,
        val notice: String? = null,               // 一次性提示（配额 / 速率 / 预警）
        val approvals: List<AgentApprovalRequest> = emptyList(),
        val threads: List<AgentThreadInfo>? = null,   // null=尚未取到
        val resetting: Boolean = false,            // 清空工作区进行中
        val onboarding: Boolean = false,              // authorize 进行中
        val resuming: Boolean = false,             // 连上后等待会话回放
        // 下一条问题要带上的文件
        val staged: List<HandoffFile> = emptyList(),
        val linkRequests: List<String> = emptyList(),  // 大脑经 file: 链接请求取回的相对路径
        val retrieving: Set<String> = emptySet(),      // 正在取回的工作区相对路径
        val retrieved: Map<String, String> = emptyMap(), // 相对路径→已下载本地路径
        val delivering: Boolean = false,           // deliver 上传中
        // 未授权时拦下的问题：授权就绪后自动发出
        val heldPrompt: String? = null,
        val composerFill: String? = null,   // 待回填输入框的文本，填入后 consume
    )

    /**
     * Internal, so code in this module that receives the view model, such as the result classes
     * launched below, can reach it.
     */
    internal val _state = MutableStateFlow(WorkbenchUiState())
    val state: StateFlow<WorkbenchUiState> = _state

    /**
     * Index into AUTO_RECOVER_DELAYS_MS; it resets only on a LIVE state, so after three recoveries
     * without reaching LIVE no further reconnect is scheduled.
     */
    private var autoRecoveries = 0
    /**
     * While this job is active, scheduleAutoRecover returns early, so repeated app_server_down
     * errors do not stack reconnects.
     */
    private var recoverJob: Job? = null

    init {
        // 先收集事件，再用缓存的会话列表预填抽屉
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so reduce and the direct _state writes in
            // the public methods do not interleave.
            AgentEvents.flow.collect { reduce(it) }
        }
        // An empty cached list or a thrown error leaves threads null, so fetchThreadsIfNeeded will
        // still fetch the list later.
        runCatching { core.agentThreadsCached() }.getOrNull()
            ?.let { json -> parseAgentThreads(json).takeIf { it.isNotEmpty() }
                ?.let { _state.value = _state.value.copy(threads = it) } }
    }

    /**
     * Only the latest drawer request is kept; it is sent on the next LIVE state and then cleared.
     */
    private var pending: Pending? = null

    // 最近发出的问题：授权失效时据此拦回到 heldPrompt，turn/started 后清空
    private var lastPrompt: String? = null
    // 抽屉为取会话列表临时建的连接（未进工作台时拿到列表后断开）
    private var driveBy = false
    /**
     * Fallback that ends the temporary drawer connection after 30 s if no thread list arrives.
     */
    private var driveByTimeout: Job? = null
    // resuming 超时兜底：12s 仍无卡片则收起
    private var resumingTimeout: Job? = null

    /**
     * Single entry point for core events; besides updating state, some branches start side effects
     * such as requesting threads, replaying a held prompt or scheduling a reconnect.
     */
    internal fun reduce(e: AppEvent) {
        when (e) {
            is AppEvent.AgentSessionState -> {
                Log.i("Workbench", "state → ${e.state}")
                if (e.state == "LIVE") autoRecoveries = 0  // 恢复健康，重连计数清零
                // Each LIVE state restarts the 12 s resuming fallback, asks for the thread list
                // and sends any queued drawer action.
                if (e.state == "LIVE") {
                    resumingTimeout?.cancel()
                    resumingTimeout = viewModelScope.launch {
                        delay(12_000)
                        // Clears resuming only if no card arrived in the meantime; a snapshot or a
                        // later stream event already settles it otherwise.
                        if (_state.value.resuming && _state.value.cards.isEmpty())
                            _state.value = _state.value.copy(resuming = false)
                    }
                    requestThreads()
                    // 发出离线时缓存的抽屉操作
                    when (val p = pending) {
                        is Pending.Thread -> { switchThread(p.id); pending = null }
                        Pending.NewTask -> { newThread(); pending = null }
                        null -> {}
                    }
                }
                // Written after the queued action was sent, so during that switchThread or
                // newThread call connState still holds the previous value.
                _state.value = _state.value.copy(connState = e.state)
            }
            is AppEvent.AgentTurn -> {
                Log.i("Workbench", if (e.running) "turn/started" else "turn/completed")
                // 任务在跑时起前台服务保活
                if (e.running) AgentTurnService.ensureRunning(getApplication())
                // A turn start that answers a pending send clears the old notice; a turn end or a
                // start with nothing awaited keeps it. Example: awaitingResponse=true and
                // running=true give notice=null.
                _state.value = _state.value.copy(
                    turnRunning = e.running,
                    awaitingResponse = false,                 // turn 起落即结束"等回复"
                    notice = if (e.running && _state.value.awaitingResponse) null else _state.value.notice,
                )
                // Once a turn has started, the prompt counts as accepted, so a later loss of
                // authorization no longer pulls it back into heldPrompt.
                if (e.running) lastPrompt = null
            }
            is AppEvent.AgentAuth -> {
                Log.i("Workbench", "auth → ${e.status}")
                if (e.status != "ready") {
                    // 非 ready：还在等回复的问题拦回到 heldPrompt
                    val toHold = if (_state.value.awaitingResponse) lastPrompt else null
                    lastPrompt = null
                    _state.value = _state.value.copy(
                        awaitingResponse = false, auth = e.status,
                        heldPrompt = toHold ?: _state.value.heldPrompt,
                    )
                    // Losing authorization also ends a temporary drawer connection.
                    endDriveBy()
                } else {
                    _state.value = _state.value.copy(auth = e.status)
                    // Authorization ready: a prompt held earlier is now delivered.
                    replayHeld()
                }
            }
            is AppEvent.AgentStreamEvent -> {
                Log.i("Workbench", "#${e.seq} ${e.method} ${e.paramsJson.take(120)}")
                // applyEvent reports whether cards changed; state is rewritten only when they
                // changed or a notice was produced.
                val mutated = fold.applyEvent(e.method, e.paramsJson)
                val notice = noticeFor(e.method, e.paramsJson)
                if (mutated || notice != null) {
                    // resuming stays true only right after a threadSwitched event; the next event
                    // that rewrites state clears it.
                    _state.value = _state.value.copy(
                        awaitingResponse = false,
                        cards = fold.cards(),
                        restored = fold.restored,
                        usageTokens = fold.usageTokens,
                        notice = notice ?: _state.value.notice,
                        resuming = e.method == "threadSwitched",
                    )
                }
                // Image cards are checked for persistence only after a real change to the fold.
                if (mutated) persistPendingImages()
            }
            is AppEvent.AgentSnapshot -> {
                Log.i("Workbench", "snapshot restored=${e.restored} (${e.itemsJson.length} chars)")
                // A snapshot replaces the folded state and always ends resuming and the wait for a
                // reply.
                fold.applySnapshot(e.itemsJson, e.restored)
                _state.value = _state.value.copy(
                    awaitingResponse = false,
                    cards = fold.cards(),
                    restored = fold.restored,
                    usageTokens = fold.usageTokens,
                    resuming = false,
                )
                persistPendingImages()
            }
            is AppEvent.AgentApproval -> {
                Log.i("Workbench", "approval? id=${e.idJson} ${e.method}")
                // 等用户审批期间前台服务保活
                AgentTurnService.ensureRunning(getApplication())
                // Service keep-alive comes first, so it runs even when the request is a duplicate.
                val req = AgentModels.toApproval(e.idJson, e.method, e.paramsJson)
                val s = _state.value
                // A repeated approval with the same idJson is ignored, keeping one card per
                // request.
                if (s.approvals.none { it.idJson == req.idJson }) {  // 同 id 去重
                    _state.value = s.copy(approvals = s.approvals + req)
                }
            }
            is AppEvent.AgentApprovalGone -> {
                // 服务端撤销审批（resolved / expired）→ 撤卡，并提示结局
                Log.i("Workbench", "approval gone id=${e.idJson} (${e.reason})")
                val known = _state.value.approvals.any { it.idJson == e.idJson }
                // Expired always shows the expired text; a resolved request this UI still listed
                // shows the resolved text; an unknown id keeps the current notice.
                val notice = when {
                    e.reason == "expired" -> getApplication<Application>().getString(R.string.workbench_approval_expired)
                    known -> getApplication<Application>().getString(R.string.workbench_approval_resolved)
                    else -> _state.value.notice
                }
                _state.value = _state.value.copy(
                    notice = notice,
                    approvals = _state.value.approvals.filter { it.idJson != e.idJson },
                )
            }
            is AppEvent.AgentThreads -> {
                Log.i("Workbench", "threads current=${e.currentId}")
                // A thread list arriving also finishes a temporary drawer connection.
                _state.value = _state.value.copy(threads = parseAgentThreads(e.threadsJson))
                endDriveBy()
            }
            is AppEvent.AgentError -> {
                Log.i("Workbench", "error ${e.code}: ${e.message}")
                _state.value = _state.value.copy(awaitingResponse = false, lastError = e.message)
                // Only the app_server_down code triggers a reconnect; other errors just surface in
                // lastError.
                if (e.code == ERR_APP_SERVER_DOWN) scheduleAutoRecover()
            }
            else -> Unit
        }
    }

    /**
     * 一次性提示：配额 / 速率 / 预警进 notice，不进 lastError。命中即返回文案，否则 null。
     */
    private fun noticeFor(method: String, paramsJson: String): String? = when (method) {
        "error" -> {
            // Malformed JSON or a missing error object yields null, which produces no notice.
            val msg = runCatching {
                val err = JSONObject(paramsJson).optJSONObject("error")
                err?.optString("message")
            }.getOrNull()
            when {
                msg.isNullOrEmpty() -> null
                // Example: a message starting with "Reconnecting" produces no notice, because it
                // is a passing retry.
                msg.startsWith("Reconnecting") -> null   // 过渡重试，非稳定错
                // Rate-limit text is replaced by a localized message; any other non-empty message
                // is shown as it is.
                isRateLimitMessage(msg) -> getApplication<Application>().getString(R.string.workbench_rate_limited)
                else -> msg
            }
        }
        "warning" -> {
            // An empty or unreadable warning message produces no notice.
            runCatching { JSONObject(paramsJson).optString("message") }.getOrNull()
                ?.takeIf { it.isNotEmpty() }
        }
        "quotaExceeded" -> getApplication<Application>().getString(R.string.workbench_quota)
        else -> null
    }

    fun dismissNotice() { _state.value = _state.value.copy(notice = null) }

    fun dismissError() { _state.value = _state.value.copy(lastError = null) }

    /** 进入工作台：声明 UI 可见。 */
    fun enterScreen() { AgentSessionHolder.screenVisible = true }

    /** 暂离工作台：放掉 UI 可见。 */
    fun pauseScreen() { AgentSessionHolder.screenVisible = false }

    /** 连接（开会话）。claimVisible=true 时同时声明 UI 可见。 */
    fun connect(claimVisible: Boolean = true) {
        // An explicit connect takes over a temporary drawer connection: the timeout is cancelled,
        // and endDriveBy will no longer disconnect it.
        driveBy = false
        driveByTimeout?.cancel()
        if (claimVisible) AgentSessionHolder.screenVisible = true
        // resuming is set before connecting and is cleared by a snapshot, a stream event or the 12
        // s fallback after LIVE.
        _state.value = _state.value.copy(lastError = null, notice = null, resuming = true)
        runCatching { core.agentConnect() }
            .onFailure { _state.value = _state.value.copy(lastError = it.message) }
    }

    /** app_server_down 后按退避档位自动重连，仅在工作台可见时。 */
    private fun scheduleAutoRecover() {
        if (!AgentSessionHolder.screenVisible) return
        // Example: successive app_server_down errors wait 600 ms, then 2000 ms, then 5000 ms; a
        // fourth is ignored until a LIVE state resets the counter.
        if (autoRecoveries >= AUTO_RECOVER_DELAYS_MS.size) return
        if (recoverJob?.isActive == true) return
        val delayMs = AUTO_RECOVER_DELAYS_MS[autoRecoveries]
        autoRecoveries += 1
        Log.i("Workbench", "app_server_down → ${delayMs}ms 后自动重连（第 $autoRecoveries 次）")
        recoverJob = viewModelScope.launch {
            delay(delayMs)
            // Visibility is checked again, because the user may have left the workbench during the
            // delay.
            if (AgentSessionHolder.screenVisible) connect()
        }
    }

    /**
     * 离开工作台：放掉 UI 可见；没有在跑的 turn 和待审批时断开连接。
     */
    fun leave() {
        AgentSessionHolder.screenVisible = false
        val s = _state.value
        // The connection stays open while a turn is running or an approval is waiting; a failure
        // to disconnect is ignored.
        if (!s.turnRunning && s.approvals.isEmpty()) {
            runCatching { core.agentDisconnect() }
        }
    }

    /** 审批决定 → 送回 core，并从列表移除。 */
    fun approve(idJson: String, decisionRawJson: String) {
        // The card is removed only after core accepted the decision; on failure it stays so the
        // user can decide again.
        val failure = runCatching { core.agentApprove(idJson, decisionRawJson) }.exceptionOrNull()
        if (failure != null) {
            _state.value = _state.value.copy(lastError = failure.message)
            return
        }
        _state.value = _state.value.copy(approvals = _state.value.approvals.filter { it.idJson != idJson })
    }

    /**
     * 发送问题。未授权时不发，问题追加进 heldPrompt 等授权就绪后自动发出。
     * @return 问题是否已被接住（发出 / 托管）；false=未送达，调用方须回填输入框。
     */
    fun send(text: String): Boolean {
        if (text.isBlank()) return false
        // When agentNeedsActivation reports the auth state as unusable, the text is held and
        // counted as accepted, so the caller does not refill the input.
        if (agentNeedsActivation(_state.value.auth)) {
            _state.value = _state.value.copy(heldPrompt = appendHeld(text), notice = null)
            return true
        }
        // Read before sending: when a turn is already running, lastPrompt is cleared instead of
        // set, so an auth loss cannot hold back text sent into that turn.
        val continuing = _state.value.turnRunning
        val failure = runCatching { core.agentSend(text) }.exceptionOrNull()
        if (failure == null) {
            // 仅在没有 turn 在跑时记下原文，等 turn/started 确认
            lastPrompt = if (continuing) null else text
            // awaitingResponse is set only after core accepted the text; a turn event, stream
            // event, snapshot or error clears it.
            _state.value = _state.value.copy(awaitingResponse = true, notice = null)
        }
        if (failure != null) {
            _state.value = _state.value.copy(lastError = failure.message)
            return false
        }
        return true
    }

    // 已有托管问题时换行追加
    private fun appendHeld(text: String): String =
        _state.value.heldPrompt?.let { "$it\n$text" } ?: text

    // 取回托管问题到输入框
    fun releaseHeld() { _state.value.heldPrompt?.let {
        // Moving the held text to composerFill also cancels its automatic replay once
        // authorization is ready.
        _state.value = _state.value.copy(heldPrompt = null, composerFill = it)
    } }

    // 填入完成后清空
    fun consumeComposerFill() { _state.value = _state.value.copy(composerFill = null) }

    // 授权就绪后发出托管问题；正在投递时改为回填输入框，发送失败也回填
    private fun replayHeld() {
        // heldPrompt is cleared before delivering, so a second ready event cannot send it twice.
        val held = _state.value.heldPrompt ?: return
        _state.value = _state.value.copy(heldPrompt = null)
        // A delivery already in progress would make deliver return at once, so the text goes back
        // to the input instead.
        if (_state.value.delivering) {
            _state.value = _state.value.copy(composerFill = held)
            return
        }
        // Staged files go with the replayed text; if delivery fails, the text is returned to the
        // input.
        deliver(held, _state.value.staged, clearStage = true,
            onFailed = { _state.value = _state.value.copy(composerFill = held) })
    }

    // 加入下一条问题要带上的文件
    fun stageFile(f: HandoffFile) {
        _state.value = _state.value.copy(staged = _state.value.staged + f)
    }

    // 移出暂存文件并删掉本地副本
    fun unstageFile(f: HandoffFile) {
        // A failed delete is ignored; every staged entry with the same path is removed.
        runCatching { java.io.File(f.path).delete() }
        _state.value = _state.value.copy(staged = _state.value.staged.filter { it.path != f.path })
    }

    // 尚未落盘的图片卡片（有 base64 或远端地址）逐个后台落盘，同一 id 不重复
    internal val persistingImages = mutableSetOf<String>()
    /**
     * Each card id is recorded before its job is launched, so another fold during persistence does
     * not start a second job for the same image.
     */
    private fun persistPendingImages() {
        val pending = _state.value.cards
            .filterIsInstance<AgentCard.Image>()
            .filter {
                it.path == null && it.id !in persistingImages &&
                    (it.base64.isNotEmpty() || it.remoteUrl != null)
            }
        if (pending.isEmpty()) return
        val app = getApplication<Application>()
        for (card in pending) {
            persistingImages += card.id
            viewModelScope.launch(Dispatchers.IO) { PersistPendingImage(app, card, this@AgentViewModel).run() }
        }
    }

    fun stageError(message: String) {
        _state.value = _state.value.copy(lastError = message)
    }

    // 选取结果：成功交回待确认的文件，过大或读取失败时提示并返回 null
    internal fun importToWorkspace(r: WorkbenchImport, ctx: Context): HandoffFile? = when (r) {
        is WorkbenchImport.Ok -> r.file
        // The two failure cases differ only in the message shown; both return null and leave
        // staging unchanged.
        WorkbenchImport.TooLarge -> { stageError(ctx.getString(R.string.workbench_attach_too_large)); null }
        WorkbenchImport.Failed -> { stageError(ctx.getString(R.string.workbench_attach_failed)); null }
    }

    // 拍照结果：移进 workbench-out 后交回待确认的文件，失败时提示并返回 null
    internal fun importCapture(src: File, ctx: Context): HandoffFile? = when (val r = stageWorkbenchCamera(ctx, src)) {
        is WorkbenchImport.Ok -> r.file
        WorkbenchImport.TooLarge -> { stageError(ctx.getString(R.string.workbench_attach_too_large)); null }
        WorkbenchImport.Failed -> { stageError(ctx.getString(R.string.attachment_camera_failed)); null }
    }

    // 用系统程序打开已取回的文件；没有程序能打开时提示
    fun openLink(relPath: String, ctx: Context) {
        // Only files already in retrieved can be opened; any other path does nothing.
        val local = _state.value.retrieved[relPath] ?: return
        if (!openRetrieved(ctx, local)) stageError(ctx.getString(R.string.workbench_open_failed))
    }

    // 大脑用 Markdown 链接 `[文本](file:相对路径)` 请求取回文件
    fun retrieveFromLink(rawTarget: String) {
        // The normalized target is listed once, but retrieval is requested each time; retrieveFile
        // ignores paths already in flight.
        val target = normalizeLinkTarget(rawTarget)
        if (target !in _state.value.linkRequests)
            _state.value = _state.value.copy(linkRequests = _state.value.linkRequests + target)
        retrieveFile(target)
    }

    fun dismissLinkRequest(target: String) {
        _state.value = _state.value.copy(linkRequests = _state.value.linkRequests.filterNot { it == target })
    }

    // 从工作区下载文件到本地
    fun retrieveFile(relPath: String) {
        // Guards against a second download of the same path while one is running.
        if (relPath in _state.value.retrieving) return   // 已在取回中
        _state.value = _state.value.copy(lastError = null, retrieving = _state.value.retrieving + relPath)
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching { core.agentDownloadFile(relPath) }
            withContext(Dispatchers.Main) { RetrieveFileResult(result, this@AgentViewModel, relPath).run() }
        }
    }

    // 已取回的文件存入知识库
    fun saveRetrievedToKb(relPath: String) {
        val local = _state.value.retrieved[relPath] ?: return
        saveLocalFileToKb(local)
    }

    /**
     * 本地文件拷贝进默认知识库，displayName 默认为文件名。
     */
    fun saveLocalFileToKb(local: String, displayName: String = java.io.File(local).name) {
        viewModelScope.launch(Dispatchers.IO) {
            val app = getApplication<Application>()
            val result = runCatching {
                // Looks up the default knowledge base, then imports a copy with a MIME type
                // guessed from the path; a failure in either step ends up in result.
                val dest = core.defaultKbId(false)
                core.importKbFileCopied(dest, displayName, local, guessMime(local))
            }
            withContext(Dispatchers.Main) { SaveLocalFileToKbResult(result, this@AgentViewModel, app).run() }
        }
    }

    // 先上传附件，再带上回执发问题；失败则问题留输入框、文件保留。
    // onSent：仅问题已被接住时回调
    fun deliver(
        question: String,
        files: List<HandoffFile>,
        clearStage: Boolean,
        onFailed: () -> Unit = {},
        onSent: () -> Unit = {},
    ) {
        // A second delivery is ignored while uploads are running.
        if (_state.value.delivering) return   // 上传中不再发
        // 未授权：附件并入暂存（按路径去重），问题托管等授权就绪
        if (question.isNotBlank() && agentNeedsActivation(_state.value.auth)) {
            // Example: staged [a], files [a, b] gives staged [a, b] and the question appended to
            // heldPrompt.
            val fresh = files.filter { s -> _state.value.staged.none { it.path == s.path } }
            _state.value = _state.value.copy(staged = _state.value.staged + fresh, heldPrompt = appendHeld(question))
            onSent(); return
        }
        // Without files this is a plain send; its result chooses which callback runs.
        if (files.isEmpty()) {
            if (send(question)) onSent() else onFailed()
            return
        }
        // delivering blocks new deliveries and makes replayHeld refill the input instead of
        // sending.
        _state.value = _state.value.copy(lastError = null, delivering = true)
        viewModelScope.launch(Dispatchers.IO) {
            val app = getApplication<Application>()
            val lines = mutableListOf<String>()
            var failure: String? = null
            // Uploads go in order and stop at the first failure; lines then holds one receipt line
            // for each file uploaded before it.
            for (file in files) {
                val upload = runCatching { core.agentUploadFile(file.path, sanitizeUploadName(file.name)) }
                if (upload.isSuccess) {
                    val uploadedPath = upload.getOrNull()
                    Log.i("Workbench", "upload ok → $uploadedPath")
                    lines += app.getString(R.string.workbench_file_uploaded_line, uploadedPath)
                }
                val err = upload.exceptionOrNull()
                if (err != null) failure = err.message
                if (failure != null) break
            }
            withContext(Dispatchers.Main) {
                // Completion runs on Main with the failure message, or null when all uploads
                // succeeded.
                DeliverCompletion(failure, this@AgentViewModel, question, lines, clearStage, onSent, onFailed).run()
            }
        }
    }

    fun interrupt() {
        val failure = runCatching { core.agentInterrupt() }.exceptionOrNull()
        if (failure != null) _state.value = _state.value.copy(lastError = failure.message)
    }

    // 开通授权（authorize 阻塞，放在 IO）
    fun openOnboarding() {
        // Guards against a second blocking authorize call while one is running.
        if (_state.value.onboarding) return   // 已在进行中
        _state.value = _state.value.copy(lastError = null, onboarding = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching { core.agentAuthorize() }
            withContext(Dispatchers.Main) { OpenOnboardingResult(this@AgentViewModel, result).run() }
        }
    }

    // 请求会话列表（结果经 AgentThreads 事件回来）
    fun requestThreads() {
        // Only the request is sent here; the list arrives later as an AgentThreads event handled
        // in reduce.
        val error = runCatching { core.agentListThreads() }.exceptionOrNull()
        if (error != null) _state.value = _state.value.copy(lastError = error.message)
    }

    // 抽屉点会话：在线直接切换，否则缓存到连上后再切
    fun openThreadFromDrawer(threadId: String) {
        if (_state.value.connState == "LIVE") { switchThread(threadId); return }
        // Replaces any earlier queued action; it runs on the next LIVE state.
        pending = Pending.Thread(threadId)
    }

    // 抽屉需要会话列表而尚未取到：临时建连，拿到列表或 30s 超时后收回
    fun fetchThreadsIfNeeded() {
        // Does nothing while a temporary connection is already open or once a list is known.
        if (driveBy || _state.value.threads != null) return
        driveBy = true
        val failure = runCatching { core.agentConnect() }.exceptionOrNull()
        // A failed connect resets driveBy, so a later call can try again.
        if (failure != null) { driveBy = false; return }
        driveByTimeout?.cancel()
        driveByTimeout = viewModelScope.launch {
            delay(30_000)
            endDriveBy()
        }
    }

    // 收回临时连接；工作台可见时不断开
    private fun endDriveBy() {
        // Only a connection opened by fetchThreadsIfNeeded is taken down, and only while the
        // workbench is not visible.
        if (!driveBy) return
        driveBy = false
        driveByTimeout?.cancel(); driveByTimeout = null
        if (!AgentSessionHolder.screenVisible) {
            runCatching { core.agentDisconnect() }
        }
    }

    // 清空 UI 快照（退出登录时调），并删掉暂存文件
    fun clearThreads() {
        // Resets auth, drawer and staging state only; cards and connection state stay as they are.
        pending = null
        lastPrompt = null
        // Staged copies are deleted one by one; a failed delete is ignored.
        _state.value.staged.forEach { runCatching { java.io.File(it.path).delete() } }
        _state.value = _state.value.copy(
            auth = null, threads = null, staged = emptyList(), heldPrompt = null, composerFill = null,
        )
    }

    // 抽屉「新任务」：在线直接新建，否则缓存到连上后再建
    fun newTaskFromDrawer() {
        // Offline, the request replaces any queued thread switch and is sent on the next LIVE
        // state.
        if (_state.value.connState == "LIVE") { newThread(); return }
        pending = Pending.NewTask
    }

    fun switchThread(threadId: String) {
        Log.i("Workbench", "switchThread → $threadId")
        // Only the request is made here; the resulting stream events and snapshot update the cards
        // through reduce.
        val failure = runCatching { core.agentSwitchThread(threadId) }.exceptionOrNull()
        if (failure != null) {
            Log.i("Workbench", "switchThread 失败: ${failure.message}")
            _state.value = _state.value.copy(lastError = failure.message)
        }
    }

    fun newThread() {
        Log.i("Workbench", "newThread")
        val failure = runCatching { core.agentNewThread() }.exceptionOrNull()
        if (failure != null) _state.value = _state.value.copy(lastError = failure.message)
    }

    // 清空大脑工作区
    fun resetWorkspace() {
        // Guards against a second reset while one is running; the result goes to
        // ResetWorkspaceResult on Main.
        if (_state.value.resetting) return
        _state.value = _state.value.copy(lastError = null, resetting = true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching { core.agentResetWorkspace() }
            withContext(Dispatchers.Main) { ResetWorkspaceResult(result, this@AgentViewModel).run() }
        }
    }

    private companion object {
        const val TAG = "Workbench"
        /**
         * Compared with AgentError.code; the delay array length sets how many reconnects may run
         * between two LIVE states.
         */
        const val ERR_APP_SERVER_DOWN = "app_server_down"
        // app_server_down 自动重连的退避档位
        val AUTO_RECOVER_DELAYS_MS = longArrayOf(600, 2_000, 5_000)
    }
}
