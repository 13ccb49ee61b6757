package com.evlenia.niannian.app

/** 顶栏布局分槽。 */
private enum class TopBarSlot { Start, Tabs, End, Probe }
