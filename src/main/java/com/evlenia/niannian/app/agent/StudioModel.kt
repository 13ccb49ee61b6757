/*
 * Derives studio UI state and converts data for it: how to react to a credential change, numbering
 * for settled and pending versions, the base image for a redraw, failure categories, JSON parsing
 * with silent fallbacks, stroke-to-mask rasterizing, and view/image point mapping. Every function
 * takes what it needs as arguments and keeps no state between calls. rasterizeMask is the only one
 * that allocates and frees a Bitmap. toImagePoint and toViewPoint use the same contain-scale-pan
 * model, so with positive sizes a point run through one and then the other comes back to where it
 * started.
 */
package com.evlenia.niannian.app.agent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Base64
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import java.io.ByteArrayOutputStream
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

/**
 * Agent Studio 的逻辑层。
 *
 * 覆盖两类逻辑：
 *  1. 状态派生（VM 拼装 UI 快照用）：[studioOnAuth]（凭证恢复后的动作决策）、[provisionalTitle]（会话标题）、
 *     [versionSlots]（版本编号 + 等待版本带）、[canvasVersion]（取底稿）、失败解析 [withFailure]/[failNote]。
 *  2. 数据转换：JSON 解析 [parseWorks]/[parseWorkArray]/[parseVersions]、
 *     遮罩栅格化 [rasterizeMask]、坐标变换 [toImagePoint]/[toViewPoint]。
 */

// 凭证失效后，已发出的画图请求可挂起待重画的时间窗（毫秒）。
internal const val HOLD_WINDOW_MS = 15_000L

// 笔刷外扩宽度相对图像长边的比例。
internal const val MASK_DILATE_RATIO = 0.02f

// 遮罩最小面积占比。
internal const val MASK_MIN_AREA_RATIO = 0.002f

// ---------- 状态模型与派生 ----------

/**
 * 凭证状态变化时的动作：到账（[status] == "ready"）时有待承接的 [held] 发 [StudioAuthAction.Redraw]，否则 [StudioAuthAction.None]；
 * 未到账时若 [sent] 发出未超过 [HOLD_WINDOW_MS] 则发 [StudioAuthAction.Hold]，否则 [StudioAuthAction.None]。
 */
internal fun studioOnAuth(
    status: String,
    sent: SentDraw?,
    held: DrawArgs?,
    now: Long,
): StudioAuthAction = when {
    // "ready" is checked first, so a sent request is never held once credentials are back.
    // Example: not ready, sent.at=1000: now=16000 gives a difference of 15000, which is within the
    // window, so Hold; now=16001 gives None.
    status == "ready" -> if (held != null) StudioAuthAction.Redraw(held) else StudioAuthAction.None
    sent != null && now - sent.at <= HOLD_WINDOW_MS -> StudioAuthAction.Hold(sent.args)
    else -> StudioAuthAction.None
}

/** 会话标题占位：指令去首尾空白、连续空白折叠为一个空格，超 24 字截断并加省略号。 */
internal fun provisionalTitle(instruction: String): String {
    // Example: "  draw \n a   cat " becomes "draw a cat". The 24 limit counts Kotlin String chars.
    val t = instruction.trim().replace(Regex("\\s+"), " ")
    return if (t.length <= 24) t else t.take(24) + "…"
}

/**
 * 版本编号：实定稿按 at 升序编为 v1..vk，其后第 n 个等待版编为 v(k+n)。
 * [StudioUiState.activeWorkId] 为空时不按会话过滤等待版；否则只保留属于该会话的等待版。
 */
internal fun versionSlots(state: StudioUiState): List<VersionSlot> {
    // sortedBy is stable, so versions with equal at keep their incoming order and label.
    val settled = state.versions.sortedBy { it.at }
    // Parent labels resolve only among settled versions. A parentId not found here yields a null
    // parentLabel.
    val labelById = settled.mapIndexed { i, v -> v.id to "v${i + 1}" }.toMap()
    val slots = settled.map {
        VersionSlot(it.id, it, null, labelById.getValue(it.id), it.parentId?.let(labelById::get), it.instruction)
    }.toMutableList()
    // Pending rows keep list order and continue numbering after the settled count. Example: 3
    // settled and 2 matching pending give v4 and v5. A filtered-out pending row uses no number.
    state.pending.filter {
        it.workId == state.activeWorkId || state.activeWorkId == null
    }.forEachIndexed { i, p ->
        slots += VersionSlot(
            id = p.id, item = null, pending = p, label = "v${settled.size + i + 1}",
            parentLabel = p.parentId?.let(labelById::get), instruction = p.instruction,
        )
    }
    return slots
}

