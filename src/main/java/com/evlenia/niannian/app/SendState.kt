/*
 * Declares the send key's four states, visible only within this module.
 */
package com.evlenia.niannian.app

/** 发送键的四种状态：空输入、可发送、语音对话中、生成中可停止。 */
internal enum class SendState {
    Empty,
    Ready,
    Voice,
    Stop
}
