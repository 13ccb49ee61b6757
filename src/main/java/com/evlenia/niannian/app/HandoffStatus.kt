package com.evlenia.niannian.app

/**
 * Lifecycle of a hand-off or private-hint card; new cards start as PROPOSED.
 */
enum class HandoffStatus { PROPOSED, ACCEPTED, DISMISSED }
