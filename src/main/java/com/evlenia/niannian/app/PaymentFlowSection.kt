/*
 * Renders the payment card for an in-progress order and keeps its status current. Everything comes
 * from the view model's paymentFlow. When that is null, the function returns before any effect is
 * registered, so polling and the lifecycle observer exist only while an order is shown. While the
 * order is waiting, a loop asks the view model to check the payment at a fixed interval. Once the
 * cashier link has been opened, each return to the foreground triggers one more check. Every
 * button calls straight back into the view model.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.ExternalLink
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlinx.coroutines.delay

// 等待支付时查单的间隔。
private const val PAY_POLL_MS = 3_000L

/**
 * 支付流卡片:金额 + 订单状态 + 去支付 / 我已支付 / 关闭。
 * 数据取自 UiState.paymentFlow;没有支付流时不画。等待中定时查单,从收银台回到前台时再查一次。
 */
@Composable
fun PaymentFlowSection(vm: ChatViewModel) {
    val ui by vm.state.collectAsState()
    // The effects below sit after this return, so clearing the flow removes them from composition,
    // which cancels the poll loop and disposes the observer.
    val flow = ui.paymentFlow ?: return
    val colors = NnTheme.colors
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // 打开过收银台的单,回到前台即查一次。
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && vm.state.value.paymentFlow?.cashierOpened == true) {
                vm.checkPayment()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // As the last expression of the effect block, whatever this returns becomes the effect's
        // dispose result, run when the owner changes or the card leaves composition.
        PaymentFlowSectionDisposable(lifecycleOwner, observer)
    }
    // Keyed on the order and its phase, so polling stops once the order leaves PAY_WAITING.
    LaunchedEffect(flow.orderId, flow.phase) {
        // The loop checks the phase captured at launch, and a phase change restarts the effect
        // because phase is a key. The first check comes one interval after waiting begins, so a
        // payment completed at once shows as paid after about 3 seconds at the earliest.
        while (flow.phase == PaymentFlowUi.PAY_WAITING) {
            delay(PAY_POLL_MS)
            vm.checkPayment()
        }
    }
    NnCard(modifier = Modifier.fillMaxWidth()) {
        val amount = formatCny(flow.amountCents)
        Text(
            stringResource(if (flow.forPlan) R.string.payment_amount_plan else R.string.payment_amount_recharge, amount),
            color = colors.ink1,
            style = nnType.body.tnum,
        )
        // Any phase other than paid, closed or timed out, including PAY_WAITING, falls through to
        // the waiting text in the neutral colour.
        val (status, color) =
            when (flow.phase) {
                PaymentFlowUi.PAY_PAID -> R.string.payment_paid to colors.successFg
                PaymentFlowUi.PAY_CLOSED -> R.string.payment_closed to colors.ink3
                PaymentFlowUi.PAY_TIMEOUT -> R.string.payment_timeout to colors.dangerFg
                else -> R.string.payment_waiting to colors.ink3
            }
        Text(stringResource(status), color = color, style = nnType.bodySm, modifier = Modifier.padding(top = nnSpace.related))
        Row(
            modifier = Modifier.padding(top = nnSpace.s4),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.related),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (flow.phase == PaymentFlowUi.PAY_WAITING) {
                // No pay URL, no cashier button: only the manual check is left.
                flow.payUrl?.let { url ->
                    NnButton(
                        text = stringResource(R.string.payment_open_cashier),
                        onClick = {
                            vm.markCashierOpened()
                            ExternalLink.open(context, url)
                        },
                        size = NnButtonSize.Md,
                    )
                }
                AiTextButton(stringResource(R.string.payment_check), onClick = vm::checkPayment)
            }
            // Dismiss is outside the waiting check, so it stays available in every phase.
            AiTextButton(stringResource(R.string.payment_dismiss), onClick = vm::dismissPaymentFlow, color = colors.ink3)
        }
    }
}

/** 分转元:整元不带小数,否则两位小数,如 600 → "¥6",999 → "¥9.99"。 */
internal fun formatCny(cents: Long): String =
    if (cents % 100 == 0L) "¥" + cents / 100 else String.format(java.util.Locale.US, "¥%.2f", cents / 100.0)
