package com.evlenia.niannian.app

/** 顶栏布局分槽。 */
internal enum class TopBarSlot { Start, Tabs, End, Probe }
