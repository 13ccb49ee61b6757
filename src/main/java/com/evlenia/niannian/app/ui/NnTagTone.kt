package com.evlenia.niannian.app.ui

/** 标签色调。 */
enum class NnTagTone { Neutral, Danger, Warning, Success }
