package com.evlenia.niannian.app

enum class MainTab {
    CHAT,
    WORK,
    STUDIO,
}
