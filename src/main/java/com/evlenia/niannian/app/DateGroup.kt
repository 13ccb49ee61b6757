package com.evlenia.niannian.app

/**
 * Ordinals follow declaration order, so sorting by ordinal puts OVERDUE first and NONE last.
 */
enum class DateGroup { OVERDUE, TODAY, WEEK, LATER, NONE }

/** 本地时区当天 0 点的毫秒时间。 */
fun startOfDay(millis: Long): Long = java.util.Calendar.getInstance().apply {
    timeInMillis = millis
    set(java.util.Calendar.HOUR_OF_DAY, 0)
    set(java.util.Calendar.MINUTE, 0)
    set(java.util.Calendar.SECOND, 0)
    set(java.util.Calendar.MILLISECOND, 0)
}.timeInMillis

/** 按截止时间分组：今天之前为逾期，今天，其后 7 天内为本周，再往后为以后；无截止时间单独一组。 */
fun dateGroup(dueAt: Long?, todayStart: Long): DateGroup = when {
    dueAt == null -> DateGroup.NONE
    dueAt < todayStart -> DateGroup.OVERDUE
    dueAt < todayStart + 86_400_000L -> DateGroup.TODAY
    dueAt < todayStart + 7 * 86_400_000L -> DateGroup.WEEK
    else -> DateGroup.LATER
}
