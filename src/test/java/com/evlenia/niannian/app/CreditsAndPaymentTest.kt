package com.evlenia.niannian.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.BillingServer

/** Credits, plans and the payment flow through MainActivity, signed in, against the stand-in billing server (orders stay unpaid). */
@RunWith(RobolectricTestRunner::class)
class CreditsAndPaymentTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var billing: BillingServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        billing = BillingServer.start()
        freshInstall(signedIn = true)
        scenario = launch()
    }

    @After fun close() {
        scenario.close()
        billing.close()
    }

    @Test fun creditsLoadAndRefreshTheBalanceAndShowAServerError() {
        // The signed-in launch fetches the credits once; the page's own fetch comes after it.
        waitFor("启动时的额度") { scenario.activity().viewModel.state.value.credits != null }
        compose.openFromDrawer("额度")
        compose.waitForText("刷新")
        // No plan yet: the wallet balance and the gift are spent.
        compose.onNodeWithText("1,500").assertExists()
        compose.onNodeWithText("余额扣费").assertExists()
        compose.onNodeWithText("1,200").assertExists()

        billing.setBalance(2_000)
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        compose.waitForText("2,300")

        billing.setCreditsFailing(true)
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        compose.waitForText("额度获取失败")
        // The cached credits stay above the error.
        compose.onNodeWithText("2,300").assertExists()
    }

    @Test fun theFreePlanIsClaimedOnceAndItsDailyCreditsAreSpentFirst() {
        compose.openFromDrawer("设置")
        compose.onNodeWithText("额度").performScrollTo().performClick()
        compose.onNodeWithText("查看套餐").performScrollTo().performClick()
        compose.waitForText("进阶版")
        compose.onAllNodesWithText("专业版")[0].assertExists()
        assertEquals(2, compose.onAllNodesWithText("订阅").fetchSemanticsNodes().size)
        compose.onNodeWithText("领取").performScrollTo().performClick()
        compose.waitForText("已领取「体验版」")
        // The free plan is now the current one and is not claimed twice.
        compose.waitForText("长期有效")
        compose.onNodeWithText("领取").performScrollTo().assertIsNotEnabled()
        assertEquals(2, compose.onAllNodesWithText("升级").fetchSemanticsNodes().size)

        compose.onNodeWithText("去使用").performScrollTo().performClick()
        compose.waitForText("刷新")
        billing.spend(20)
        compose.onNodeWithText("刷新").performScrollTo().performClick()
        compose.waitForText("30 / 50")
        compose.onNodeWithText("每日额度").assertExists()
        compose.onNodeWithText("套餐额度").assertExists()

        compose.onNodeWithText("查看套餐").performScrollTo().performClick()
        // Once the page is up (it refreshes the plans as it opens, clearing an earlier message), a second claim.
        compose.waitForText("进阶版")
        scenario.activity().viewModel.subscribePlan("free")
        compose.waitForText("领取失败")
        // Told on the plans page alone, with no error banner behind it.
        assertNull(scenario.activity().viewModel.state.value.error)
    }

    @Test fun subscribingAndRechargingOpenAPollingPaymentFlowThatStaysUnpaidAndASettledOneIsDropped() {
        compose.openFromDrawer("额度")
        compose.onNodeWithText("查看套餐").performScrollTo().performClick()
        compose.waitForText("进阶版")
        compose.onAllNodesWithText("订阅")[0].performScrollTo().performClick()
        compose.waitForText("套餐 ¥29")
        compose.onNodeWithText("等待支付结果…").assertExists()
        // Checked by hand and by the flow's own polling, it stays unpaid: the stand-in takes no payment.
        compose.onNodeWithText("我已支付").performScrollTo().performClick()
        waitFor("查单") { billing.statusReads() == 1 }
        compose.mainClock.advanceTimeBy(3_000)
        waitFor("轮询") { billing.statusReads() == 2 }
        compose.onNodeWithText("等待支付结果…").assertExists()

        // Only test code marks the order paid; the polling picks it up and the plan starts.
        billing.markPaid(billing.orderIds().single())
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForText("支付成功")
        compose.waitForText("到期", substring = true)

        // Back on credits, the settled flow is dropped.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForText("查看套餐")
        compose.onNodeWithText("支付成功").assertDoesNotExist()

        // A recharge opens a flow of its own, which stays waiting, and a waiting flow survives leaving the page.
        compose.onNodeWithText("充值").performScrollTo().performClick()
        compose.onNodeWithText("¥6").performClick()
        // The dialog's confirm button, after the page's button and the dialog's title.
        compose.onAllNodesWithText("充值")[2].performClick()
        compose.waitForText("充值 ¥6")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.openFromDrawer("额度")
        compose.waitForText("充值 ¥6")
        compose.onNodeWithText("等待支付结果…").assertExists()
        assertEquals(listOf("ord-1", "ord-2"), billing.orderIds())

        // Closed while a check is on its way, the card stays closed when the answer (paid) comes; the balance is filled.
        synchronized(billing) {
            billing.markPaid("ord-2")
            compose.onNodeWithText("我已支付").performScrollTo().performClick()
            compose.onNodeWithText("关闭").performScrollTo().performClick()
        }
        compose.waitForText("1,800")
        compose.onNodeWithText("支付成功").assertDoesNotExist()
    }
}
