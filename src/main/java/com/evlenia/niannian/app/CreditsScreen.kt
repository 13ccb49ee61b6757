/*
 * Shows the signed-in user's credit balance and quota windows from the view model's state, and
 * lets them open plans, recharge or refresh. On entry the screen first drops any settled payment
 * flow and then forces a credits refresh, in that order. `CreditsScreen` picks one of four states
 * from `UiState`, passes any `CreditsInfo` through `CreditsBody` to `CreditsBodyV2`, and builds
 * each detail row with `CreditsLine`. `RechargeDialog` turns the typed yuan amount into whole
 * cents before `vm.rechargeBalance` is called. The time helpers compare timestamps against the
 * device clock to pick wording and format.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.talsania.core.CreditWindowInfo
import com.talsania.core.CreditsInfo
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlin.math.roundToLong

/**
 * One day in milliseconds. `expiryNote` and `formatClock` both use it as their threshold between
 * short and long wording.
 */
private const val DAY_MS_CREDITS = 86_400_000L

// 额度来源取值;非此值一律按"余额"展示。
private const val SOURCE_PLAN = "plan"

/**
 * 额度详情页:聚焦"剩余",分层不混淆 + 来源 + 窗口刷新时点 + 到期状态。
 * 数据取自 UiState.credits;进入/手动刷新都经 VM。
 */
@Composable
fun CreditsScreen(vm: ChatViewModel, onBack: () -> Unit, onOpenPlans: () -> Unit = {}) {
    // System back goes to the same `onBack` as the header arrow.
    BackHandler(onBack = onBack)
    val ui by vm.state.collectAsState()
    val colors = NnTheme.colors
    val info = ui.credits
    // Local to this composition: only the recharge button sets it to true, and both confirm and
    // dismiss set it back to false.
    var showRecharge by remember { mutableStateOf(false) }
    // 进入时先清掉已结束的支付流,再强制刷新额度。
    LaunchedEffect(Unit) {
        vm.dropSettledPaymentFlow()
        vm.refreshCredits(force = true)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding(),
    ) {
        AiScreenHeader(title = stringResource(R.string.credits_title), onBack = onBack)
        Column(
            modifier =
                Modifier
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .padding(horizontal = nnSpace.s8, vertical = nnSpace.s6),
            verticalArrangement = Arrangement.spacedBy(nnSpace.s4),
        ) {
            // Branch order matters: signed-out wins over everything. Cached info is still shown
            // while a refresh is loading, so the numbers do not blank out. The loading text
            // appears only when there is no info yet.
            when {
                !ui.signedIn -> {
                    Text(stringResource(R.string.credits_signed_out), color = colors.ink3, style = nnType.body)
                }
                info != null -> {
                    CreditsBody(info)
                    // A failed refresh keeps the last known numbers and adds the error beneath
                    // them.
                    ui.creditsError?.let { Text(it, color = colors.dangerFg, style = nnType.bodySm) }
                }
                ui.creditsLoading -> {
                    Text(stringResource(R.string.credits_loading), color = colors.ink3, style = nnType.body)
                }
                else -> {
                    // This branch means not loading and no data. A known error is shown in the
                    // danger color; otherwise a neutral "unavailable" text is shown.
                    val detail = ui.creditsError ?: stringResource(R.string.credits_unavailable)
                    Text(
                        detail,
                        color = if (ui.creditsError != null) colors.dangerFg else colors.ink3,
                        style = nnType.body,
                    )
                }
            }
            // 已登录:支付流程、套餐/充值入口与手动刷新。
            if (ui.signedIn) {
                PaymentFlowSection(vm)
                Spacer(Modifier.height(nnSpace.s2))
                // 订阅套餐与余额充值并列(同权重对半)。
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
                    verticalAlignment = Alignment.Top,
                ) {
                    NnButton(
                        text = stringResource(R.string.credits_plans_entry),
                        onClick = onOpenPlans,
                        variant = NnButtonVariant.Secondary,
                        modifier = Modifier.weight(1f),
                    )
                    NnButton(
                        text = stringResource(R.string.credits_recharge),
                        onClick = { showRecharge = true },
                        modifier = Modifier.weight(1f),
                    )
                }
                // 套餐相关错误提示。
                ui.plansError?.let { Text(it, color = colors.dangerFg, style = nnType.bodySm) }
                Spacer(Modifier.height(nnSpace.s2))
                // Only the label changes while loading. The button stays clickable, and each tap
                // issues another forced refresh.
                val refreshLabel =
                    stringResource(
                        if (ui.creditsLoading) {
                            R.string.credits_refreshing
                        } else {
                            R.string.credits_refresh
                        },
                    )
                AiTextButton(refreshLabel, onClick = { vm.refreshCredits(force = true) })
            }
            Spacer(Modifier.height(nnSpace.s6))
            // This note is shown whether or not the user is signed in.
            Text(stringResource(R.string.credits_local_free), color = colors.ink3, style = nnType.bodySm)
        }
    }
    // The dialog sits outside the scrolling column and is shown as an overlay. On confirm it is
    // hidden before `vm.rechargeBalance` is called with the amount in cents.
    if (showRecharge) {
        RechargeDialog(
            onConfirm = { cents ->
                showRecharge = false
                vm.rechargeBalance(cents)
            },
            onDismiss = { showRecharge = false },
        )
    }
}

