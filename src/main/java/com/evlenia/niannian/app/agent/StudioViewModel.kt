/*
 * Keeps the whole studio screen (works list, the open work's versions, in-flight and failed draws,
 * held draw, errors) in one StateFlow and rebuilds it from agent events. Events from
 * AgentEvents.flow enter reduce, which routes studio frames, image stream methods, session state,
 * auth results and errors to the matching handler. User actions call core, and their results are
 * not read: the state changes they cause arrive later as events through reduce. Every draw passes
 * through send, which either parks it while auth is missing or expired, or records its parameters
 * so the next imageStarted placeholder can carry them for a retry. Media file references are
 * resolved to local paths on IO, deduplicated by fetching, and written back on Main.
 */
package com.evlenia.niannian.app.agent

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talsania.core.AppEvent
import com.talsania.core.ChatCore
import com.evlenia.niannian.app.importImageAttachment
import com.evlenia.niannian.platform.CoreProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import java.io.File

/**
 * 工作台（作品 / 版本 / 作图）的界面状态持有者。
 */
class StudioViewModel(app: Application) : AndroidViewModel(app) {
    internal val core: ChatCore = CoreProvider.get(app)

    /**
     * Every update reads the current value and writes back a copy; this read-then-write is not
     * atomic, so writes are kept on the main thread (fetchMedia switches back to Main before
     * touching state).
     */
    internal val _state = MutableStateFlow(StudioUiState())
    val state: StateFlow<StudioUiState> = _state

    // 刚发出去、还没等到占位的那条 draw：鉴权结果回来时交给 studioOnAuth 判断要不要原样重发。clearWorks 时清
    private var sentDraw: SentDraw? = null

    // 本 VM 是不是主动发过绘图、还没等到 imageStarted
    private var ownDraw = false

    // 最近一次鉴权状态；required_missing / required_expired 时 draw 不发出，存进 heldDraw
    private var authStatus: String? = null

    // 最近一次真正发出的参数 —— 记进 pending，失败后「再试」靠它原样重发
    private var lastSource: String? = null

    /**
     * Like lastSource, this and the next two are overwritten on each successful hand-off in send,
     * including a held draw released through Redraw.
     */
    private var lastMask: String? = null

    private var lastSize: String? = null

    private var lastCount: Int? = null

    // 正在拉取的 file，去重
    internal val fetching = mutableSetOf<String>()

    private companion object {
        const val TAG = "Studio"
    }

    /**
     * The event collector starts before the cache is read, so frames arriving early are not
     * missed; a cached list only replaces state if it arrived before any workList frame had been
     * applied.
     */
    init {
        // 订阅 agent 事件流
        viewModelScope.launch { AgentEvents.flow.collect { reduce(it) } }
        // 先读缓存的作品列表，不等 core 回话
        runCatching { core.agentWorksCached() }.getOrNull()?.let { raw ->
            val works = parseWorkArray(raw)
            // An empty or unparsable cache leaves works null, which elsewhere means the list still
            // has to be fetched.
            if (works.isNotEmpty()) _state.value = _state.value.copy(works = works)
        }
    }

    /** 清空作品状态，只保留 available */
    fun clearWorks() {
        // lastSource/lastMask/lastSize/lastCount and fetching are not reset here; only the
        // draw-tracking flags and the UI state are.
        sentDraw = null
        ownDraw = false
        authStatus = null
        _state.value = StudioUiState(available = _state.value.available)
    }

    /** 取回搁在门前的 draw：提示词回填到输入框 */
    fun takeBackHeld() {
        // Nothing held means nothing to take back, so refill stays untouched.
        val args = _state.value.heldDraw ?: return
        _state.value = _state.value.copy(heldDraw = null, refill = args.prompt)
    }

    /** 输入框已接住回填的提示词，消费掉一次性信号 */
    fun consumeRefill() {
        // refill is a one-shot signal; null means nothing to refill.
        _state.value = _state.value.copy(refill = null)
    }

    // ——— 鉴权结果 —————————————————————————————
    private fun onAuth(status: String) {
        // Stored before deciding, so a Redraw that reaches send is checked against this new status
        // and is parked again if it is still missing or expired.
        authStatus = status
        // studioOnAuth gets the new status, the just-sent draw with its send time, any held draw
        // and the current time, and picks one of three actions.
        when (val action = studioOnAuth(status, sentDraw, _state.value.heldDraw, System.currentTimeMillis())) {
            is StudioAuthAction.Hold -> { // 把 draw 留在门前
                // Clearing these means a later imageStarted is no longer treated as this VM's own
                // draw, so it will not adopt a work.
                sentDraw = null
                ownDraw = false
                _state.value = _state.value.copy(heldDraw = action.args)
            }
            is StudioAuthAction.Redraw -> { // 原样再发一次
                // heldDraw is cleared first; send may set it again if authStatus still blocks.
                _state.value = _state.value.copy(heldDraw = null)
                send(action.args)
            }
            StudioAuthAction.None -> Unit
        }
    }

