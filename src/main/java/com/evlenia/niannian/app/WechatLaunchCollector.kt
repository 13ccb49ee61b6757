/*
 * Turns each current WeChat launch command into a SendAuth request through the WeChat Open SDK,
 * then reports any failure to the auth view model by operation id.
 */
package com.evlenia.niannian.app

import com.evlenia.niannian.app.auth.AuthFailure
import com.evlenia.niannian.app.auth.AuthLaunchCommand
import com.evlenia.niannian.app.auth.WechatSdkRequest
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.flow.FlowCollector

internal class WechatLaunchCollector(
    private val activity: MainActivity
) : FlowCollector<AuthLaunchCommand<WechatSdkRequest>> {
    override suspend fun emit(value: AuthLaunchCommand<WechatSdkRequest>) {
        // Stale commands are ignored before any SDK object is created.
        if (!activity.authViewModel.isWechatLaunchCurrent(value)) return
        val request = value.payload
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, request.appId, true)
        // Checks run in order: registration, installation, supported API level, then send; the
        // first failing step picks the failure, and a successful send gives null.
        val failure = when {
            !api.registerApp(request.appId) -> AuthFailure.WECHAT_UNAVAILABLE
            !api.isWXAppInstalled -> AuthFailure.WECHAT_NOT_INSTALLED
            // Installed WeChat versions below this API level are treated as unavailable.
            api.wxAppSupportAPI < Build.MIN_SDK_INT -> AuthFailure.WECHAT_UNAVAILABLE
            else -> SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                // Passes the request's state through, so the auth callback can be matched to this
                // request.
                state = request.state
            }.let { api.sendReq(it) }.let { sent -> if (sent) null else AuthFailure.WECHAT_UNAVAILABLE }
        }
        // Each emit creates its own API handle, so it is detached on every path before any failure
        // is reported.
        api.detach()
        failure?.let { activity.authViewModel.wechatLaunchFailed(value.operationId, it) }
    }
}