/**
 * Collects a yuan amount from a preset key or free text. The amount is validated only on confirm
 * and passed on as whole cents.
 */
@Composable
private fun RechargeDialog(
    onConfirm: (cents: Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // 输入草稿与校验错误状态。
    var draft by remember { mutableStateOf("") }
    // Every edit or preset tap clears this flag, so the error disappears as soon as the input
    // changes.
    var invalid by remember { mutableStateOf(false) }
    val colors = NnTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(stringResource(R.string.recharge_title), color = colors.ink1, style = nnType.titleSection)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(nnSpace.group)) {
                Text(stringResource(R.string.recharge_hint), color = colors.ink3, style = nnType.bodySm)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each preset sets the draft to its whole-yuan string. Highlighting compares
                    // strings, so a typed "6.0" does not select the ¥6 key.
                    listOf(6L, 30L, 98L).forEach { p ->
                        NnKey(
                            text = "¥" + p,
                            onClick = {
                                draft = p.toString()
                                invalid = false
                            },
                            selected = draft == p.toString(),
                        )
                    }
                }
                // The filter still allows several dots, for example "1.2.3". Such text fails to
                // parse at confirm time and is flagged as invalid.
                NnTextField(
                    value = draft,
                    onValueChange = {
                        // 只收数字和小数点;合法性在确认时校验。
                        draft = it.filter { c -> c.isDigit() || c == '.' }
                        invalid = false
                    },
                    placeholder = "",
                    style = nnType.body.tnum,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (invalid) {
                    Text(
                        stringResource(R.string.recharge_invalid),
                        color = colors.dangerFg,
                        style = nnType.bodySm,
                    )
                }
            }
        },
        confirmButton = {
            AiTextButton(
                stringResource(R.string.recharge_confirm),
                onClick = {
                    val yuan = draft.toDoubleOrNull()?.takeIf { it > 0 && it < 1_000_000 }
                    val cents = yuan?.let { (it * 100).roundToLong() }
                    if (cents == null) {
                        // The dialog stays open when the text is empty, unparsable, zero or
                        // negative, or 1,000,000 yuan or more. Valid input is scaled and rounded,
                        // for example "12.5" becomes 1250.0, which gives 1250 cents.
                        invalid = true
                    } else {
                        onConfirm(cents)
                    }
                },
            )
        },
        dismissButton = { AiTextButton(stringResource(R.string.cancel), onClick = onDismiss) },
        containerColor = colors.raised,
    )
}

/**
 * Only delegates to `CreditsBodyV2`; callers in this screen go through this name.
 */
@Composable
private fun CreditsBody(info: CreditsInfo) {
    CreditsBodyV2(info)
}

/**
 * Draws two cards. The headline card is always drawn; the detail card is drawn only when at least
 * one detail row exists.
 */
