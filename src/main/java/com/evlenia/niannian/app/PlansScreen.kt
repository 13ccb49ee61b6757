/*
 * Builds the subscription page from the view model's state. The page shows the current
 * subscription, a claim notice or error, the payment card, the plan cards with a side-by-side
 * comparison, a credits guide and fixed footnotes. Entering the screen asks the view model once to
 * refresh plans. Each plan button calls subscribePlan with that plan's id, and any resulting order
 * is shown and polled by PaymentFlowSection. The current plan is found by matching the
 * subscription's planId against the loaded list, and its price decides the upgrade or downgrade
 * wording on the other cards.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnCardHeader
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnNote
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.talsania.core.PlanInfo
import com.talsania.core.WalletSubscriptionInfo

/**
 * 套餐页:当前订阅 + 各档套餐(领取 / 订阅 / 升级 / 降级 / 续费)+ 对比 + 额度说明。
 * 数据取自 UiState.plans / walletSubscription;进入时经 VM 拉取,付费档的订单走 [PaymentFlowSection]。
 */
@Composable
fun PlansScreen(vm: ChatViewModel, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val ui by vm.state.collectAsState()
    val colors = NnTheme.colors
    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every state change.
    LaunchedEffect(Unit) { vm.refreshPlans() }
    val sub = ui.walletSubscription
    // This is null when there is no subscription or when its planId is not in the loaded list. In
    // that case the cards below get no current price and use the server label or the plain
    // subscribe wording.
    val current = ui.plans.firstOrNull { it.id == sub?.planId }

    Column(
        modifier = Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding(),
    ) {
        AiScreenHeader(title = stringResource(R.string.plans_title), onBack = onBack)
        Column(
            modifier =
                Modifier
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .padding(horizontal = nnSpace.s8, vertical = nnSpace.s6),
            verticalArrangement = Arrangement.spacedBy(nnSpace.s4),
        ) {
            // Shown whenever a subscription exists, even if its plan is missing from the loaded
            // list.
            sub?.let { CurrentPlanCard(it, current) }
            // 领取成功:提示 + 回去使用。
            ui.plansNotice?.let { notice ->
                NnNote {
                    Text(notice, color = colors.successFg, style = nnType.body)
                    AiTextButton(stringResource(R.string.plans_claimed_cta), onClick = onBack)
                }
            }
            ui.plansError?.let { Text(it, color = colors.dangerFg, style = nnType.bodySm) }
            // Placed above the plan list, so an order started from a card appears near the top; it
            // draws nothing when there is no payment flow.
            PaymentFlowSection(vm)
            // Loaded plans stay on screen during a refresh; the loading text shows only before the first list.
            when {
                ui.plans.isNotEmpty() -> {
                    ui.plans.forEach { plan ->
                        PlanCard(plan, current = plan.id == sub?.planId, currentPrice = current?.priceCnyCents) {
                            vm.subscribePlan(plan.id)
                        }
                    }
                    // One plan has nothing to compare against, so the table appears only with two
                    // or more plans.
                    if (ui.plans.size > 1) PlansComparison(ui.plans)
                }
                ui.plansLoading -> Text(stringResource(R.string.plans_loading), color = colors.ink3, style = nnType.body)
                else -> Text(stringResource(R.string.plans_empty), color = colors.ink3, style = nnType.body)
            }
            CreditsGuideCard()
            listOf(R.string.plans_note_scope, R.string.plans_note_binding, R.string.plans_note_softgate).forEach {
                Text(stringResource(it), color = colors.ink3, style = nnType.caption)
            }
        }
    }
}

/**
 * Shows the subscribed plan's name and validity. An unknown plan (null) shows the expiry date,
 * because its null price never equals 0L; only a known zero-price plan reads as long-lasting.
 */
@Composable
private fun CurrentPlanCard(sub: WalletSubscriptionInfo, plan: PlanInfo?) {
    NnCard(modifier = Modifier.fillMaxWidth()) {
        NnCardHeader(title = stringResource(R.string.plans_current), caption = sub.planName)
        // 免费档长期有效,其余显示到期日。
        Text(
            if (plan?.priceCnyCents == 0L) {
                stringResource(R.string.plans_expires_free)
            } else {
                stringResource(R.string.plans_expires, formatDate(sub.expiresAtMs))
            },
            color = NnTheme.colors.ink3,
            style = nnType.bodySm,
        )
    }
}

