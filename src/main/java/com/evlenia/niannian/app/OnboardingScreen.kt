/*
 * Runs the first-launch onboarding flow, and a shorter feature tour, as a step machine: WELCOME,
 * FEATURES, CHECK, LOCAL, DONE. OnboardingScreen keeps the current step and a saveable started
 * flag, reads all device and download data from the ChatViewModel state flow, and hands slices of
 * it to one page composable per step. Entering CHECK triggers loadOnboardingPlan. The resulting
 * plan then decides whether CHECK leads to LOCAL or straight to DONE. LocalPage works out the
 * download progress from the plan, the per-model states and the byte stats. Before a download
 * starts, it may ask for confirmation on a metered network and then for notification permission.
 */
package com.evlenia.niannian.app

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talsania.core.DownloadState
import com.talsania.core.OnboardingGrade
import com.talsania.core.OnboardingModel
import com.talsania.core.OnboardingPlan
import com.evlenia.niannian.app.ui.AiDialogButton
import com.evlenia.niannian.app.ui.AiPrimaryButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnRow
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.util.Locale

/**
 * Tour mode starts at FEATURES, ends there, and lets the system back gesture finish it; the normal
 * flow starts at WELCOME and can only move forward.
 */
@Composable
fun OnboardingScreen(vm: ChatViewModel, isTour: Boolean = false, onFinish: () -> Unit) {
    val s by vm.state.collectAsState()
    val nn = NnTheme.colors
    if (isTour) BackHandler(onBack = onFinish)
    // Both step and started use rememberSaveable, so the current page and whether a download was
    // begun survive configuration changes.
    var step by rememberSaveable { mutableStateOf(if (isTour) OnbStep.FEATURES else OnbStep.WELCOME) }
    var started by rememberSaveable { mutableStateOf(false) }
    // Keyed on step, so the plan load is launched when CHECK is entered and again if the
    // composition is recreated while on CHECK; other steps do nothing here.
    LaunchedEffect(step) { if (step == OnbStep.CHECK) vm.loadOnboardingPlan() }
    val plan = s.onboardingPlan
    Column(
        Modifier
            .fillMaxSize()
            .background(nn.canvas)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.s4, vertical = nnSpace.s2),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Skip is offered on every non-final step of the real onboarding, but never in tour
            // mode, where back or the tour-done button exits instead.
            if (step != OnbStep.DONE && !isTour) AiTextButton(stringResource(R.string.onb_skip), onFinish)
        }
        Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = nnSpace.s8)) {
            when (step) {
                OnbStep.WELCOME -> WelcomePage()
                OnbStep.FEATURES -> FeaturesPage()
                // CheckPage shows a placeholder until both the probe and the plan are non-null.
                OnbStep.CHECK -> CheckPage(s.onboardingProbe, plan, s.localLlmMinRamGb)
                OnbStep.LOCAL -> LocalPage(
                    onBegin = vm::onboardingBegin,
                    plan = plan,
                    minRamGb = s.localLlmMinRamGb,
                    models = s.models,
                    stats = s.downloadStats,
                    started = started,
                    onStarted = { started = true },
                    onDone = { step = OnbStep.DONE },
                    onBackground = onFinish,
                )
                // deviceTierLow only selects which knowledge-base hint the final page shows.
                OnbStep.DONE -> DonePage(s.deviceTierLow)
            }
        }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.s8, vertical = nnSpace.s6),
        ) {
            when (step) {
                OnbStep.WELCOME -> AiPrimaryButton(
                    text = stringResource(R.string.onb_next),
                    onClick = { step = OnbStep.FEATURES },
                    modifier = Modifier.fillMaxWidth(),
                )
                OnbStep.FEATURES -> AiPrimaryButton(
                    text = stringResource(if (isTour) R.string.onb_tour_done else R.string.onb_next),
                    onClick = { if (isTour) onFinish() else step = OnbStep.CHECK },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Disabled until the plan has loaded; a plan whose model list is empty has nothing
                // to download, so the flow jumps straight from CHECK to DONE.
                OnbStep.CHECK -> AiPrimaryButton(
                    text = stringResource(R.string.onb_next),
                    onClick = {
                        step = if (plan != null && plan.models.isEmpty()) OnbStep.DONE else OnbStep.LOCAL
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = plan != null,
                )
                // LOCAL draws its own action buttons inside LocalPage, so the shared bottom bar
                // stays empty on that step.
                OnbStep.LOCAL -> Unit
                OnbStep.DONE -> AiPrimaryButton(
                    text = stringResource(R.string.onb_start),
                    onClick = onFinish,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

@Composable
private fun WelcomePage() {
    val nn = NnTheme.colors
    Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Center) {
        Text(stringResource(R.string.onb_welcome_title), color = nn.ink1, style = nnType.display)
        Spacer(Modifier.height(nnSpace.s4))
        Text(stringResource(R.string.onb_welcome_sub), color = nn.ink2, style = nnType.body)
    }
}

@Composable
private fun FeaturesPage() {
    val nn = NnTheme.colors
    // Pairs a title string resource with a description string resource for each pager page.
    data class F(val title: Int, val desc: Int)
    val items = listOf(
        F(R.string.onb_feat_assistants_title, R.string.onb_feat_assistants_desc),
        F(R.string.onb_feat_tasks_title, R.string.onb_feat_tasks_desc),
        F(R.string.onb_feat_memory_title, R.string.onb_feat_memory_desc),
        F(R.string.onb_feat_voice_title, R.string.onb_feat_voice_desc),
    )
    // 按页查看（HorizontalPager）
    val pager = rememberPagerState(pageCount = { items.size })
    // The pager takes the remaining height through weight(1f), so the dot row below always stays
    // visible.
    Column(Modifier.fillMaxHeight()) {
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            val feature = items[page]
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
                // Zero-padded one-based page index, e.g. page 0 shows "01" and page 3 shows "04";
                // Locale.US keeps the digits ASCII.
                Text(
                    "%02d".format(Locale.US, page + 1),
                    color = nn.ink3,
                    style = nnType.caption.tnum,
                )
                Spacer(Modifier.height(nnSpace.s3))
                Text(stringResource(feature.title), color = nn.ink1, style = nnType.display)
                Spacer(Modifier.height(nnSpace.s4))
                Text(stringResource(feature.desc), color = nn.ink2, style = nnType.body)
            }
        }
        // 页点指示
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = nnSpace.s4),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // One 6dp dot per feature; only the dot matching pager.currentPage is drawn in ink1,
            // the rest use the border colour.
            repeat(items.size) { i ->
                Box(
                    Modifier
                        .padding(horizontal = nnSpace.s1)
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(if (i == pager.currentPage) nn.ink1 else nn.lineBorder),
                )
            }
        }
    }
}

