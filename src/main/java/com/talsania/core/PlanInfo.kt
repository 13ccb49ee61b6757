/*
 * Describes a plan for sale: prices in CNY cents, optional original price and labels, quota
 * windows, model names and estimated chats and tasks per day.
 */
package com.talsania.core

data class PlanInfo(
    var id: String,
    var name: String,
    var priceCnyCents: Long,
    var originalPriceCnyCents: Long?,
    var subtitle: String?,
    var features: List<String>,
    var ctaLabel: String?,
    var windows: List<PlanQuotaWindowInfo>,
    var modelNames: List<String>,
    var estChatsPerDay: Long,
    var estTasksPerDay: Long,
) {
    companion object
}