@Composable
private fun PlanCard(plan: PlanInfo, current: Boolean, currentPrice: Long?, onSubscribe: () -> Unit) {
    // A plan counts as free only when its price is exactly zero cents; that flag drives the claim
    // wording, the disabled state and the claim rule text.
    val colors = NnTheme.colors
    val free = plan.priceCnyCents == 0L
    NnCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(nnSpace.related)) {
            Text(plan.name, color = colors.ink1, style = nnType.titleCard)
            if (current) NnTag(stringResource(R.string.plans_current))
        }
        plan.subtitle?.let { Text(it, color = colors.ink3, style = nnType.bodySm) }
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(nnSpace.related)) {
            Text(priceText(plan, stringResource(R.string.plans_price_free)), color = colors.ink1, style = nnType.numeralLg)
            // 原价只在高于现价时划线显示。
            plan.originalPriceCnyCents?.takeIf { it > plan.priceCnyCents }?.let {
                Text(
                    formatCny(it),
                    color = colors.ink4,
                    style = nnType.bodySm.tnum.copy(textDecoration = TextDecoration.LineThrough),
                )
            }
        }
        // Each credit window prints its label and count; for example, a 24-hour window with 1200
        // credits reads as the daily label followed by 1,200.
        plan.windows.forEach { w ->
            Text(
                windowLabel(w.resetHours) + " " + formatCount(w.credits),
                color = colors.ink2,
                style = nnType.body.tnum,
            )
        }
        // Estimates of zero or below are dropped, so a plan with neither estimate shows no
        // estimate line at all.
        val estimates =
            listOfNotNull(
                plan.estChatsPerDay.takeIf { it > 0 }?.let { stringResource(R.string.plans_estimate, formatCount(it)) },
                plan.estTasksPerDay.takeIf { it > 0 }?.let { stringResource(R.string.plans_estimate_tasks, formatCount(it)) },
            )
        if (estimates.isNotEmpty()) Text(estimates.joinToString(" · "), color = colors.ink3, style = nnType.caption)
        if (plan.modelNames.isNotEmpty()) Text(plan.modelNames.joinToString(" · "), color = colors.ink3, style = nnType.caption)
        plan.features.forEach { Text("· $it", color = colors.ink2, style = nnType.bodySm) }
        // 免费档领取(已是当前档则不可再领);当前档续费;有当前档时按价格高低分升级 / 降级;否则用服务端文案或"订阅"。
        val cta =
            when {
                free -> stringResource(R.string.plans_claim)
                current -> stringResource(R.string.plans_renew)
                currentPrice != null && plan.priceCnyCents > currentPrice -> stringResource(R.string.plans_upgrade)
                currentPrice != null && plan.priceCnyCents < currentPrice -> stringResource(R.string.plans_downgrade)
                else -> plan.ctaLabel ?: stringResource(R.string.plans_subscribe)
            }
        NnButton(
            text = cta,
            onClick = onSubscribe,
            variant = if (current) NnButtonVariant.Secondary else NnButtonVariant.Primary,
            enabled = !(free && current),
            modifier = Modifier.fillMaxWidth().padding(top = nnSpace.s4),
        )
        if (free) {
            Text(stringResource(R.string.plans_claim_rule), color = colors.ink3, style = nnType.caption)
        }
    }
}