/** 设备检测：探测数据 + 通过/注意标签 */
@Composable
fun CheckPage(probe: OnbProbe?, plan: OnboardingPlan?, minRamGb: Int) {
    val nn = NnTheme.colors
    Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Center) {
        Text(stringResource(R.string.onb_check_title), color = nn.ink1, style = nnType.display)
        Spacer(Modifier.height(nnSpace.s8))
        // Column is inline, so this return leaves CheckPage itself, showing only the title and an
        // ellipsis until both inputs arrive.
        if (probe == null || plan == null) {
            Text("…", color = nn.ink3, style = nnType.body)
            return
        }
        // RAM, disk and CPU pass states come from the plan's verdicts, while the ABI row is judged
        // directly from the probe's arm64 flag.
        val rows = listOf(
            CheckItem(
                label = stringResource(R.string.onb_check_ram),
                value = "%.0f GB".format(Locale.US, probe.ramMb / 1024f),
                pass = plan.ramOk,
            ),
            CheckItem(
                label = stringResource(R.string.onb_check_abi),
                value = if (probe.arm64) "arm64-v8a" else "—",
                pass = probe.arm64,
            ),
            CheckItem(
                label = stringResource(R.string.onb_check_cpu),
                value = listOfNotNull(
                    if (probe.dotprod) "dotprod" else null,
                    if (probe.fp16) "fp16" else null,
                    if (probe.i8mm) "i8mm" else null,
                ).joinToString(" ").ifEmpty { "—" },
                pass = plan.cpuOk,
            ),
            CheckItem(
                label = stringResource(R.string.onb_check_disk),
                value = "%.1f GB".format(Locale.US, probe.freeDiskMb / 1024f),
                pass = plan.diskOk,
            ),
        )
        // 卡片承载各检测行，行间加分隔线
        Column(modifier = Modifier.fillMaxWidth().nnCardSurface()) {
            // A divider is drawn before every row except the first, so n rows get n−1 dividers.
            rows.forEachIndexed { i, c ->
                if (i > 0) NnDivider(indent = NnComponent.Row.paddingX)
                CheckRowV2(c)
            }
        }
        Spacer(Modifier.height(nnSpace.s8))
        // 建议文案（按评级分档）
        val gradeRes = when (plan.grade) {
            OnboardingGrade.LOCAL_READY -> R.string.onb_grade_local
            OnboardingGrade.ONLINE_ONLY -> when (plan.reason) {
                "cpu" -> R.string.onb_grade_cpu
                "slow_cpu" -> R.string.onb_grade_slow_cpu
                else -> R.string.onb_grade_online
            }
            OnboardingGrade.UNSUPPORTED -> R.string.onb_grade_unsupported
        }
        // minRamGb is passed as a format argument to whichever grade string is chosen.
        Text(
            stringResource(gradeRes, minRamGb),
            color = nn.ink1,
            style = nnType.body,
        )
    }
}

