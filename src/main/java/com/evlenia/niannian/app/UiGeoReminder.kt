/*
 * Pairs a reminder id with its onEnter flag.
 */
package com.evlenia.niannian.app

data class UiGeoReminder(val id: Long, val onEnter: Boolean)
