/*
 * Pairs a credit amount with the number of hours after which it resets.
 */
package com.talsania.core

data class PlanQuotaWindowInfo(
    var resetHours: Int,
    var credits: Long,
) {
    companion object
}
