package com.evlenia.niannian.app

/** 向导步骤。 */
internal enum class OnbStep { WELCOME, FEATURES, CHECK, LOCAL, DONE }