    /** 请求新建作品：计数加一，界面据此响应 */
    fun requestNewWork() {
        // A counter rather than a flag: StateFlow drops equal values, so each request must be a
        // new number to be seen as a new event.
        _state.value = _state.value.copy(newWorkRequest = _state.value.newWorkRequest + 1)
    }

    // ——— 事件归并 ———————————————————————————————————————————————

    internal fun reduce(e: AppEvent) {
        when (e) {
            is AppEvent.AgentStudio -> reduceStudio(e.frame, e.json)
            is AppEvent.AgentStreamEvent -> reduceStream(e.method, e.paramsJson)
            is AppEvent.AgentSessionState -> {
                // 会话刚接上：重新探测，并刷新当前作品的版本
                if (e.state == "LIVE") {
                    // probe also marks every unfinished placeholder as interrupted, since the
                    // session dropped while they were running.
                    probe()
                    _state.value.activeWorkId?.let { requestVersions(it) }
                }
            }
            is AppEvent.AgentAuth -> onAuth(e.status)
            is AppEvent.AgentError -> when (e.code) {
                "drawBusy", "mediaQuota", "notLeaf", "badMask", "badParent", "badSource", "badId", "badTitle" -> {
                    // Only these codes touch state; any other AgentError code is ignored. Running
                    // placeholders are dropped and failed ones are kept so they can still be
                    // retried.
                    sentDraw = null
                    ownDraw = false
                    // 只留下已失败的 pending
                    _state.value = _state.value.copy(
                        error = e.code to e.message,
                        pending = _state.value.pending.filter { it.failed != null },
                    )
                }
            }
            else -> Unit
        }
    }

    private fun reduceStudio(frame: String, json: String) {
        val s = _state.value
        when (frame) {
            "workList" -> {
                val (works, hasMore) = parseWorks(json)
                // append=true 时接在已有列表尾部，否则整体替换
                val append = runCatching { JSONObject(json).optBoolean("append", false) }
                    .getOrDefault(false)
                // Example: works [A, B] and a page [C] with append=true gives [A, B, C]; a null
                // list counts as empty; without append the page replaces everything.
                val list = if (append) s.works.orEmpty() + works else works
                _state.value = s.copy(works = list, worksHasMore = hasMore)
            }
            "workChanged" -> {
                // 作品有变动就清掉列表；当前作品被删则退出，否则重拉它的版本
                val obj = runCatching { JSONObject(json) }.getOrNull() ?: return
                val workId = obj.optString("workId")
                // Only a removal of the open work counts as deleted; removing any other work just
                // invalidates the list.
                val deleted = obj.optBoolean("removed") && workId == s.activeWorkId
                _state.value = if (deleted) {
                    s.copy(works = null, activeWorkId = null, versions = emptyList(), pending = emptyList(), selectedId = null)
                } else {
                    s.copy(works = null)
                }
                // Compares against the snapshot s, so a change to the open work that was not a
                // removal refetches its versions.
                if (!deleted && s.activeWorkId == workId) requestVersions(workId)
            }
            "versionList" -> {
                val (workId, title, versions) = parseVersions(json)
                // 不是当前作品的版本列表，丢弃
                if (s.activeWorkId != null && workId != s.activeWorkId) return
                val newest = versions.maxByOrNull { it.at }
                // Keeps the old selection only if that id is still in the new list; otherwise the
                // newest by at, or null for an empty list.
                val keep = s.selectedId?.takeIf { id -> versions.any { it.id == id } }
                _state.value = s.copy(
                    activeWorkId = workId,
                    activeTitle = title,
                    versions = versions,
                    // 保住之前选中的，否则选最新
                    selectedId = keep ?: newest?.id,
                )
                // fetchMedia skips empty files and files already being fetched, so repeated lists
                // do not refetch.
                versions.forEach { fetchMedia(it.file) }
            }
            "imageImported" -> {
                // 导入的图作为新作品的首版：直接落地、选中、拉图
                val picture = runCatching { JSONObject(json).optJSONObject("picture")?.let(::parseVersion) }
                    .getOrNull() ?: return
                // The picture's instruction stands in as the work title; works is set null so the
                // list is refetched.
                _state.value = s.copy(
                    works = null,
                    activeWorkId = picture.workId,
                    activeTitle = picture.instruction,
                    versions = listOf(picture),
                    selectedId = picture.id,
                )
                fetchMedia(picture.file)
            }
        }
    }

