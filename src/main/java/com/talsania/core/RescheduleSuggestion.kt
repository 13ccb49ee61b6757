/*
 * Carries one suggested move of a task's due time, with its reason.
 */
package com.talsania.core

data class RescheduleSuggestion(
    var taskId: String,
    var title: String,
    var currentDue: Long,
    var suggestedDue: Long,
    var reason: RescheduleReason,
) {
    companion object
}