@Composable
private fun CreditsBodyV2(info: CreditsInfo) {
    val colors = NnTheme.colors
    // 剩余额度卡片:数值 + 来源 + 用尽提示。
    NnCard(modifier = Modifier.fillMaxWidth()) {
        // The remaining figure turns to the danger color when the info is marked exhausted. The
        // hint below is tied to the same flag.
        Text(
            formatCredits(info.remaining),
            color = if (info.exhausted) colors.dangerFg else colors.ink1,
            style = nnType.numeralXl,
        )
        // Only an exact match with `SOURCE_PLAN` uses the plan label; every other value is shown
        // as balance.
        Text(
            stringResource(
                if (info.source == SOURCE_PLAN) R.string.credits_source_plan else R.string.credits_source_balance,
            ),
            color = colors.ink3,
            style = nnType.caption,
        )
        if (info.exhausted) {
            Text(
                stringResource(R.string.credits_exhausted_hint),
                color = colors.dangerFg,
                style = nnType.bodySm,
                modifier = Modifier.padding(top = nnSpace.related),
            )
        }
    }
    // 明细行:赠送(有才出)+ 余额 + 各限额窗口,同一卡片内以分隔线分开。
    val groupRows = buildList<@Composable () -> Unit> {
        // A gift row exists only for a positive gift. Its expiry note appears only when an expiry
        // time is present.
        if (info.gift > 0) {
            add {
                CreditsLine(
                    label = stringResource(R.string.credits_gift),
                    value = formatCredits(info.gift),
                    note = info.giftExpiresAtMs?.let { expiryNote(it) },
                )
            }
        }
        // 套餐来源或有赠送时显示钱包余额。
        if (info.source == SOURCE_PLAN || info.gift > 0) {
            // When the source is not plan and there is no gift, this wallet row is left out.
            add { CreditsLine(label = stringResource(R.string.credits_wallet_balance), value = formatCredits(info.balance)) }
        }
        // Adds one row per quota window, in the order of the list.
        info.windows.forEach { w -> add { CreditsWindowLine(w) } }
    }
    if (groupRows.isNotEmpty()) {
        // 行间加分隔线(首行之前不加)。
        NnCard(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = NnComponent.Card.padding),
        ) {
            // A divider goes before every row except the first, so three rows get two dividers.
            groupRows.forEachIndexed { i, row ->
                if (i > 0) NnDivider()
                row()
            }
        }
    }
}

@Composable
private fun CreditsWindowLine(w: CreditWindowInfo) {
    // Reset periods of 24, 168 and 720 hours get named labels. Any other value, such as 6, falls
    // back to the generic text with the hour count filled in.
    val label =
        when (w.resetHours) {
            24 -> stringResource(R.string.credits_window_daily)
            168 -> stringResource(R.string.credits_window_weekly)
            720 -> stringResource(R.string.credits_window_monthly)
            else -> stringResource(R.string.credits_window_hours, w.resetHours)
        }
    // The reset-time note appears only when the window reports a reset timestamp.
    val resets = w.resetsAtMs?.let { stringResource(R.string.credits_window_resets, formatClock(it)) }
    CreditsLine(
        label = label,
        value = stringResource(R.string.credits_window_value, formatCredits(w.remaining), formatCredits(w.totalLimit)),
        note = resets,
    )
}

// 左侧标签(可带说明行),右侧数值。
@Composable
private fun CreditsLine(label: String, value: String, note: String? = null) {
    val colors = NnTheme.colors
    // A row with a note gets the taller minimum height, so one-line and two-line rows line up in
    // the card.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = if (note == null) nnSize.rowSingle else nnSize.rowDouble)
                .padding(vertical = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = colors.ink1, style = nnType.body)
            if (note != null) {
                Text(note, color = colors.ink3, style = nnType.caption)
            }
        }
        Text(value, color = colors.ink2, style = nnType.body.tnum)
    }
}

/**
 * Fixed US grouping keeps the output independent of device locale; 1234567 renders as "1,234,567".
 */
private fun formatCredits(v: Long): String = String.format(java.util.Locale.US, "%,d", v)

@Composable
private fun expiryNote(expiresAtMs: Long): String {
    // The clock is read when this composes. Nothing here schedules a recomposition, so the wording
    // changes only when the screen recomposes for another reason.
    val diff = expiresAtMs - System.currentTimeMillis()
    // A difference of at most one day, including an expiry already in the past, shows "today".
    // Otherwise the days round up: 36 hours gives 1.5, which becomes 2 days, and exactly 48 hours
    // gives 2.
    return if (diff <= DAY_MS_CREDITS) {
        stringResource(R.string.credits_gift_expires_today)
    } else {
        val days = kotlin.math.ceil(diff.toDouble() / DAY_MS_CREDITS).toInt()
        stringResource(R.string.credits_gift_expires_days, days)
    }
}

/**
 * Past timestamps have a negative difference, so they also get the short time-only form.
 * Formatting uses the device's default locale and time zone.
 */
private fun formatClock(ms: Long): String {
    // 24 小时内只给时分,否则带月日
    val fmt =
        if (ms - System.currentTimeMillis() < DAY_MS_CREDITS) "HH:mm" else "M-d HH:mm"
    return java.text.SimpleDateFormat(
        fmt,
        java.util.Locale.getDefault(),
    ).format(java.util.Date(ms))
}