/**
 * 当前底稿（重画目标 / 画布常驻图）：选中实定稿 → 选中等待版有父辈时取其实定父辈（找不到为 null）
 * → 最新实定稿 → null。
 */
internal fun canvasVersion(state: StudioUiState): VersionItem? {
    // A selected settled version wins outright.
    state.versions.find { it.id == state.selectedId }?.let { return it }
    // A selected pending row whose parent is missing from versions returns null here and does not
    // fall back to the latest version. A pending row with no parentId falls through to the next
    // step.
    state.pending.find { it.id == state.selectedId }?.parentId
        ?.let { pid -> return state.versions.find { it.id == pid } }
    // Returns null when there are no settled versions.
    return state.versions.maxByOrNull { it.at }
}

// ---------- 失败语义 ----------

/**
 * 把失败帧 [p] 写入等待行：message 去首尾空白后为空时用默认文案；code 为空串记 null；
 * stage 仅保留 "input"/"output"，其余记 null。
 */
internal fun PendingVersion.withFailure(p: JSONObject): PendingVersion = copy(
    failed = (p.opt("message") as? String)?.trim().orEmpty().ifEmpty { "没画出来" },
    failCode = (p.opt("code") as? String)?.takeIf { it.isNotEmpty() },
    failStage = (p.opt("stage") as? String)?.takeIf { it == "input" || it == "output" },
)

/**
 * 失败行的「成因 + 积分态」视图；调用方（Compose 层）把 [FailView.note] 映射为文案。
 */
internal fun failNote(row: PendingVersion): FailView {
    // 中断最先判，不看分类码。
    if (row.interrupted) return FailView(FailNote.INTERRUPTED, true)
    // 按服务端分类码映射；缺码或未知码落到下方兜底。
    when (row.failCode) {
        "contentBlocked" -> return when (row.failStage) {
            "input" -> FailView(FailNote.CONTENT_INPUT, false)
            "output" -> FailView(FailNote.CONTENT_OUTPUT, true)
            else -> FailView(FailNote.CONTENT, true)
        }
        "rateLimited" -> return FailView(FailNote.RATE_LIMITED, true)
        "upstream" -> return FailView(FailNote.UPSTREAM, true)
        "authExpired" -> return FailView(FailNote.AUTH, true)
        "insufficientCredits" -> return FailView(FailNote.CREDITS, true)
        "timeout" -> return FailView(FailNote.TIMEOUT, true)
    }
    // 兜底：有可展示的失败消息则直接展示，否则按超时处理。
    return when {
        // failed is null or blank here. Rows that went through withFailure always carry a
        // non-empty failed text, so with an unknown or missing code they end up as MESSAGE.
        row.failed.isNullOrBlank() -> FailView(FailNote.TIMEOUT, true)
        else -> FailView(FailNote.MESSAGE, true)
    }
}

/**
 * 作品列表分页 JSON → ([当页 items], hasMore)。
 *
 * 解析失败时静默返回空列表 + hasMore=false，不抛异常，与 [parseWorkArray] 策略一致。
 */
internal fun parseWorks(json: String): Pair<List<WorkSummary>, Boolean> = runCatching {
    // Malformed input makes the JSONObject constructor throw, and runCatching turns that into the
    // fallback. A missing hasMore reads as false.
    val o = JSONObject(json)
    val items = o.optJSONArray("items") ?: JSONArray()
    workItems(items) to o.optBoolean("hasMore")
}.getOrDefault(emptyList<WorkSummary>() to false)

/**
 * 作品数组形态 → 列表。
 *
 * 防御性：[runCatching] 包整段，解析失败返回空列表；元素非 JSONObject（如 null）跳过；
 * 缺字段按默认值（空串/0/null cover）。
 */
internal fun parseWorkArray(json: String): List<WorkSummary> =
    runCatching { workItems(JSONArray(json)) }.getOrDefault(emptyList())

