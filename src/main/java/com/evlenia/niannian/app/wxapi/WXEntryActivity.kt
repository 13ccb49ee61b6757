package com.evlenia.niannian.app.wxapi

import com.evlenia.niannian.app.auth.wechat.WechatEntryActivityBase

/** 微信回调入口：包名与类名固定为 com.evlenia.niannian.app.wxapi.WXEntryActivity。 */
class WXEntryActivity : WechatEntryActivityBase()
