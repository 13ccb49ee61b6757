package com.talsania.core

/** How capable the device is. */
enum class OnboardingGrade {
    /**
     * compareTo follows this declaration order; reordering changes every grade comparison.
     */
    UNSUPPORTED, ONLINE_ONLY, LOCAL_READY;

    companion object
}
