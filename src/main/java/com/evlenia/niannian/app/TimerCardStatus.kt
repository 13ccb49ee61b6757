/*
 * States a timer card can show, from running through fired, cancelled or failed.
 */
package com.evlenia.niannian.app

enum class TimerCardStatus { RUNNING, PERMISSION_REQUIRED, FIRED, CANCELLED, FAILED }
