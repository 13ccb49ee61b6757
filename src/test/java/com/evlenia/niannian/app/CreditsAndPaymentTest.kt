package com.evlenia.niannian.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.evlenia.niannian.app.BillingTestHost.waitFor
import com.evlenia.niannian.app.BillingTestHost.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BillingServer

/** Credits, plans and the payment flow against the stand-in billing server (orders stay unpaid). */
@RunWith(RobolectricTestRunner::class)
class CreditsAndPaymentTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var billing: BillingServer

    @Before fun setUp() {
        AppTestSupport.freshProcess()
        billing = BillingServer.start()
    }

    @After fun tearDown() = billing.close()

    private fun openCredits(): ChatViewModel {
        val (_, vm) = BillingTestHost.launch { BillingTestHost.CreditsPages(it) }
        BillingTestHost.signIn(vm)
        return vm
    }

    @Test fun creditsLoadAndRefreshTheBalanceAndWindowsAndShowAServerError() {
        openCredits()
        compose.waitForText("50 / 50")
        compose.onNodeWithText("每日额度").assertExists()
        compose.onNodeWithText("1,200").assertExists()
        compose.onNodeWithText("套餐额度").assertExists()

        billing.spend(20)
        billing.setBalance(2_000)
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        compose.waitForText("30 / 50")
        compose.onNodeWithText("2,000").assertExists()

        billing.setCreditsFailing(true)
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        compose.waitForText("额度获取失败")
        // The cached credits stay above the error.
        compose.onNodeWithText("30 / 50").assertExists()
    }

    @Test fun plansListLoadsWithTheCurrentPlan() {
        openCredits()
        compose.onNodeWithText("查看套餐").performScrollTo().performClick()
        compose.waitForText("进阶版")
        compose.onAllNodesWithText("专业版")[0].assertExists()
        compose.onNodeWithText("长期有效").assertExists()
        compose.onAllNodesWithText("体验版")[0].assertExists()
        // The free plan is the current one and is not claimed twice.
        compose.onNodeWithText("领取").performScrollTo().assertIsNotEnabled()
        assertEquals(2, compose.onAllNodesWithText("升级").fetchSemanticsNodes().size)
    }

    @Test fun subscribingAndRechargingOpenAPollingPaymentFlowThatStaysUnpaidAndASettledOneIsDropped() {
        val vm = openCredits()
        compose.waitForText("50 / 50")
        compose.onNodeWithText("查看套餐").performScrollTo().performClick()
        compose.waitForText("进阶版")
        compose.onAllNodesWithText("升级")[0].performScrollTo().performClick()
        compose.waitForText("套餐 ¥29")
        compose.onNodeWithText("等待支付结果…").assertExists()
        // Checking by hand finds it still unpaid: the stand-in takes no payment.
        compose.onNodeWithText("我已支付").performClick()
        compose.waitFor("two polls") { billing.statusReads() >= 2 }
        compose.onNodeWithText("等待支付结果…").assertExists()

        // Only test code marks the order paid; the flow's polling picks it up.
        billing.markPaid(billing.orderIds().single())
        compose.waitForText("支付成功")
        // The plan starts: its expiry date replaces the free plan's "长期有效".
        compose.waitFor("subscription") { compose.onAllNodesWithText("长期有效").fetchSemanticsNodes().isEmpty() }

        // Back on credits, the settled flow is dropped.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("查看套餐")
        compose.waitFor("drop") { vm.state.value.paymentFlow == null }
        compose.onNodeWithText("支付成功").assertDoesNotExist()

        // A recharge opens a flow of its own, which stays waiting, and a waiting flow survives leaving the page.
        compose.onNodeWithText("充值").performScrollTo().performClick()
        compose.onNodeWithText("¥6").performClick()
        // The dialog's confirm button, after the page's button and the dialog's title.
        compose.onAllNodesWithText("充值")[2].performClick()
        compose.waitForText("充值 ¥6")
        compose.onNodeWithText("等待支付结果…").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("打开额度").performClick()
        compose.waitForText("充值 ¥6")
        assertEquals(listOf("ord-1", "ord-2"), billing.orderIds())
    }
}