    private fun reduceStream(method: String, paramsJson: String) {
        if (!method.startsWith("image")) return
        val obj = runCatching { JSONObject(paramsJson) }.getOrNull() ?: return
        // Stream events without a workId are ignored.
        val workId = obj.optString("workId").takeIf(String::isNotEmpty) ?: return
        val s = _state.value
        when (method) {
            "imageStarted" -> {
                // 自己发的图且还没打开作品时，占位所在的作品就成了当前作品
                val adoptWork = ownDraw && s.activeWorkId == null
                if (ownDraw) sentDraw = null // 占位已诞生，不再是「刚发」
                ownDraw = false
                // Missing id falls back to "pending-<millis>"; a parentId that is empty or the
                // text "null" becomes null; an empty instruction falls back to prompt. The retry
                // fields copy the most recent send from this VM.
                val pending = PendingVersion(
                    id = obj.optString("id", "pending-${System.currentTimeMillis()}"),
                    workId = workId,
                    parentId = obj.optString("parentId").let { if (it.isNotEmpty() && it != "null") it else null },
                    kind = VersionKind.parse(obj.optString("kind")),
                    instruction = obj.optString("instruction").ifEmpty { obj.optString("prompt") },
                    startedAt = System.currentTimeMillis(),
                    retrySource = lastSource,
                    retryMask = lastMask,
                    retrySize = lastSize,
                    retryCount = lastCount,
                )
                _state.value = s.copy(
                    activeWorkId = if (adoptWork) workId else s.activeWorkId,
                    activeTitle = if (adoptWork) {
                        provisionalTitle(pending.instruction)
                    } else s.activeTitle,
                    pending = s.pending + pending,
                    selectedId = pending.id, // 正在生成 → 选中占位
                    error = null,
                )
            }
            "imageCompleted" -> {
                val versions = obj.optJSONArray("pictures")?.let { arr ->
                    (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::parseVersion) }
                } ?: emptyList()
                val pendingId = obj.optString("id")
                // Pictures of another work are not merged into the open work's list.
                val same = s.activeWorkId == null || s.activeWorkId == workId
                // Same-id versions are replaced and new ones appended: [a, b] with pictures [b',
                // c] gives [a, b', c]. Pictures of another work leave versions unchanged.
                val merged = if (!same) s.versions else s.versions.filterNot { old -> versions.any { it.id == old.id } } +
                        versions
                _state.value = s.copy(
                    versions = merged,
                    pending = s.pending.filterNot { it.id == pendingId }, // 占位被真版本替换
                    selectedId = if (same) versions.firstOrNull()?.id ?: s.selectedId else s.selectedId,
                    works = null, // 列表需要重拉
                    activeWorkId = s.activeWorkId ?: workId,
                )
                versions.forEach { fetchMedia(it.file) }
            }
            "imageFailed" -> {
                val pendingId = obj.optString("id")
                // Only the placeholder with the matching id changes; an unknown id leaves pending
                // as it was.
                _state.value = s.copy(pending = s.pending.map {
                    if (it.id == pendingId) it.withFailure(obj) else it
                })
            }
        }
    }

    // ——— 动作 ——————————————————————————————————————————————

    /**
     * 探测 features 里有没有 studio。
     *
     * 同时把还没结束的 pending 全标成中断失败，让用户可以再试。
     */
    fun probe() {
        viewModelScope.launch {
            val features = withContext(Dispatchers.IO) {
                runCatching { core.agentFeatures() }.getOrNull()
            }
            // A failed call, unparsable JSON or a missing flag all read as not available.
            val studio = runCatching {
                features != null && JSONObject(features).optBoolean("studio", false)
            }.getOrDefault(false)
            val s = _state.value
            _state.value = s.copy(
                available = studio,
                pending = s.pending.map { if (it.failed == null) it.copy(failed = "", interrupted = true) else it },
            )
            if (studio) requestWorks()
        }
    }

    /** 作品列表封面按需取图 */
    fun fetchCovers() {
        // 优先用预览图，没有就用原图
        _state.value.works.orEmpty().mapNotNull { it.coverPreviewFile ?: it.coverFile }.forEach(::fetchMedia)
    }

    fun requestWorks(before: Long? = null) {
        // Failure is only logged; on success the list comes back as a workList frame.
        runCatching { core.agentListWorks(before) }
            .onFailure { Log.w(TAG, "listWorks 失败", it) }
    }

    /** 翻下一页：以已载入最后一张卡的 updatedAt 为 before 游标 */
    fun moreWorks() {
        val s = _state.value
        if (!s.worksHasMore) return
        // The cursor is the updatedAt of the last loaded card, so this assumes works is ordered
        // with the oldest last.
        val oldest = s.works?.lastOrNull() ?: return
        requestWorks(oldest.updatedAt)
    }

    fun openWork(workId: String) {
        // The title comes from the loaded list, or is empty if the list is null or lacks this
        // work; the real title arrives with versionList.
        _state.value = _state.value.copy(
            activeWorkId = workId,
            activeTitle = _state.value.works?.firstOrNull { it.workId == workId }?.title.orEmpty(),
            versions = emptyList(),
            selectedId = null,
            error = null,
        )
        requestVersions(workId)
    }

    private fun requestVersions(workId: String) {
        runCatching { core.agentListVersions(workId) }
            .onFailure { Log.w(TAG, "listVersions 失败", it) }
    }

    /**
     * activeTitle and pending are kept; a fresh list is requested.
     */
    fun backToList() {
        _state.value = _state.value.copy(
            activeWorkId = null,
            versions = emptyList(),
            selectedId = null,
            error = null,
        )
        requestWorks()
    }

    fun select(id: String) {
        _state.value = _state.value.copy(selectedId = id)
    }

    /** 发一次作图 */
    fun draw(
        prompt: String,
        source: String? = null,
        mask: String? = null,
        size: String? = null,
        count: Int? = null,
        parentId: String? = null,
        workId: String? = null,
    ) {
        send(DrawArgs(prompt, source, mask, size, count, parentId, workId));
    }

    /**
     * draw 与重发共用的出口：鉴权缺失或过期时放进 heldDraw，
     * 否则记下参数后交给 core。
     */
    private fun send(args: DrawArgs) {
        val status = authStatus
        // A parked draw replaces any earlier held draw and nothing reaches core.
        if (status == "required_missing" || status == "required_expired") {
            // 不发出，留在门前等鉴权
            _state.value = _state.value.copy(error = null, heldDraw = args)
            return
        }
        // Recorded before the call; if core throws, sentDraw and ownDraw are undone but these
        // values stay.
        lastSource = args.source
        lastMask = args.mask
        lastSize = args.size
        lastCount = args.count
        ownDraw = true
        sentDraw = SentDraw(args, System.currentTimeMillis())
        _state.value = _state.value.copy(error = null)
        runCatching {
            // A null size is passed as an empty string, and seed is always null.
            core.agentDrawImage(
                args.prompt, args.source, args.mask, args.size.orEmpty(), null, // seed 不给
                args.count?.toUInt(), args.parentId, args.workId,
            )
        }.onFailure { e ->
            ownDraw = false
            sentDraw = null // 没发出去
            Log.w(TAG, "draw 失败", e)
            _state.value = _state.value.copy(error = "net" to (e.message ?: "发不出去"))
        }
    }

    /** 局部重画这张；没有笔迹则整张重画 */
    fun sendEdit(base: VersionItem, strokes: List<Stroke>, prompt: String) {
        if (prompt.isBlank()) return
        viewModelScope.launch {
            // No strokes means a whole-image redraw with no mask.
            val mask = if (strokes.isEmpty()) {
                null
            } else {
                // 光栅化用源图的像素尺寸，遮罩与底图同尺寸
                val result = withContext(Dispatchers.Default) {
                    // Rasterized off the main thread at the source image's pixel size; a null
                    // result ends the edit silently.
                    rasterizeMask(strokes, base.width, base.height)
                } ?: return@launch
                // A mask covering less than MASK_MIN_AREA_RATIO of the image is rejected with the
                // tooSmall error and no draw.
                if (result.areaRatio < MASK_MIN_AREA_RATIO) {
                    // 涂得太小：提示，不发
                    _state.value = _state.value.copy(error = "tooSmall" to "")
                    return@launch
                }
                result.dataUri
            }
            // 这张图作为底图
            draw(
                prompt = prompt.trim(),
                source = base.url,
                mask = mask,
                parentId = base.id,
                workId = base.workId,
            )
        }
    }

    /**
     * 原地「再试」：用失败快照里的参数重新下发，可换一个提示词。
     */
    fun retry(pendingId: String, prompt: String? = null) {
        val s = _state.value
        val pending = s.pending.firstOrNull { it.id == pendingId } ?: return
        // The failed placeholder is removed before redrawing; if auth then parks the draw, its
        // arguments live on only in heldDraw.
        _state.value = s.copy(pending = s.pending.filterNot { it.id == pendingId })
        // A blank or absent new prompt falls back to the original instruction.
        val p = prompt?.trim()?.takeIf(String::isNotEmpty) ?: pending.instruction
        draw(
            prompt = p,
            source = pending.retrySource,
            mask = pending.retryMask,
            size = pending.retrySize,
            count = pending.retryCount,
            parentId = pending.parentId,
            workId = pending.workId,
        )
    }

    fun dismissPending(pendingId: String) {
        val s = _state.value
        _state.value = s.copy(pending = s.pending.filterNot { it.id == pendingId })
    }

    /** 从相册导入：读图 → 转成 dataUri → 交给 core 入库 */
    fun importFromUri(context: Context, uri: Uri) {
        viewModelScope.launch {
            val dataUri = withContext(Dispatchers.IO) {
                runCatching {
                    // Any read failure, including a null attachment, becomes null and is reported
                    // as a net error.
                    val attachment = importImageAttachment(context, uri)
                        ?: error("读不出这张图")
                    val bytes = File(attachment.path).readBytes()
                    "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
                }.onFailure { Log.w(TAG, "导入读图失败", it) }.getOrNull()
            }
            if (dataUri == null) {
                _state.value = _state.value.copy(error = "net" to "这张图读不出来")
                return@launch
            }
            importImage(dataUri)
        }
    }

    fun importImage(dataUri: String) {
        _state.value = _state.value.copy(error = null)
        // Failure sets a net error; on success the imported picture arrives as an imageImported
        // frame.
        runCatching { core.agentImportImage(dataUri, null) }
            .onFailure { e -> _state.value = _state.value.copy(error = "net" to (e.message ?: "导入失败")) }
    }

    fun deleteWork(workId: String) {
        // No local change here; the list updates through the workChanged frame that follows.
        runCatching { core.agentDeleteWork(workId) }
            .onFailure { e -> _state.value = _state.value.copy(error = "net" to (e.message ?: "删不掉")) }
    }

    fun deleteVersion(id: String) {
        runCatching { core.agentDeleteVersion(id) }
            .onFailure { e -> _state.value = _state.value.copy(error = "net" to (e.message ?: "删不掉")) }
        // Versions are re-requested whether or not the delete call threw.
        _state.value.activeWorkId?.let(::requestVersions)
    }

    fun rename(workId: String, title: String) {
        // The new title shows at once and is not reverted if the rename fails; only an error is
        // set.
        _state.value = _state.value.copy(activeTitle = title) // 乐观更新
        runCatching { core.agentRenameWork(workId, title) }
            .onFailure { e -> _state.value = _state.value.copy(error = "net" to (e.message ?: "改不了名")) }
    }

    fun setCover(workId: String, id: String) {
        runCatching { core.agentSetCover(workId, id) }
            .onFailure { e -> _state.value = _state.value.copy(error = "net" to (e.message ?: "设不了封面")) }
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    // ——— 图片拉取 ——————————————————————————————————————————————
    // file 指针经 core 换成本机路径；拉取在 IO，写状态回到主线程。

    private fun fetchMedia(file: String) {
        // The file is marked before launching, so a second call in the same frame returns early.
        if (file.isEmpty() || file in fetching) return
        fetching += file
        viewModelScope.launch(Dispatchers.IO) {
            val path = runCatching { core.agentFetchMedia(file) }
                .onFailure { Log.w(TAG, "取图失败 $file", it) }
                .getOrNull()
            withContext(Dispatchers.Main) {
                // Unmarked on every outcome; after a failure the path is null and a later call can
                // try the same file again.
                fetching -= file
                if (path != null) attachPath(file, path)
            }
        }
    }

    // 把拉到的本机路径挂到对应版本上，并记进封面路径表
    internal fun attachPath(file: String, path: String) {
        val s = _state.value
        // Every version using this file gets the path, and coverPaths keeps one entry per file,
        // later fetches overwriting earlier ones.
        _state.value = s.copy(
            versions = s.versions.map { if (it.file == file) it.copy(localPath = path) else it },
            coverPaths = s.coverPaths + (file to path),
        )
    }

}
