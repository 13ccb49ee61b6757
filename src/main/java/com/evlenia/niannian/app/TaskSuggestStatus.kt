/*
 * Status values for a suggested task card; TaskSuggestCardInfo defaults to PROPOSED.
 */
package com.evlenia.niannian.app

enum class TaskSuggestStatus { PROPOSED, CREATING, ACCEPTED, DISMISSED }
