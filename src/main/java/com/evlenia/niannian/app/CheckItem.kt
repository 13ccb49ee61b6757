package com.evlenia.niannian.app

/** 设备检测的一行：名称、测得的数值、是否达标。 */
data class CheckItem(
    val label: String,
    val value: String,
    val pass: Boolean,
)
