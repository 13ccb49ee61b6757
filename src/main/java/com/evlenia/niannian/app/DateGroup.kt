package com.evlenia.niannian.app

/**
 * Ordinals follow declaration order, so sorting by ordinal puts OVERDUE first and NONE last.
 */
enum class DateGroup { OVERDUE, TODAY, WEEK, LATER, NONE }
