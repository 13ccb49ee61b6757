package com.evlenia.niannian.app

/** Filter modes on the Tasks page. */
enum class TaskFilter { ALL, ACTIVE, DONE }