/** 各档对比:价格、每日 / 每月额度、对话与任务估算,一行一项。 */
@Composable
private fun PlansComparison(plans: List<PlanInfo>) {
    val colors = NnTheme.colors
    // A plan with no 24-hour window shows a dash in the daily row, and one with no 720-hour window
    // shows a dash in the monthly row; if there are several matching windows, only the first is
    // used.
    fun daily(p: PlanInfo) = p.windows.firstOrNull { it.resetHours == 24 }?.let { formatCount(it.credits) } ?: "-"
    fun monthly(p: PlanInfo) = p.windows.firstOrNull { it.resetHours == 720 }?.let { formatCount(it.credits) } ?: "-"
    val free = stringResource(R.string.plans_price_free)
    // Each row pairs a label resource with a function applied to every plan, so adding a row takes
    // one entry here. Unlike the card, chats and tasks print their estimate even when it is zero.
    val rows =
        listOf<Pair<Int, (PlanInfo) -> String>>(
            R.string.plans_cmp_price to { p -> priceText(p, free) },
            R.string.plans_cmp_daily to { p -> daily(p) },
            R.string.plans_cmp_monthly to { p -> monthly(p) },
            R.string.plans_cmp_chats to { p -> formatCount(p.estChatsPerDay) },
            R.string.plans_cmp_tasks to { p -> formatCount(p.estTasksPerDay) },
        )
    NnCard(modifier = Modifier.fillMaxWidth()) {
        Row {
            // An empty cell with the same weight keeps each plan name above its own value column.
            Text("", modifier = Modifier.weight(1f))
            // Every column has weight 1, so with three plans the label column and each plan column
            // get a quarter of the width.
            plans.forEach { Text(it.name, color = colors.ink2, style = nnType.label, modifier = Modifier.weight(1f)) }
        }
        rows.forEach { (label, value) ->
            NnDivider()
            Row(modifier = Modifier.padding(vertical = nnSpace.related)) {
                Text(stringResource(label), color = colors.ink3, style = nnType.bodySm, modifier = Modifier.weight(1f))
                plans.forEach {
                    Text(value(it), color = colors.ink1, style = nnType.bodySm.tnum, modifier = Modifier.weight(1f))
                }
            }
        }
        Text(stringResource(R.string.plans_cmp_note), color = colors.ink3, style = nnType.caption)
    }
}

/** 额度说明:各类用法大约消耗多少额度。 */
@Composable
private fun CreditsGuideCard() {
    val colors = NnTheme.colors
    NnCard(modifier = Modifier.fillMaxWidth()) {
        NnCardHeader(title = stringResource(R.string.plans_guide_title), caption = stringResource(R.string.plans_guide_lead))
        // Each pair is a usage resource and its cost resource; the usage text takes the remaining
        // width, which pushes the cost to the end.
        listOf(
            R.string.plans_guide_chat to R.string.plans_guide_chat_cost,
            R.string.plans_guide_long to R.string.plans_guide_long_cost,
            R.string.plans_guide_task to R.string.plans_guide_task_cost,
        ).forEach { (what, cost) ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = nnSpace.related)) {
                Text(stringResource(what), color = colors.ink1, style = nnType.body, modifier = Modifier.weight(1f))
                Text(stringResource(cost), color = colors.ink2, style = nnType.body)
            }
        }
        Text(stringResource(R.string.plans_guide_rules), color = colors.ink3, style = nnType.caption)
    }
}

/**
 * Zero cents shows the caller's free text; anything else goes through formatCny, so 4900 becomes
 * ¥49.
 */
private fun priceText(plan: PlanInfo, free: String): String =
    if (plan.priceCnyCents == 0L) free else formatCny(plan.priceCnyCents)

/**
 * Windows of 24 and 720 hours reuse the comparison row labels; any other length, such as 5, is
 * passed into the hours template.
 */
@Composable
private fun windowLabel(resetHours: Int): String =
    when (resetHours) {
        24 -> stringResource(R.string.plans_cmp_daily)
        720 -> stringResource(R.string.plans_cmp_monthly)
        else -> stringResource(R.string.credits_window_hours, resetHours)
    }

/**
 * The fixed US locale keeps comma grouping whatever the device language, so 12345 becomes 12,345.
 */
private fun formatCount(v: Long): String = String.format(java.util.Locale.US, "%,d", v)

/**
 * Uses the device locale and time zone, without zero padding for month and day, and builds a new
 * formatter on each call.
 */
private fun formatDate(ms: Long): String =
    java.text.SimpleDateFormat("yyyy-M-d", java.util.Locale.getDefault()).format(java.util.Date(ms))
