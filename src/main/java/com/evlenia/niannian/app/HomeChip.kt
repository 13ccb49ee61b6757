package com.evlenia.niannian.app

/** 首页 chip：label 与 fill 均为字符串资源 id。 */
data class HomeChip(val label: Int, val fill: Int, val pickFirst: Boolean = false)