/** 检测行：名称 + 数值 + 通过/注意标签 */
@Composable
private fun CheckRowV2(item: CheckItem) {
    val nn = NnTheme.colors
    NnRow(twoLine = true) {
        Column(Modifier.weight(1f).padding(vertical = nnSpace.related)) {
            Text(item.label, color = nn.ink1, style = nnType.body)
            Text(item.value, color = nn.ink3, style = nnType.bodySm.tnum)
        }
        // A failed check is shown with a Warning tone rather than Danger.
        NnTag(
            text = stringResource(if (item.pass) R.string.onb_check_pass else R.string.onb_check_fail),
            tone = if (item.pass) NnTagTone.Success else NnTagTone.Warning,
        )
    }
}

/** 本地 AI 页：开始前 / 下载中 / 全部就绪 / 后台下载 */
@Composable
fun LocalPage(
    onBegin: (List<String>) -> Unit,
    plan: OnboardingPlan?,
    minRamGb: Int,
    models: List<UiModel>,
    stats: Map<String, UiDownloadStats>,
    started: Boolean,
    onStarted: () -> Unit,
    onDone: () -> Unit,
    onBackground: () -> Unit,
) {
    val nn = NnTheme.colors
    // Without a plan, nothing at all is drawn, including the buttons, since the bottom bar leaves
    // LOCAL empty.
    if (plan == null) return
    val context = LocalContext.current
    // 选中模型跨配置变更保留
    var showCellularConfirm by remember { mutableStateOf(false) }
    // The chosen ids are stored as one comma-joined string so they can be saved across
    // configuration changes; an empty string means nothing has been started yet.
    var selectedIds by rememberSaveable { mutableStateOf("") }
    var pendingIds by rememberSaveable { mutableStateOf(emptyList<String>()) }
    // Passes the ids to onBegin, records them as the selection that narrows what is shown, then
    // flips the hoisted started flag.
    val startDownload: (List<String>) -> Unit = { ids -> onBegin(ids); selectedIds = ids.joinToString(","); onStarted() }
    // 通知权限回调后开始下载（无论是否授权）
    val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        startDownload(pendingIds)
    }
    // pendingIds is stored first because both the confirm dialog and the permission callback read
    // it later, not the ids argument.
    val requestDownload: (List<String>) -> Unit = requestDownload@{ ids ->
        pendingIds = ids
        // 计费网络下总量超 50MB 时二次确认
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only models that are not ready count toward the size, e.g. a 40 MB and a 20 MB pending
        // model give 60 MB, above the 50 MB limit of 52,428,800 bytes, so a metered network
        // triggers the dialog.
        val total = plan.models.filter { it.id in ids && !it.ready }.fold(0uL) { acc, m -> acc + m.sizeBytes }
        if (cm.isActiveNetworkMetered && total > 50uL * 1024uL * 1024uL) {
            showCellularConfirm = true
            return@requestDownload
        }
        // Android 13+ 先请求通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later, the download starts only from the permission callback; older
            // versions start at once.
            notifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        } else {
            startDownload(ids)
        }
    }
    val modelsById = models.associateBy { it.id }
    // The view-model state wins when the model is known there; otherwise the plan's ready flag
    // maps to Ready with an empty path or to Idle.
    fun stateOf(id: String, ready: Boolean): DownloadState = modelsById[id]?.state
        ?: if (ready) DownloadState.Ready("") else DownloadState.Idle
    // Splitting an empty string yields one empty element, which the filter drops, so before any
    // download starts "shown" is every plan model.
    val selected = selectedIds.split(",").filter { it.isNotEmpty() }.toSet()
    val shown = if (selected.isEmpty()) plan.models else plan.models.filter { it.id in selected }
    // Each size is floored at one byte, so a zero-size model still weighs in and totalSize is only
    // 0.0 when shown is empty.
    val totalSize = shown.fold(0.0) { acc, m -> acc + m.sizeBytes.coerceAtLeast(1uL).toDouble() }
    // Verifying counts as 0.99, so the bar stays just short of full until the model reaches Ready.
    fun fraction(m: OnboardingModel): Double = when (val st = stateOf(m.id, m.ready)) {
        is DownloadState.Ready -> 1.0
        is DownloadState.Downloading -> st.progress.toDouble()
        DownloadState.Verifying -> 0.99
        is DownloadState.Retrying -> st.progress.toDouble()
        else -> 0.0
    }
    // Progress is weighted by size, e.g. a Ready 100 MB model plus a 300 MB model at 0.5 gives
    // (100 + 150) / 400 = 0.625.
    val totalDone = shown.map { m -> fraction(m) * m.sizeBytes.coerceAtLeast(1uL).toDouble() }.sum()
    val progress = if (totalSize == 0.0) 0.0 else totalDone / totalSize
    // all() is true on an empty list, so a plan with no models counts as all ready.
    val allReady = shown.all { stateOf(it.id, it.ready) is DownloadState.Ready }
    val anyDownloading = shown.any { stateOf(it.id, it.ready) is DownloadState.Downloading }
    val anyVerifying = shown.any { stateOf(it.id, it.ready) == DownloadState.Verifying }
    // This reads the view-model state directly rather than through stateOf, so only a live
    // Downloading, Verifying or Retrying state counts as activity. Once started is set, the page
    // never returns to the idle layout.
    val idle = !started && shown.none {
        val st = modelsById[it.id]?.state
        st is DownloadState.Downloading || st == DownloadState.Verifying || st is DownloadState.Retrying
    }

    // 实时聚合：总已下/总量/速度（合计 ETA）
    var aggDone = 0uL; var aggTotal = 0uL; var aggSpeed = 0uL; var aggRemaining = 0uL
    // Totals prefer the stats' totalBytes when it is positive, else the plan size. A Ready model
    // counts as fully done. Ready and Failed models add nothing to remaining bytes or speed, so a
    // failed model does not stretch the ETA.
    for (m in shown) {
        val st = stateOf(m.id, m.ready)
        val ds = stats[m.id]
        val total = ds?.totalBytes?.takeIf { it > 0uL } ?: m.sizeBytes
        val done = if (st is DownloadState.Ready) total else (ds?.downloadedBytes ?: 0uL)
        aggDone += done; aggTotal += total
        if (st !is DownloadState.Ready && st !is DownloadState.Failed) {
            // Guarded subtraction, because the unsigned values would wrap if the downloaded bytes
            // ever exceeded the total.
            aggRemaining += if (total > done) (total - done) else 0uL
            aggSpeed += (ds?.speedBps ?: 0uL)
        }
    }

    Column(Modifier.fillMaxHeight().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Center) {
        Text(
            stringResource(if (plan.grade == OnboardingGrade.LOCAL_READY) R.string.onb_local_title else R.string.onb_online_title),
            color = nn.ink1,
            style = nnType.display,
        )
        Spacer(Modifier.height(nnSpace.s4))
        // 在线分支按原因分流文案
        val desc = when {
            plan.grade == OnboardingGrade.LOCAL_READY -> R.string.onb_local_desc
            plan.reason == "cpu" -> R.string.onb_online_desc_cpu
            plan.reason == "slow_cpu" -> R.string.onb_online_desc_slow_cpu
            else -> R.string.onb_online_desc
        }
        Text(
            stringResource(desc, minRamGb),
            color = nn.ink2,
            style = nnType.body,
        )
        Spacer(Modifier.height(nnSpace.s6))
        // 模型卡片，行间加分隔线
        Column(modifier = Modifier.fillMaxWidth().nnCardSurface()) {
            // The card lists every plan model, even after a download narrows "shown" to the
            // selected ids.
            plan.models.forEachIndexed { i, m ->
                if (i > 0) NnDivider(indent = NnComponent.Row.paddingX)
                OnbModelRowV2(m, stateOf(m.id, m.ready))
            }
        }
        Spacer(Modifier.height(nnSpace.group))
        // 总进度 + 实时字节 + 速度 ETA（总已下/总量/速度）
        val caption = nnType.caption
        val bodySm = nnType.bodySm
        // Before a download there is no bar, only the planned download size, shown when it is
        // non-zero, and a low-disk warning when the plan says the disk fails.
        if (idle) {
            // 开始前：总下载量 + 磁盘空间提示，不显示进度条
            if (plan.downloadBytes > 0uL) {
                Text(
                    stringResource(R.string.onb_total_download, formatSize(plan.downloadBytes)),
                    color = nn.ink3,
                    style = nnType.bodySm.tnum,
                )
            }
            if (!plan.diskOk) {
                Spacer(Modifier.height(nnSpace.s2))
                Text(stringResource(R.string.onb_disk_low), color = nn.warningFg, style = bodySm)
            }
        } else {
            // 全部就绪：就绪文案
            if (allReady) {
                Text(stringResource(R.string.onb_download_done), color = nn.successFg, style = bodySm)
            } else {
                // 总进度条
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(nnRadius.sm))
                        .background(nn.sunken),
                ) {
                    // The inner bar width is progress clamped to 0..1, so a rounding overshoot
                    // cannot overflow the track.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.toFloat().coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(nnRadius.sm))
                            .background(nn.ink1),
                    )
                }
                Spacer(Modifier.height(nnSpace.s2))
                // 总已下/总量/速度 + 合计 ETA
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Shown as "done / total", with "0 B" for nothing yet, and dropped entirely
                    // when no total is known.
                    val bytesText = if (aggTotal > 0uL) {
                        (if (aggDone > 0uL) formatSize(aggDone) else "0 B") + " / " + formatSize(aggTotal)
                    } else null
                    // An empty speed string is dropped, so the line joins only the parts that
                    // exist with " · ".
                    val speedText = formatSpeed(aggSpeed).takeIf { it.isNotEmpty() }
                    val live = listOfNotNull(bytesText, speedText).joinToString(" · ")
                    Text(
                        text = live,
                        modifier = Modifier.weight(1f),
                        color = nn.ink3,
                        style = caption.tnum,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // When no ETA can be given, "verifying" appears only if something is verifying
                    // and nothing is downloading; otherwise it shows the calculating text.
                    val eta = etaText(aggRemaining, aggSpeed)
                    Text(
                        text = eta ?: stringResource(if (anyVerifying && !anyDownloading) R.string.verifying else R.string.eta_calculating),
                        color = nn.ink2,
                        style = caption.tnum,
                        maxLines = 1,
                    )
                }
            }
        }
        Spacer(Modifier.height(nnSpace.s8))
        // Branch order matters: idle && allReady must come before idle, or a device with
        // everything present would be offered downloads it does not need.
        when {
            // 开始前：全部就绪或无模型时仅"下一步"，否则全部下载 + 稍后下载
            idle && allReady -> AiPrimaryButton(
                stringResource(R.string.onb_next),
                onClick = { onBegin(plan.models.map { it.id }); onDone() },
                modifier = Modifier.fillMaxWidth(),
            )
            idle -> {
                // Download-all routes through requestDownload, so it goes through the metered
                // check and the permission request.
                AiPrimaryButton(
                    stringResource(R.string.onb_download_all),
                    onClick = { requestDownload(plan.models.map { it.id }) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = plan.diskOk,                 // 空间不足时禁用开始下载
                )
                Spacer(Modifier.height(nnSpace.s2))
                // Later skips straight to DONE without starting anything, and started stays false.
                AiTextButton(
                    stringResource(R.string.onb_download_later),
                    onClick = onDone,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // After starting, the user either moves on once everything is ready or leaves
            // onboarding through onBackground while models are still pending.
            allReady -> AiPrimaryButton(stringResource(R.string.onb_next), onClick = onDone, modifier = Modifier.fillMaxWidth())
            else -> AiPrimaryButton(stringResource(R.string.onb_download_bg), onClick = onBackground, modifier = Modifier.fillMaxWidth())
        }
    }
    // 计费网络二次确认
    if (showCellularConfirm) {
        // Confirming repeats only the steps after the metered check, using pendingIds, so it does
        // not prompt again. Dismissing or cancelling just closes the dialog and starts nothing.
        AlertDialog(
            onDismissRequest = { showCellularConfirm = false },
            confirmButton = { AiDialogButton(stringResource(R.string.onb_continue), onClick = {
                showCellularConfirm = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    startDownload(pendingIds)
                }
            }) },
            dismissButton = { AiDialogButton(stringResource(R.string.cancel), onClick = { showCellularConfirm = false }) },
            title = { Text(AppStrings.current().onbCellularTitle) },
            text = { Text(stringResource(R.string.onb_cellular_msg, formatSize(plan.models.filter { it.id in pendingIds && !it.ready }.fold(0uL) { a, m -> a + m.sizeBytes }))) },
        )
    }
}

