/*
 * Hands every WeChat SDK request to a collector that launches it.
 */
package com.evlenia.niannian.app

internal suspend fun collectWechatLaunches(activity: MainActivity) {
    activity.authViewModel.wechatSdkRequests.collect(WechatLaunchCollector(activity))
}