/** 解析作品数组，[arr] 非对象元素跳过（与 [parseVersions] items 单件级防御同策略）。 */
private fun workItems(arr: JSONArray): List<WorkSummary> =
    (0 until arr.length()).mapNotNull { i ->
        arr.optJSONObject(i)?.run {
            // optString returns an empty string for a missing key and the text "null" for a JSON
            // null, which is why the cover fields filter out both. workId and title keep an empty
            // string. Missing numbers read as 0.
            WorkSummary(
                workId = optString("workId"),
                medium = Medium.parse(optString("medium")),
                title = optString("title"),
                coverFile = optString("coverFile").takeIf { it.isNotEmpty() && it != "null" },
                coverPreviewFile = optString("coverPreviewFile").takeIf { it.isNotEmpty() && it != "null" },
                count = optInt("count"),
                updatedAt = optLong("updatedAt"),
            )
        }
    }

/** 解析单个版本对象（null/非对象元素由 caller 跳过）。 */
internal fun parseVersion(v: JSONObject): VersionItem = VersionItem(
    id = v.optString("id"),
    medium = Medium.parse(v.optString("medium")),
    file = v.optString("file"),
    url = v.optString("url"),
    previewFile = v.optString("previewFile").takeIf { it.isNotEmpty() && it != "null" },
    workId = v.optString("workId"),
    parentId = v.optString("parentId").takeIf { it.isNotEmpty() && it != "null" },
    kind = VersionKind.parse(v.optString("kind")),
    instruction = v.optString("instruction"),
    width = v.optInt("width"),
    height = v.optInt("height"),
    at = v.optLong("at"),
)

/**
 * 版本列表 JSON → (workId, title, 版本列表)，版本按 items 原顺序返回。
 *
 * 防御：解析失败静默返回 ("", "", 空列表)；items 中非对象元素跳过。
 */
internal fun parseVersions(json: String): Triple<String, String, List<VersionItem>> = runCatching {
    // Any exception inside the block yields the ("", "", empty) triple, never a partial result.
    val o = JSONObject(json)
    val items = o.optJSONArray("items") ?: JSONArray()
    val list = (0 until items.length()).mapNotNull { i ->
        items.optJSONObject(i)?.let { parseVersion(it) }
    }
    // workId and title come from the top-level object, not from the items.
    Triple(o.optString("workId"), o.optString("title"), list)
}.getOrDefault(Triple("", "", emptyList()))

/**
 * 把 [strokes] 在 [width]×[height] 画布上栅格化成 [MaskResult]（PNG data URL + 覆盖率）。
 *
 *  1. 底色为不透明黑；笔刷与套索以 PorterDuff.CLEAR 挖出透明区，橡皮以 PorterDuff.SRC 补回不透明黑。
 *  2. 笔宽外扩：笔刷宽度 = [Stroke.Brush.width] + px，px = max(2, max(W,H) * [MASK_DILATE_RATIO])；橡皮按原宽。
 *  3. 套索：≥3 点闭合填充，再以 2·px 宽描边；不足 3 点忽略。
 *  4. 单点笔画画成极短线段，以便圆头笔帽留下圆点。
 *  5. 覆盖率 = 抽样行中 alpha < 128 的像素占比，行步长 `max(1, height / 256)`。
 *
 * strokes 为空或 width/height ≤ 0 时返回 null。
 */