/** 模型行：名字 + 简述 + 每模型状态（下载中%/尺寸/就绪/失败/重试/校验） */
@Composable
private fun OnbModelRowV2(m: OnboardingModel, state: DownloadState) {
    val nn = NnTheme.colors
    // A second line is laid out only when the blurb has visible text.
    NnRow(twoLine = m.blurb.isNotBlank()) {
        Column(Modifier.weight(1f).padding(vertical = nnSpace.related)) {
            Text(m.displayName, color = nn.ink1, style = nnType.body)
            if (m.blurb.isNotBlank()) {
                Text(m.blurb, color = nn.ink3, style = nnType.bodySm)
            }
        }
        // Downloading shows a rounded percentage, e.g. progress 0.427 becomes "43%"; Retrying
        // shows attempt and total as integers; Idle and any other state fall back to the model's
        // size.
        when (state) {
            is DownloadState.Downloading -> Text(
                "%.0f%%".format(Locale.US, state.progress * 100),
                color = nn.ink2,
                style = nnType.caption.tnum,
            )
            is DownloadState.Retrying -> NnTag(
                text = stringResource(R.string.onb_model_retrying, state.attempt.toInt(), state.total.toInt()),
                tone = NnTagTone.Warning,
            )
            is DownloadState.Failed -> NnTag(text = stringResource(R.string.onb_model_failed), tone = NnTagTone.Danger)
            is DownloadState.Ready -> NnTag(text = stringResource(R.string.onb_model_ready), tone = NnTagTone.Success)
            // Verifying is matched by equality rather than a type check, the same way it is tested
            // in LocalPage.
            DownloadState.Verifying -> Text("…", color = nn.ink3, style = nnType.caption)
            else -> Text(formatSize(m.sizeBytes), color = nn.ink3, style = nnType.caption.tnum)
        }
    }
}

/** 完成页 */
@Composable
private fun DonePage(deviceTierLow: Boolean) {
    val nn = NnTheme.colors
    Column(Modifier.fillMaxHeight(), verticalArrangement = Arrangement.Center) {
        Text(stringResource(R.string.onb_done_title), color = nn.ink1, style = nnType.display)
        Spacer(Modifier.height(nnSpace.s4))
        Text(stringResource(R.string.onb_done_sub), color = nn.ink2, style = nnType.body)
        Spacer(Modifier.height(nnSpace.s4))
        // 按设备档位显示知识库提示
        Text(
            stringResource(if (deviceTierLow) R.string.onb_done_kb_low else R.string.onb_done_kb_high),
            color = nn.ink3,
            style = nnType.body,
        )
    }
}
