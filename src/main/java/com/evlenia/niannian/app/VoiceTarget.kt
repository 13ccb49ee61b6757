/*
 * Enum with exactly two constants, CHAT and TASK, and no other members.
 */
package com.evlenia.niannian.app

enum class VoiceTarget { CHAT, TASK }