internal fun rasterizeMask(strokes: List<Stroke>, width: Int, height: Int): MaskResult? {
    if (strokes.isEmpty() || width <= 0 || height <= 0) return null
    // ARGB_8888 keeps an alpha channel, which is what marks the masked area.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Starts fully opaque, so only pixels that strokes clear end up transparent.
    canvas.drawColor(android.graphics.Color.BLACK)
    // Example: 1000×800 gives 1000·0.02 = 20. A 50×50 image gives 1, which is raised to 2.
    val px = max(2f, max(width, height) * MASK_DILATE_RATIO)
    val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.BLACK
        // CLEAR sets the covered pixels to transparent whatever the paint colour. Anti-aliased
        // edges come out partially transparent.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.BLACK
        // SRC writes the paint's opaque black over the covered pixels, restoring them.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    for (s in strokes) {
        // Style and stroke width are changed on this shared Paint for each stroke, so every branch
        // sets both before drawing.
        val p = if (s is Stroke.Erase) erasePaint else brushPaint
        if (s is Stroke.Lasso) {
            if (s.points.size < 3) continue
            val path = Path().apply {
                moveTo(s.points[0].x, s.points[0].y)
                s.points.drop(1).forEach { lineTo(it.x, it.y) }
                close()
            }
            p.style = Paint.Style.FILL
            canvas.drawPath(path, p)
            // 套索外沿再描一圈 2·px 宽的边。
            p.style = Paint.Style.STROKE
            // A stroke is centred on the outline, so a 2·px width reaches px beyond the filled
            // region.
            p.strokeWidth = 2f * px
            canvas.drawPath(path, p)
            continue
        }
        val lineW = when (s) {
            is Stroke.Brush -> s.width + px
            is Stroke.Erase -> s.width
            is Stroke.Lasso -> 0f
        }
        p.style = Paint.Style.STROKE
        p.strokeWidth = lineW
        if (s.points.size == 1) {
            val pt = s.points[0]
            // The 0.01 offset gives the path a length, so the round cap is drawn as a dot of
            // diameter lineW.
            canvas.drawLine(pt.x, pt.y, pt.x + 0.01f, pt.y, p)
        } else {
            val path = Path().apply {
                moveTo(s.points[0].x, s.points[0].y)
                s.points.drop(1).forEach { lineTo(it.x, it.y) }
            }
            canvas.drawPath(path, p)
        }
    }
    // Example: height 1000 gives stride 3, which samples rows 0, 3, …, 999 (334 rows). Any height
    // under 512 gives stride 1, so every row is sampled.
    val stride = max(1, height / 256)
    val row = IntArray(width)
    var total = 0
    var masked = 0
    var y = 0
    while (y < height) {
        bitmap.getPixels(row, 0, width, 0, y, width, 1)
        for (x in 0 until width) {
            total += 1
            // ushr 24 takes the alpha byte of the ARGB int. Below 128 counts a pixel as masked, so
            // soft edges count only when they are mostly cleared.
            if (row[x] ushr 24 < 128) masked += 1
        }
        y += stride
    }
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    // The bitmap must not be used after recycle, so the sampling and compressing above have to
    // come first.
    bitmap.recycle()
    val dataUrl = "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    val coverage = if (total == 0) 1f else masked.toFloat() / total
    return MaskResult(dataUrl, coverage)
}

// 画布坐标 ↔ 图像像素坐标（contain + 缩放 + 拖动）：
// view→image（手指→图像像素）与 image→view（画回叠加层屏幕位置）互逆。

/** 视图点 → 图像像素坐标。[imgWidth]/[imgHeight] 或 [viewSize] 的宽高非正时返回 [Offset.Zero]。 */
internal fun toImagePoint(
    view: Offset, viewSize: Size, imgWidth: Int, imgHeight: Int, scale: Float, offset: Offset,
): Offset {
    if (imgWidth <= 0 || imgHeight <= 0 || viewSize.width <= 0f || viewSize.height <= 0f) return Offset.Zero
    // Fits the whole image inside the view, then applies the zoom. Example: view 1000×500, image
    // 2000×2000 gives min(0.5, 0.25)=0.25, and scale 2 makes it 0.5.
    val contain = minOf(viewSize.width / imgWidth, viewSize.height / imgHeight) * scale
    val cx = viewSize.width / 2f + offset.x
    val cy = viewSize.height / 2f + offset.y
    // Continuing the example with offset zero: view point (500,250) is the view centre and maps to
    // image (1000,1000). View point (600,250) maps to x = 100/0.5 + 1000 = 1200.
    return Offset(((view.x - cx) / contain) + imgWidth / 2f, ((view.y - cy) / contain) + imgHeight / 2f)
}

/** 图像点 → 视图坐标（[toImagePoint] 的逆）。[imgWidth]/[imgHeight] 非正时返回 [Offset.Zero]。 */
internal fun toViewPoint(
    img: Offset, viewSize: Size, imgWidth: Int, imgHeight: Int, scale: Float, offset: Offset,
): Offset {
    // Unlike toImagePoint, view size is not checked. A zero view side makes contain 0, so every
    // point lands on the pan centre.
    if (imgWidth <= 0 || imgHeight <= 0) return Offset.Zero
    val contain = minOf(viewSize.width / imgWidth, viewSize.height / imgHeight) * scale
    val cx = viewSize.width / 2f + offset.x
    val cy = viewSize.height / 2f + offset.y
    // Reverses toImagePoint: image (1200,1000) in the example above maps back to (600,250).
    return Offset(cx + (img.x - imgWidth / 2f) * contain, cy + (img.y - imgHeight / 2f) * contain)
}
