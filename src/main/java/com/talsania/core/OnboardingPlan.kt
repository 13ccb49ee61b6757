package com.talsania.core

/** Onboarding result: device grade, reason, models, download size and resource checks. */
data class OnboardingPlan(
    var grade: OnboardingGrade,
    var reason: String,
    var models: List<OnboardingModel>,
    var downloadBytes: ULong,
    var diskOk: Boolean,
    var ramOk: Boolean,
    var cpuOk: Boolean,
) {
    /**
     * The empty companion allows extension functions declared on OnboardingPlan.Companion.
     */
    companion object
}
