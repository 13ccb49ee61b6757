/*
 * Receives WeChat SDK callbacks, hands sign-in results to the app's AuthCoordinator, and then
 * closes itself. Both onCreate and onNewIntent pass the intent to handleWechatIntent. That method
 * builds an IWXAPI, keeps it in wxApi, and asks it to dispatch the intent to onReq or onResp.
 * onResp acts only on SendAuth responses whose state the coordinator matches against the pending
 * authorization. A match is then completed, cancelled or failed according to errCode, and
 * MainActivity is brought forward. onDestroy detaches the IWXAPI.
 */
package com.evlenia.niannian.app.auth.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evlenia.niannian.app.MainActivity
import com.evlenia.niannian.app.auth.AuthCoordinator
import com.evlenia.niannian.app.auth.AuthFailure
import com.evlenia.niannian.app.auth.WechatPendingCheck
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

abstract class WechatEntryActivityBase : Activity(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWechatIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this delivery rather than the
        // one that created the activity.
        setIntent(intent)
        handleWechatIntent(intent)
    }

    private fun handleWechatIntent(untrustedIntent: Intent?) {
        AuthCoordinator.get(application)
        // A blank app id or a missing intent closes the screen before the SDK is touched.
        if (WECHAT_APP_ID.isBlank() || untrustedIntent == null) {
            finish()
            return
        }
        val api = WXAPIFactory.createWXAPI(applicationContext, WECHAT_APP_ID, true)
        wxApi = api
        // A false result from either call means the SDK could not accept the intent, so nothing
        // else will arrive here and the screen closes.
        if (!api.registerApp(WECHAT_APP_ID) || !api.handleIntent(untrustedIntent, this)) {
            finish()
        }
    }

    /**
     * Requests started from the WeChat side are not acted on.
     */
    override fun onReq(request: BaseReq?) {
        finish()
    }

    override fun onResp(response: BaseResp?) {
        val coordinator = AuthCoordinator.get(application)
        // Only authorization responses go on; every other response type, and a null response,
        // closes the screen.
        if (response?.type != ConstantsAPI.COMMAND_SENDAUTH || response !is SendAuth.Resp) {
            finish()
            return
        }
        val state = response.state
        // NO_MATCH closes without opening the app. STORAGE_FAILURE still returns to MainActivity
        // so the auth screen can show the problem.
        when (coordinator.checkWechatCallbackState(state)) {
            WechatPendingCheck.NO_MATCH -> finish()
            WechatPendingCheck.STORAGE_FAILURE -> {
                returnToMainActivity()
                finish()
            }
            WechatPendingCheck.MATCH -> {
                when (response.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        val code = response.code
                        // Accepts only a non-blank code of at most 1024 chars and a non-blank
                        // state of at most 512 chars. A response outside these bounds is treated
                        // as a cancellation, not a completion.
                        if (
                            code.isNullOrBlank() ||
                            code.length > 1024 ||
                            state.isNullOrBlank() ||
                            state.length > 512
                        ) {
                            coordinator.cancelWechatAuthorization(state)
                        } else {
                            coordinator.completeWechatAuthorization(code, state)
                        }
                    }
                    // User cancel and denial count as cancellation. Any other error code is
                    // recorded as WECHAT_UNAVAILABLE.
                    BaseResp.ErrCode.ERR_USER_CANCEL,
                    BaseResp.ErrCode.ERR_AUTH_DENIED,
                    -> coordinator.cancelWechatAuthorization(state)
                    else -> coordinator.failWechatAuthorization(
                        state!!,
                        AuthFailure.WECHAT_UNAVAILABLE,
                    )
                }
                returnToMainActivity()
                finish()
            }
        }
    }

    private fun returnToMainActivity() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and clears the
        // activities above it. The boolean extra asks it to open the auth flow.
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra("com.evlenia.niannian.app.extra.OPEN_AUTH", true)
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP,
                ),
        )
    }

    override fun onDestroy() {
        // Releases the SDK handle made in handleWechatIntent. A second destroy call is harmless
        // because the field is cleared.
        wxApi?.detach()
        wxApi = null
        super.onDestroy()
    }
}
