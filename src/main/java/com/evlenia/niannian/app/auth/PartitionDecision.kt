/*
 * Enumerates three outcomes: continue, claim pending, or require a switch.
 */
package com.evlenia.niannian.app.auth

enum class PartitionDecision { CONTINUE, CLAIM_PENDING, SWITCH_REQUIRED }
